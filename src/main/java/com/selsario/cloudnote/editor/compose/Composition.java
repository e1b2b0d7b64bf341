/*
 * Marker type for anything a Compositor can lay out; it declares no members.
 */
package com.selsario.cloudnote.editor.compose;

public interface Composition {

}
