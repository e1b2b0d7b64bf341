package com.selsario.cloudnote.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES11;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Touches through TouchProcessor into a CoonsStroke. No GL runs on this host: the layers get a
 * stand-in of the framebuffer extension that does nothing, and the stroke's vertex data is read.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchProcessorTest {
	private static final int H = 800;

	/** The renderer's GL with the framebuffer extension, as a context that draws nothing (answers 0). */
	public static GL10 noGL() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11ExtensionPack.class },
				(p, m, a) -> m.getReturnType() == int.class ? 0 : null);
	}

	private TouchProcessor processor(Stroke stroke) {
		Layer.setGL((GL11ExtensionPack) noGL());
		TouchProcessor tp = new TouchProcessor(new Paper(480, H));
		tp.setStroke(stroke);
		return tp;
	}

	private static Stroke stroke() {
		return new CoonsStroke(new Brush(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 24, 12),
				Color.BLACK, GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
	}

	private static float v(Stroke s, int i, int k) {
		return ((FloatBuffer) s.vertexBuffer.asBuffer()).get(i * 3 + k);
	}

	@Test
	public void touchesBecomeVerticesInOrderWithYFlipped() {
		Stroke s = stroke();
		TouchProcessor tp = processor(s);
		// the finger moves right and down the screen, 1118 px in 100 events
		tp.handleTouch(MotionEvent.ACTION_DOWN, 10, 100, 0);
		for (int i = 1; i <= 100; i++) {
			tp.handleTouch(MotionEvent.ACTION_MOVE, 10 + 10 * i, 100 + 5 * i, 20 * i);
		}
		tp.handleTouch(MotionEvent.ACTION_UP, 1010, 600, 2020);
		int n = s.getPointCount();
		assertTrue(n > 1000);
		assertEquals(10, v(s, 0, 0), 0.01);
		assertEquals(H - 100, v(s, 0, 1), 0.01);
		assertEquals(1010, v(s, n - 1, 0), 1.5);
		assertEquals(H - 600, v(s, n - 1, 1), 1.5);
		for (int i = 1; i < n; i++) {
			float dx = v(s, i, 0) - v(s, i - 1, 0), dy = v(s, i, 1) - v(s, i - 1, 1);
			// along the line, bottom-up y falls by half of x, vertices about a pixel apart
			assertTrue(dx >= 0 && Math.abs(dx + 2 * dy) < 0.01 && dx < 1.2);
		}
		// the stroke is ended: later touches are not added
		tp.handleTouch(MotionEvent.ACTION_MOVE, 300, 300, 300);
		assertEquals(n, s.getPointCount());
	}

	@Test
	public void aTapIsADotAtItsPoint() {
		Stroke s = stroke();
		TouchProcessor tp = processor(s);
		tp.handleTouch(MotionEvent.ACTION_DOWN, 40, 50, 0);
		tp.handleTouch(MotionEvent.ACTION_UP, 40, 50, 80);
		assertTrue(s.getPointCount() > 0);
		for (int i = 0; i < s.getPointCount(); i++) {
			assertEquals(40, v(s, i, 0), 0.01);
			assertEquals(H - 50, v(s, i, 1), 0.01);
		}
	}
}
