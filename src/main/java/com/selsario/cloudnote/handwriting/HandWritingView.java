/*
 * An OpenGL ES 1.1 drawing surface that acts as its own renderer and redraws only on request.
 * Touch events are copied and handed to a single background executor that feeds them to the Paper.
 * The paper itself is built on the GL thread once the surface has a size, and dropped when a new
 * context appears. Undo, redo and stroke ends notify a listener by passing through the GL thread
 * to the UI thread. getSnapshot blocks its caller until the GL thread has produced an image.
 */
package com.selsario.cloudnote.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class HandWritingView extends GLSurfaceView implements GLSurfaceView.Renderer {

	private Paper paper = null;
	private Bitmap backgroundBitmapToSetup = null;
	private ExecutorService touchQueue = null;
	private Runnable historyListener = null;

	public HandWritingView(Context context) {
		super(context);
		// Asks for 8-bit RGBA with no depth or stencil buffer, and the holder format below matches
		// it.
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		// One worker thread keeps touch events in arrival order.
		touchQueue = Executors.newSingleThreadExecutor();
	}

	public HandWritingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		touchQueue = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES11.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if (paper == null) {
			return;
		}
		try {
			// Exceptions from presenting are logged with each stack frame rather than propagating
			// out of onDrawFrame.
			paper.presentContent();
		} catch (Exception e) {
			Log.v("HW", String.valueOf(e.getMessage()));
			for (StackTraceElement ste : e.getStackTrace()) {
				Log.v("HW", String.format("file:%s(%d)", ste.getFileName(), ste.getLineNumber()));
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES11.glViewport(0, 0, width, height);
		GLES11.glMatrixMode(GL10.GL_PROJECTION);
		GLES11.glLoadIdentity();
		// One unit equals one pixel, with the origin at the bottom-left and y pointing up.
		GLES11.glOrthof(0, width, 0, height, -1, 1);
		GLES11.glMatrixMode(GL10.GL_MODELVIEW);
		GLES11.glLoadIdentity();
		// Paper is created once a context, on the first size report. Later size changes only resize
		// it, and Layer receives the GL handle before the paper is built.
		if (paper == null) {
			try {
				Layer.setGL((GL11ExtensionPack) gl);
				paper = new Paper(width, height);
				paper.setView(this);
				if (backgroundBitmapToSetup != null) {
					paper.setBackgroundImage(backgroundBitmapToSetup);
					backgroundBitmapToSetup = null;
				}
			} catch (Exception e) {
				for (StackTraceElement ste : e.getStackTrace()) {
					Log.v("HW", String.format("%s(%s)", ste.getFileName(), ste.getLineNumber()));
				}
			}

		} else {
			if (paper.getWidth() != width || paper.getHeight() != height) {
				paper.setSize(width, height);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v("HW", "surface created");
		// Standard alpha blending: the source color, weighted by its alpha, goes over the
		// destination.
		GLES11.glEnable(GL10.GL_BLEND);
		GLES11.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GLES11.glClearDepthf(1.0f);
		GLES11.glDepthFunc(GL10.GL_LEQUAL);
		GLES11.glClearColor(0, 0, 0, 0);
		// A new context (the first, or one made again after the last was lost) holds none of an
		// earlier paper's textures, so the paper is built anew on it.
		paper = null;
		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0) {
			// If the view already has a size, the paper is built now instead of waiting for the
			// next size report.
			onSurfaceChanged(gl, width, height);
		}
	}

	class TouchRunnable implements Runnable {
		private int action;
		private float x;
		private float y;
		private long time;

		public TouchRunnable(MotionEvent aEvent) {
			// Values are copied now because the task runs later on the touch thread, and the
			// framework may reuse the event object.
			action = aEvent.getAction();
			x = aEvent.getX();
			y = aEvent.getY();
			time = aEvent.getEventTime();
		}

		@Override
		public void run() {
			// touches before the surface is ready have no paper to draw on
			if (paper == null) {
				return;
			}
			// Codes that match no case, such as a second finger's pointer-down, are ignored.
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				paper.touchBegan(action, x, y, time);
				break;
			case MotionEvent.ACTION_MOVE:
				paper.touchMoved(action, x, y, time);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
				paper.touchEnded(action, x, y, time);
				historyChanged();
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning true keeps the gesture's later events coming to this view.
		touchQueue.execute(new TouchRunnable(e));
		return true;
	}

	// operation quick access
	public boolean canUndo() {
		return paper != null ? paper.canUndo() : false;
	}

	public boolean canRedo() {
		return paper != null ? paper.canRedo() : false;
	}

	public void undo() {
		if (paper != null) {
			paper.undo();
			historyChanged();
		}
	}

	public void redo() {
		if (paper != null) {
			paper.redo();
			historyChanged();
		}
	}

	/**
	 * The listener runs on the UI thread after each undo, redo or finished stroke has run on the GL
	 * thread.
	 */
	public void setHistoryListener(Runnable listener) {
		historyListener = listener;
	}

	/** Queued behind the step the paper has just queued, so it runs once that step has. */
	private void historyChanged() {
		queueEvent(new Runnable() {
			public void run() {
				if (historyListener != null) {
					// post() moves the listener call onto the UI thread.
					post(historyListener);
				}
			}
		});
	}

	public void setBrushColor(int color) {
		// The color lives in the shared user session, not in this view.
		UserSession.sharedUserSession().setBrushColor(color);
	}

	public int getBrushColor() {
		return UserSession.sharedUserSession().getBrushColor();
	}

	public void enableEraser() {
		UserSession.sharedUserSession().enableEraser();
	}

	public void enablePen() {
		UserSession.sharedUserSession().enablePen();
	}

	public void clearContent() {
		if (paper != null) {
			paper.clearContent();
		}
	}

	public void setBackground(Bitmap aBitmap) {
		if (paper != null) {
			paper.setBackgroundImage(aBitmap);
		} else {
			// Held until onSurfaceChanged builds the paper; a later call before then replaces it.
			backgroundBitmapToSetup = aBitmap;
		}
	}

	public Bitmap getContentImage() {
		if (paper != null) {
			return paper.contentImage();
		}
		return null;
	}

	private class SnapshotRunnable implements Runnable {
		private Bitmap bitmap = null;
		private Object lock;

		public SnapshotRunnable(Object aLock) {
			lock = aLock;
		}

		public Bitmap getImage() {
			return bitmap;
		}

		@Override
		public void run() {
			// Runs on the GL thread. It can only enter once getSnapshot's wait has released the
			// lock, so the notify cannot come before the caller is waiting.
			synchronized (lock) {
				bitmap = paper.snapshotImage();
				Log.v("HW", "notify!");
				lock.notifyAll();
			}
		}

	}

	public Bitmap getSnapshot() {
		Bitmap image = null;
		if (paper != null) {
			Object lock = new Object();
			SnapshotRunnable snapshotRunnable = new SnapshotRunnable(lock);
			// The lock is held from before queueEvent until wait() releases it, so the caller
			// blocks until the image exists. Calling this from the GL thread itself would never
			// return. An interrupt returns whatever bitmap has been set, possibly null.
			synchronized (lock) {
				try {
					queueEvent(snapshotRunnable);
					Log.v("HW", "wait!");
					lock.wait();
				} catch (InterruptedException e) {
				}
			}
			image = snapshotRunnable.getImage();
		}
		return image;
	}
}
