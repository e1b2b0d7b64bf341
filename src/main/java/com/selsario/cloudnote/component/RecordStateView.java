/*
 * Draws a 60dp square that shows the time since start, a gray prompt at the bottom and a small red
 * square on every other redraw. start runs a Timer that posts a message each second, and the
 * Handler on the view's thread then calls invalidate. stop cancels the timer and drops any pending
 * redraw.
 */
package com.selsario.cloudnote.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.util.DateTools;

import java.util.Timer;
import java.util.TimerTask;

public class RecordStateView extends View {
	private int width;
	private int height;
	private Timer timer;
	/**
	 * The Timer runs on its own thread, so redraws are sent to this Handler, created with the
	 * view, which calls invalidate on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};
	private long start;
	private boolean showRecordFlag;
	private String prompt;

	public RecordStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prompt = context.getString(R.string.stopRecord);
	}

	/**
	 * The first tick fires at once and then one each second; the start time read by getTimeText is
	 * set here.
	 */
	public void start() {
		this.start = System.currentTimeMillis();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Removing queued messages stops a redraw from a tick already posted before the cancel.
	 */
	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
		handler.removeMessages(0);
	}

	private String getTimeText() {
		long current = System.currentTimeMillis();
		long gap = current - start;
		return DateTools.getTimeLength(gap);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getTimeText();

		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(24 * Define.DENSITY);

		float fontWidth = paint.measureText(text);
		float fontHeight = paint.descent() - paint.ascent();

		// Centres the text; y is a baseline, so subtracting ascent, which is negative, moves the
		// text down so its whole height sits in the middle.
		float x = (width - fontWidth) / 2;
		float y = (height - fontHeight) / 2 - paint.ascent();

		canvas.drawText(text, x, y, paint);

		paint.setTextSize(14f);
		paint.setColor(Color.GRAY);
		fontWidth = paint.measureText(prompt);
		fontHeight = paint.descent() - paint.ascent();

		x = (width - fontWidth) / 2;
		y = height - fontHeight;

		canvas.drawText(prompt, x, y, paint);

		// The flag flips on each draw, so the red square at (0,20)-(10,30) shows on every other
		// frame and blinks once a second with the timer.
		if (!showRecordFlag) {
			showRecordFlag = true;

			Rect rect = new Rect(0, 20, 10, 30);
			paint.setColor(Color.RED);
			canvas.drawRect(rect, paint);
		} else {
			showRecordFlag = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and is always 60dp square, scaled by Define.DENSITY.
		width = (int) (60 * Define.DENSITY);
		height = (int) (60 * Define.DENSITY);

		setMeasuredDimension(width, height);
	}
}
