/*
 * Contract for a layout pass: hand over the model with setComposition, then call compose.
 */
package com.selsario.cloudnote.editor.compose;

public interface Compositor {

	void compose();
	void setComposition(Composition c);

}
