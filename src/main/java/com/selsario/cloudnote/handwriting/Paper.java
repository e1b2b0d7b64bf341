/*
 * Owns three layers of the same size and composites them in list order onto the bound framebuffer:
 * an opaque background, the drawing layer that keeps the ink, and a preliminary layer cleared
 * every frame. Touch input goes to a touch processor together with a stroke built from the shared
 * user session. presentContent then renders the processor's strokes into the drawing and
 * preliminary layers before compositing. Clearing, loading content or background, fetching
 * content, undo, redo and recording a finished stroke are queued onto the view's GL thread with
 * queueEvent. contentImage blocks until that thread returns a bitmap. setView must be called
 * before those operations or any touch, since it sets the view and creates the brush factory.
 */
package com.selsario.cloudnote.handwriting;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES11;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

public class Paper {

	private int                _width;
	private int                _height;
	private ArrayList<Layer>   _layers;// 3 layers: 0-background, 1-writting, 2-preliminary
	private Layer              _backgroundLayer;
	private Layer              _drawingLayer;
	private Layer              _preliminaryLayer;
	private BrushFactory       _brushFactory;
	private TouchProcessor     _touchProcessor;
	private GLSurfaceView      _view;
	
	private ActionRecorder     _actionRecorder;

	public Paper(int width, int height) {
		_width = width;
		_height = height;
		_layers = new ArrayList<Layer>(3);
		_backgroundLayer = new Layer(width, height);
		// ONE/ZERO makes the background replace whatever was on screen when it is composited, and
		// it starts opaque white.
		_backgroundLayer.setBlendFactor(GLES11.GL_ONE, GLES11.GL_ZERO);
		_backgroundLayer.clearContentWithRGBA(1, 1, 1, 1);
		_drawingLayer = new Layer(width, height);
		_drawingLayer.setBlendFactor(GLES11.GL_SRC_ALPHA,
				GLES11.GL_ONE_MINUS_SRC_ALPHA);
		// The ink layers start fully transparent and use alpha blending, so the background shows
		// through them.
		_drawingLayer.clearContentWithRGBA(0, 0, 0, 0);
		_preliminaryLayer = new Layer(width, height);
		_preliminaryLayer.setBlendFactor(GLES11.GL_SRC_ALPHA,
				GLES11.GL_ONE_MINUS_SRC_ALPHA);
		_preliminaryLayer.clearContentWithRGBA(0, 0, 0, 0);
		// The order of adding fixes the compositing order: background first, preliminary on top.
		_layers.add(_backgroundLayer);
		_layers.add(_drawingLayer);
		_layers.add(_preliminaryLayer);
		_touchProcessor = new TouchProcessor(this);
		
		// Undo history is tied to the drawing layer: clearing it records an action, and loading a
		// content image empties the history.
		_actionRecorder = new ActionRecorder(_drawingLayer);
	}

	public void destroy() {
		for (Layer layer : _layers) {
			layer.destroy();
		}
	}
	
	public void setView(GLSurfaceView aView) {
		_view = aView;
		// The brush factory is created only for the first view; later views reuse it.
		if (_brushFactory == null) {
			_brushFactory = new BrushFactory(aView.getContext());
			_brushFactory.defaultPenBrush();
			_brushFactory.defaultEraserBrush();
		}
	}
	
	public GLSurfaceView view() {
		return _view;
	}

