/*
 * Plain stand-in for the iFlytek speech recognizer (a device and service that can't be had here):
 * a dialog where the user types what the recognizer would have heard. OK hands the text to the
 * listener as one result and ends the session; cancel ends it with no results.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;

import java.util.ArrayList;

public class RecognizerDialog extends AlertDialog {
	private final EditText input;
	private RecognizerDialogListener listener;

	/**
	 * params (the service's app id) is not needed to type text.
	 */
	public RecognizerDialog(Context context, String params) {
		super(context);
		input = new EditText(context);
		input.setHint("请输入要识别的文字");
		setView(input);
		setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(input.getText().toString()));
				input.setText("");
				listener.onResults(results, true);
				listener.onEnd(null);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				input.setText("");
				listener.onEnd(null);
			}
		});
	}

	/**
	 * Typed text needs no recognition engine or grammar, so the plain dialog keeps none.
	 */
	public void setEngine(String engine, String params, String grammar) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}
}
