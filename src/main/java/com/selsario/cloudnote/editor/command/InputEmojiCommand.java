/*
 * Puts an emoji picture at cp through an InputPictureCommand chosen by code; undo reverses that
 * stored command.
 */
package com.selsario.cloudnote.editor.command;

public class InputEmojiCommand implements ReverseCommander{

	private InputPictureCommand command;
	private int cp;
	private boolean atBack;
	private int code;

	public InputEmojiCommand(int cp, boolean atBack, int code) {
		this.cp = cp;
		this.atBack = atBack;
		this.code = code;
	}

	@Override
	public void execute() {
		// The asset name is code in upper-case hex, e.g. code 0x1F600 gives
		// "emoji/emoji-1F600.png".
		String imagePath = "emoji/emoji-" + (new String(Integer.toHexString(code))).toUpperCase() + ".png";
		command = new InputPictureCommand(cp, atBack, imagePath);
		command.execute();
	}

	@Override
	public void unexecute() {
		if(command != null)
			command.unexecute();
	}

}
