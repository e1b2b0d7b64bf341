/*
 * Declares an empty class with no fields or methods.
 */
package com.selsario.cloudnote.editor.input;

public class InputManager {
	
}
