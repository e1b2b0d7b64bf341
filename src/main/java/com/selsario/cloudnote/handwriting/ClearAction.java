/*
 * Clears the current color buffer to transparent black, saving and restoring the GL clear color so
 * whatever value other code set survives the call.
 */
package com.selsario.cloudnote.handwriting;

import android.opengl.GLES11;

import javax.microedition.khronos.opengles.GL10;

public class ClearAction extends Action {

	@Override
	public void apply() {
		// backup old clear color
		float[] oldClearColor = new float[4];
		GLES11.glGetFloatv(GLES11.GL_COLOR_CLEAR_VALUE, oldClearColor, 0);

		// clear here
		GLES11.glClearColor(0f, 0f, 0f, 0f);
		GLES11.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// restore clear color
		GLES11.glClearColor(oldClearColor[0], oldClearColor[1], oldClearColor[2], oldClearColor[3]);
	}

}
