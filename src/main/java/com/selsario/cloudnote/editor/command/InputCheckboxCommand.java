/*
 * Puts an unchecked checkbox image at cp by running an InputPictureCommand, kept in a field so
 * undo can reverse that same command.
 */
package com.selsario.cloudnote.editor.command;

public class InputCheckboxCommand implements ReverseCommander{

	private InputPictureCommand command;
	private int cp;
	private boolean atBack;

	public InputCheckboxCommand(int cp, boolean atBack) {
		this.cp = cp;
		this.atBack = atBack;
	}

	@Override
	public void execute() {
		String imagePath = "editor/checkbox_unchecked.png";
		command = new InputPictureCommand(cp, atBack, imagePath);
		command.execute();
	}

	@Override
	public void unexecute() {
		if(command != null)
			command.unexecute();
	}

}
