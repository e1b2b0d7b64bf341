/*
 * Test screen that stacks a row of five buttons (undo, redo, pen, eraser, clear) above a
 * HandWritingView and forwards each click to the view. It also sets the brush color and loads a
 * welcome background image from the assets.
 */
package com.selsario.cloudnote.handwriting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;

public class HandWritingTestActivity extends Activity {
	private HandWritingView handWritingView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the layout, so the click handlers and lifecycle methods below share this
		// one view.
		handWritingView = new HandWritingView(this);

		LinearLayout bodyLayout = new LinearLayout(this);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		bodyLayout.setWeightSum(1.0f);

		LinearLayout toolBar = new LinearLayout(this);
		toolBar.setMinimumHeight(50);
		toolBar.setBackgroundColor(0xff0000ff);
		toolBar.setOrientation(LinearLayout.HORIZONTAL);
		toolBar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		toolBar.setWeightSum(5.0f);
		toolBar.setGravity(Gravity.CENTER_HORIZONTAL);
		// One variable is reused for each button; every listener reads the handWritingView field,
		// not btn.
		Button btn = null;

		btn = new Button(this);
		btn.setText("undo");
		btn.setWidth(120);
		btn.setHeight(50);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handWritingView.undo();
			}
		});
		toolBar.addView(btn);

		btn = new Button(this);
		btn.setText("redo");
		btn.setWidth(120);
		btn.setHeight(50);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handWritingView.redo();
			}
		});

		toolBar.addView(btn);
		btn = new Button(this);
		btn.setText("pen");
		btn.setWidth(120);
		btn.setHeight(50);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handWritingView.enablePen();
			}
		});

		toolBar.addView(btn);
		btn = new Button(this);
		btn.setText("eraser");
		btn.setWidth(120);
		btn.setHeight(50);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handWritingView.enableEraser();
			}
		});

		toolBar.addView(btn);
		btn = new Button(this);
		btn.setText("clear");
		btn.setWidth(120);
		btn.setHeight(50);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handWritingView.clearContent();
			}
		});

		toolBar.addView(btn);
		bodyLayout.addView(toolBar);
		bodyLayout.addView(handWritingView);
		setContentView(bodyLayout);

		// 0xff00ff00 is opaque green in ARGB.
		handWritingView.setBrushColor(0xff00ff00);

		try {
			// set background image
			InputStream is = getAssets().open("handwriting/welcome.png");
			// The view may have no paper yet; in that case setBackground holds the bitmap until
			// the surface reports its size. A missing or unreadable asset is silently skipped.
			Bitmap backgroundBitmap = BitmapFactory.decodeStream(is);
			handWritingView.setBackground(backgroundBitmap);
		} catch (Exception e) {
		}
		Log.v("HW", "init");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwarding pause and resume lets GLSurfaceView pause and restart its rendering thread
		// together with the activity.
		handWritingView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handWritingView.onResume();
	}
}
