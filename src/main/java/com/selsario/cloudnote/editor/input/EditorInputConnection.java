/*
 * Turns input-method commits and hardware key releases into editor commands, batching them through
 * a 200 ms Handler. Typed text gathers in mergeText until its INPUT_TEXT message fires, and a
 * burst of backspaces widens deleteStart..deleteEnd until DELETE_TEXT fires. Backspace and Enter
 * first call flushText, so pending text is committed before they act on the caret. Every path that
 * adds a command needs a caret cp of at least 1. Each callback returns true whether or not it
 * acted.
 */
package com.selsario.cloudnote.editor.input;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.command.DeleteCommand;
import com.selsario.cloudnote.editor.command.DeleteSegmentCommand;
import com.selsario.cloudnote.editor.command.EnterCommand;
import com.selsario.cloudnote.editor.command.InputTextCommand;

public class EditorInputConnection extends BaseInputConnection {
	
	private Editor editor;
	
	private String mergeText;
	
	private final int INPUT_TEXT = 1;
	private final int DELETE_TEXT = 2;
	
	private int deleteStart;
	private int deleteEnd;
	
	public EditorInputConnection(Editor editor, boolean fullEditor) {
		super(editor, fullEditor);
		this.editor = editor;
		deleteStart = -1;
		deleteEnd = -1;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		inputText(text.toString());
		
		return true;
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// Only key releases are handled, so each press yields one command and not a pair.
		if (KeyEvent.KEYCODE_DEL == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
			flushText();
			// A valid selection is deleted as one segment and then cleared, so no per-character
			// backspace is queued.
			if (Editor.getInstance().getSelection() != null && Editor.getInstance().getSelection().isValid()) {
				editor.addCommand(new DeleteSegmentCommand(
						Editor.getInstance().getSelection().getStartCp(),
						Editor.getInstance().getSelection().getEndCp()));
				Editor.getInstance().getSelection().reset();
				Editor.getInstance().refreshHandleView();
			} else {
				if (Editor.getInstance().getCaret().getCp() >= 1) {
					deleteText();
				}
			}
		} else if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_UP == event.getAction()) {
			flushText();
			if (Editor.getInstance().getCaret().getCp() >= 1) {
				editor.addCommand(new EnterCommand(
						Editor.getInstance().getCaret().getCp(), 
						Editor.getInstance().getCaret().isAtBack()));
			}
		} else if (event.getKeyCode() >= KeyEvent.KEYCODE_0
				&& event.getKeyCode() <= KeyEvent.KEYCODE_9
				&& KeyEvent.ACTION_UP == event.getAction()) {
			// The digit key codes are consecutive, so KEYCODE_5 minus KEYCODE_0 gives 5 and
			// inserts "5".
			inputText(Integer.toString(event.getKeyCode() - KeyEvent.KEYCODE_0));
		} else if (event.getKeyCode() >= KeyEvent.KEYCODE_A && 
				   event.getKeyCode() <= KeyEvent.KEYCODE_Z &&
				   KeyEvent.ACTION_UP == event.getAction()) {
			// getMatch returns whichever letter in this list the key maps to, so the letter is
			// taken from the key map and not from the key code.
			char ch = event.getMatch(new char[] 
					{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h','i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
					 'q', 'r', 's', 't', 'u', 'v', 'w', 'x','y', 'z'});
			inputText(Character.toString(ch));
		}
		return true;
	}
	
	private void inputText(final String text) {
		if (Editor.getInstance().getCaret().getCp() >= 1) {
			// Later calls inside the window only extend the buffer, so typing "a" then "b" within
			// 200 ms gives one InputTextCommand for "ab".
			mergeText = (mergeText == null ? "" : mergeText) + text;
			// Checking for a pending message keeps at most one timer queued, so the window is
			// never pushed back.
			if (!handler.hasMessages(INPUT_TEXT)) {
				handler.sendEmptyMessageDelayed(INPUT_TEXT, 200L); 
			}
		}
	}
	
	/**
	 * Text still waiting for its 200 ms goes in now, so a backspace or Enter right after it acts
	 * at the caret behind that text.
	 */
	private void flushText() {
		if (handler.hasMessages(INPUT_TEXT)) {
			handler.removeMessages(INPUT_TEXT);
			// The message is handled at once on this thread instead of waiting for the Looper.
			handler.handleMessage(handler.obtainMessage(INPUT_TEXT));
		}
	}
	
	private void deleteText() {
		if (deleteStart != -1 && deleteEnd != -1) {
			// Each extra backspace moves the start back by one and stops at 1, while the end stays
			// where the burst began: with the caret at 10, three presses give 8..10.
			if (deleteStart > 1) {
				deleteStart--;
			}
		} else {
			// The first backspace of a burst records the caret cp as both ends.
			deleteStart = deleteEnd = Editor.getInstance().getCaret().getCp();
		}
		if (!handler.hasMessages(DELETE_TEXT)) {
			handler.sendEmptyMessageDelayed(DELETE_TEXT, 200L);
		}
	}
	
	/**
	 * A Handler built with no arguments uses the Looper of the thread that creates this
	 * connection, so the buffers are read and written on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INPUT_TEXT:
				// The buffer is already null if flushText handled it, and then nothing is added.
				if (mergeText != null) {
					editor.addCommand(new InputTextCommand(
							Editor.getInstance().getCaret().getCp(),
							Editor.getInstance().getCaret().isAtBack(), mergeText));
					mergeText = null;
				}
				break;
			case DELETE_TEXT:
				if (deleteStart != -1 && deleteEnd != -1) {
					// One backspace with the caret unmoved deletes a single character, and
					// anything wider becomes a segment.
					if (deleteStart == deleteEnd &&
				        deleteStart == Editor.getInstance().getCaret().getCp()) {
						editor.addCommand(new DeleteCommand(
							Editor.getInstance().getCaret().getCp(),
							Editor.getInstance().getCaret().isAtBack()));
					} else {
						// A caret in front of its cp takes the characters before that cp.
						int shift = Editor.getInstance().getCaret().isAtBack() ? 0 : 1;
						// With deleteStart 8, deleteEnd 10 and the caret in front, shift is 1,
						// which gives DeleteSegmentCommand(7, 9); the start never drops below 1.
						editor.addCommand(new DeleteSegmentCommand(Math.max(1, deleteStart - shift), deleteEnd - shift));
					}
					// Resetting both ends lets the next backspace begin a new burst.
					deleteStart = -1;
					deleteEnd = -1;
				}
				break;
			}
		}
		
	};
}
