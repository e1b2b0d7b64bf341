/*
 * A Commander whose execute can be reverted by calling unexecute afterwards.
 */
package com.selsario.cloudnote.editor.command;

public interface ReverseCommander extends Commander {
	public void unexecute();
}
