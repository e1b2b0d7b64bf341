package com.selsario.cloudnote.handwriting;

import android.graphics.Color;

/**
 * The pen settings every new stroke takes: brush color (ARGB, its alpha is the opacity) and pen or
 * eraser. Not saved itself: the brush panel of HandWritingViewView sets the colour from the choice
 * it keeps in AppState. Set on the UI thread and read on the touch thread.
 */
public class UserSession {
	private static final UserSession sharedUserSession = new UserSession();

	private volatile int     brushColor = Color.BLACK;
	private volatile boolean eraserEnabled = false;

	public static UserSession sharedUserSession() {
		return sharedUserSession;
	}

	public int getBrushColor() {
		return brushColor;
	}

	public void setBrushColor(int color) {
		brushColor = color;
	}

	public boolean isEraserEnabled() {
		return eraserEnabled;
	}

	public void enableEraser() {
		eraserEnabled = true;
	}

	public void enablePen() {
		eraserEnabled = false;
	}
}