	/**
	 * Resizes every layer right away on the calling thread, so the GL context must be current
	 * there, unlike the queued operations below.
	 */
	public void setSize(int width, int height) {
		
		_width = width;
		_height = height;
		
		for (Layer layer : _layers) {
			layer.setSize(width, height);
		}
		
		_view.requestRender();
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public BrushFactory getBrushFactory() {
		return _brushFactory;
	}

	public void draw(int x, int y) {
		this.draw(x, y, this.getWidth(), this.getHeight());
	}

	public void draw(int x, int y, int width, int height) {
		
		// Depth is cleared and the color is set to opaque white so the layer textures are drawn
		// without tinting; each layer applies its own blend factors.
		GLES11.glClear(GLES11.GL_DEPTH_BUFFER_BIT);
		GLES11.glColor4f(1f, 1f, 1f, 1f);
		for (Layer layer : _layers) {
			layer.draw(x, y, width, height);
		}
	}

	public void presentContent() {
		Log.v("HW", "draw");
		// A NullPointerException thrown while drawing strokes or compositing is caught and its
		// stack logged, so the rest of that frame is not drawn and nothing propagates.
		try {
			this.drawCurrentStroke();
			this.draw(0, 0, this.getWidth(), this.getHeight());
		} catch (NullPointerException e) {
			Log.v("HW", "catch you !");
			for (StackTraceElement ste : e.getStackTrace()) {
				Log.v("HW", String.format("%s(%s)", ste.getFileName(), ste.getLineNumber())); // Stack
																								// dumping
			}
		}
	}

	public void clearContent() {
		_view.queueEvent(new Runnable() {
			
			public void run() {
				_drawingLayer.clearContent();
				_view.requestRender();
				
				// record action
				_actionRecorder.recordClearAction();
			}
		});
	}

	// ====== set/get content image ========
	private class SetupContentImageRunnable implements Runnable {
		private Bitmap bitmap;
		
		public SetupContentImageRunnable(Bitmap aBitmap)
		{
			bitmap = aBitmap;
		}
		
		public void run()
		{
			_drawingLayer.setContentImage(bitmap);
			_view.requestRender();
			
			// remove all action
			_actionRecorder.removeAllAction();
		}
	}

	public void setContentImage(Bitmap aBitmap) {
		_view.queueEvent(new SetupContentImageRunnable(aBitmap));
	}

	private class FetchContentImageRunnable implements Runnable {
		private Bitmap bitmap = null;
		private Object lock;

		public FetchContentImageRunnable(Object aLock) {
			lock = aLock;
		}

		public Bitmap getImage() {
			return bitmap;
		}

		public void run() {
			synchronized (lock) {
				// Runs on the GL thread; notifyAll wakes the caller waiting in contentImage.
				bitmap = _drawingLayer.contentImage();
				lock.notifyAll();
			}
		}
	}

	public Bitmap contentImage() {
		Object lock = new Object();
		FetchContentImageRunnable r = new FetchContentImageRunnable(lock);

		// wait for image on the queue; the lock is taken before queuing, so the runnable cannot
		// notify before wait has started
		synchronized (lock) {
			try {
				_view.queueEvent(r);
				lock.wait();
			} catch (InterruptedException e) {
			}
		}

		// If the wait is interrupted, this returns whatever the runnable has stored so far, which
		// is null if it has not run yet.
		return r.getImage();
	}

	// ====== set/get background image ======
	private class SetupBackgroundImageRunnable implements Runnable {
		private Bitmap bitmap;
		
		public SetupBackgroundImageRunnable(Bitmap aBitmap)
		{
			bitmap = aBitmap;
		}
		
		public void run()
		{
			_backgroundLayer.setBackgroundImage(bitmap);
			// request to re-draw
			if (_view != null) {
				_view.requestRender();
			}
		}
	}

	public void setBackgroundImage(Bitmap aBitmap) {
		_view.queueEvent(new SetupBackgroundImageRunnable(aBitmap));
	}

	public Bitmap backgroundImage() {
		// Reads on the calling thread, so the GL context must be current there.
		return _backgroundLayer.contentImage();
	}

	// ====== snapshot ======
	public Bitmap snapshotImage() {
		// Composites all three layers into a temporary layer of the paper's size, reads it back
		// and frees it, all on the calling thread.
		Layer snapshotLayer = new Layer(this.getWidth(), this.getHeight());
		snapshotLayer.begin();
		// No clear is needed first, because the background composites with ONE/ZERO and replaces
		// every pixel.
		this.draw(0, 0, this.getWidth(), this.getHeight());
		snapshotLayer.end();
		Bitmap image = snapshotLayer.contentImage();
		snapshotLayer.destroy();
		return image;
	}

	// ---- undo / redo ----
	
	public boolean canUndo() {
		return _actionRecorder.canUndo();
	}
	
	public boolean canRedo() {
		return _actionRecorder.canRedo();
	}
	
	public void undo() {
		_view.queueEvent(new Runnable() {
			
			public void run() {
				_actionRecorder.undo();
				_view.requestRender();
			}
		});
	}
	
	public void redo() {
		_view.queueEvent(new Runnable() {
			
			public void run() {
				_actionRecorder.redo();
				_view.requestRender();
			}
		});
	}
	
	
	private class RecordStrokeActionRunnable implements Runnable {
		
		private Stroke stroke;
		
		public RecordStrokeActionRunnable(Stroke aStroke)
		{
			stroke = aStroke;
		}
		
		public void run() {
			_actionRecorder.recordStrokeAction(stroke);
		}
	}

	// -----------------------
	private Stroke createStrokeFromCurrentSession() {
		Stroke newStroke;

		UserSession session = UserSession.sharedUserSession();

		if (session.isEraserEnabled() == false) {
			Brush brush = _brushFactory.defaultPenBrush();
			int brushColor = session.getBrushColor();
			newStroke = new CoonsStroke(brush, brushColor, GLES11.GL_SRC_ALPHA,
					GLES11.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			Brush brush = _brushFactory.defaultEraserBrush();
			int brushColor = Color.WHITE;
			// The eraser ignores color: the source factor ZERO adds nothing, and
			// ONE_MINUS_SRC_ALPHA scales existing ink by one minus the brush alpha. A brush texel
			// with alpha 0.75 leaves a quarter of the ink, revealing the background.
			newStroke = new CoonsStroke(brush, brushColor, GLES11.GL_ZERO,
					GLES11.GL_ONE_MINUS_SRC_ALPHA);
		}

		return newStroke;
	}

	private void drawCurrentStroke() {
		// Each layer is ended even when its drawing fails, so the screen's framebuffer and matrices
		// are back for the next frame.
		_drawingLayer.begin();
		try {
			_touchProcessor.drawStroke();
			_touchProcessor.drawDebugStroke();
		} finally {
			_drawingLayer.end();
		}

		// Cleared every frame, so this layer holds only what drawPreliminaryStroke draws in the
		// current frame.
		_preliminaryLayer.beginAndClearWithRGBA(0, 0, 0, 0);
		try {
			_touchProcessor.drawPreliminaryStroke();
		} finally {
			_preliminaryLayer.end();
		}
	}

	// ---- touch event ----
	public void touchBegan(MotionEvent event) {
		// A new stroke per touch-down means a change of color or eraser in the session affects
		// only the next stroke.
		Stroke currnetStroke = this.createStrokeFromCurrentSession();
		_touchProcessor.setStroke(currnetStroke);

		_touchProcessor.handleTouch(event);

	}

	public void touchMoved(MotionEvent event) {
		_touchProcessor.handleTouch(event);
		view().requestRender();
	}

	/**
	 * The stroke reference is taken from the processor now and handed to the GL thread for
	 * recording; a later touchBegan replaces the processor's stroke but not this reference.
	 */
	public void touchEnded(MotionEvent event) {
		_touchProcessor.handleTouch(event);
		view().requestRender();
		
		// record stroke action
		_view.queueEvent(new RecordStrokeActionRunnable(_touchProcessor.getStroke()));
	}

	/**
	 * These overloads mirror the MotionEvent ones, using a raw action, coordinates and time.
	 */
	public void touchBegan(int action, float x, float y, long t) {
		Stroke currnetStroke = this.createStrokeFromCurrentSession();
		_touchProcessor.setStroke(currnetStroke);

		_touchProcessor.handleTouch(action, x, y, t);

	}

	public void touchMoved(int action, float x, float y, long t) {
		_touchProcessor.handleTouch(action, x, y, t);
		view().requestRender();
	}

	public void touchEnded(int action, float x, float y, long t) {
		_touchProcessor.handleTouch(action, x, y, t);
		view().requestRender();
		
		// record stroke action
		_view.queueEvent(new RecordStrokeActionRunnable(_touchProcessor.getStroke()));
	}
}
