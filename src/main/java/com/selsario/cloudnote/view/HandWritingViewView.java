/*
 * Hosts a handwriting screen: a drawing surface, undo and redo buttons, a brush panel, and done
 * and cancel buttons, all wired in initButtons after the layout is inflated. Both constructors
 * inflate the same layout and set the app-wide background; the second also loads a picture onto
 * the drawing surface. Brush colour and opacity live in the app's shared appState, which
 * PenSettingPopup reads when it is built and writes back through persistSave. Done saves a
 * snapshot as a PNG and returns its path to the calling activity as result 18; cancel finishes
 * without setting a result.
 */
package com.selsario.cloudnote.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.handwriting.HandWritingView;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class HandWritingViewView extends BaseView {
	HandWritingView handWritingView;
	ImageButton btn_brush;
	ImageButton btn_redo;
	ImageButton btn_undo;
	/**
	 * True only when the object is built by the constructor that takes a picture path.
	 */
	boolean hasBackgroud;

	/**
	 * Used when no background picture is wanted, so the drawing surface keeps whatever the layout
	 * gives it.
	 */
	public HandWritingViewView(ActivityController context) {
		super(context);
		this.context = context;
		hasBackgroud=false;
		addView(LayoutInflater.from(context).inflate(
				R.layout.hand_writing_view_view, null),
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		// The lookup must come after addView, because findViewById searches this view's children;
		// initButtons also needs this field to be set first.
		handWritingView = (HandWritingView) findViewById(R.id.hand_writing_view);
		initButtons();
	}
	/**
	 * Same setup as the one-argument constructor, plus a picture drawn onto the handwriting
	 * surface itself rather than onto this container.
	 */
	public HandWritingViewView(ActivityController context,String backgroundPath) {
		super(context);
		this.context = context;
		hasBackgroud=true;
		addView(LayoutInflater.from(context).inflate(
				R.layout.hand_writing_view_view, null),
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		handWritingView = (HandWritingView) findViewById(R.id.hand_writing_view);
		try {
			// The chosen picture; without a path, the bundled one.
			InputStream is = backgroundPath != null && backgroundPath.length() > 0 ? new FileInputStream(backgroundPath)
					: context.getAssets().open("handwriting/welcome.png");
			// The inner finally closes the stream even when decoding or setBackground throws, and
			// the outer catch then absorbs that error.
			try {
				Bitmap backgroundBitmap = BitmapFactory.decodeStream(is);
				handWritingView.setBackground(backgroundBitmap);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// the writing surface simply stays without a background image
		}
		// This call sits outside the try, so the buttons are wired whether or not the picture
		// loaded.
		initButtons();
	}
	/**
	 * Wires every button on the screen; the history listener, undo, redo and the brush panel's
	 * colour push all go through handWritingView.
	 */
	private void initButtons() {
		// Re-read the history state after each step has run, so the buttons disable at either end
		// of the undo history.
		handWritingView.setHistoryListener(new Runnable() {
			public void run() {
				setCanUndoRedo();
			}
		});
		btn_brush = (ImageButton) findViewById(R.id.btn_brush);
		btn_brush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh panel is built on each tap, so it starts from whatever colour and
				// opacity appState holds at that moment.
				PenSettingPopup popup = new PenSettingPopup();
				popup.show();
			}

		});
		btn_redo = (ImageButton) findViewById(R.id.btn_redo);
		btn_redo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handWritingView.redo();
			}

		});
		btn_undo = (ImageButton) findViewById(R.id.btn_undo);
		btn_undo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handWritingView.undo();
			}

		});
		ImageButton btn_done = (ImageButton) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null snapshot leaves the screen open with nothing saved.
				Bitmap bitmap = handWritingView.getSnapshot();
				if (bitmap != null) {
					// The current time in milliseconds names the file, so two saves within the
					// same millisecond would share one name.
					String filePath = CloudNoteApp.getInstance().resourcePath
							+ System.currentTimeMillis() + ".png";
					BitmapUtils.saveBitmap(bitmap, filePath);
					// The bitmap is recycled once written, so it must not be used after this
					// point.
					if (bitmap != null && bitmap.isRecycled() == false) {
						bitmap.recycle();
					}
					
					// The file's existence is the only check that the save worked; if it is
					// missing, the screen stays open and no result is sent.
					if (new File(filePath).exists()) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("filePath", filePath);
						intent.putExtras(bundle);
						// Result code 18 and the "filePath" key form the contract with whichever
						// activity started this screen.
						context.setResult(18, intent);
						context.finish();
					}
				}
			}

		});
		ImageButton btn_cancle = (ImageButton) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike done, no setResult call is made before finishing.
				handWritingView.clearContent();
				context.finish();
			}

		});
		// Building the panel hands the colour and opacity saved in AppState to the brush.
		new PenSettingPopup();
	}

	/**
	 * Brush panel that keeps a working copy of the colour index and opacity from appState, shows
	 * eight swatches and an opacity bar, and pushes each change to the brush straight away.
	 */
	public class PenSettingPopup {
		PopupWindow popupWindow;
		View view;

		/**
		 * Must be 0 to 7, since colors holds eight entries and colors.get throws otherwise; this
		 * also applies to the value loaded from appState.
		 */
		int curIndex;
		/**
		 * Opacity from 0 to 255, the range Color.argb takes and the seek bar's maximum.
		 */
		int alpha;
		ArrayList<Integer> colors;
		SeekBar sbalpa;

		/**
		 * State is read before inflating, and initialize must run before initButtons, because
		 * initButtons indexes colors with curIndex.
		 */
		public PenSettingPopup() {
			LayoutInflater mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alpha=CloudNoteApp.getInstance().appState.curBrushAlpha;
			curIndex=CloudNoteApp.getInstance().appState.curBrushColorIndex;
			view = mLayoutInflater.inflate(R.layout.hand_writing_brush_pannel,
					null);
			// Returning false leaves the back key unconsumed, so other handlers still see it after
			// the panel is dismissed.
			view.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
					return false;
				}
			});
			initialize();
			initButtons();

		}

		/**
		 * Palette order matters: each colour's position is what appState stores as
		 * curBrushColorIndex, so reordering changes what every saved choice means.
		 */
		private void initialize() {
			colors = new ArrayList<Integer>();
			colors.add(Color.rgb(217, 211, 43));
			colors.add(Color.rgb(145, 199, 39));
			colors.add(Color.rgb(187, 116, 46));
			colors.add(Color.rgb(169, 69, 175));
			colors.add(Color.rgb(69, 154, 175));
			colors.add(Color.rgb(187, 61, 46));
			colors.add(Color.rgb(127, 127, 127));
			colors.add(Color.rgb(0, 0, 0));
			
		}

		private void initButtons() {
			final View ll_curColor = view.findViewById(R.id.ll_current_clor);
			// Combines the palette colour's RGB with the current alpha; for example, index 7
			// (0,0,0) with alpha 128 gives 0x80000000.
			int color_rgb = colors.get(curIndex);
			int color = Color.argb(alpha, Color.red(color_rgb),
					Color.green(color_rgb), Color.blue(color_rgb));

			ll_curColor.setBackgroundColor(color);
			// The brush takes the saved choice too, so a new screen draws with it.
			handWritingView.setBrushColor(color);

			sbalpa = (SeekBar) view.findViewById(R.id.sb_alpa);

			sbalpa.setMax(255);
			// The progress is set before the listener is attached, so setting the starting value
			// does not fire onProgressChanged.
			sbalpa.setProgress(alpha);
			sbalpa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Alpha is saved only when the drag ends, so one drag writes appState once
					// instead of on every progress step.
					CloudNoteApp.getInstance().appState.curBrushAlpha=alpha;
					CloudNoteApp.getInstance().persistSave();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// While dragging, the preview swatch and the brush take the new alpha.
					alpha = progress;
					View ll_curColor = view.findViewById(R.id.ll_current_clor);

					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha,
							Color.red(color_rgb),
							Color.green(color_rgb),
							Color.blue(color_rgb));

					ll_curColor.setBackgroundColor(color);
					handWritingView.setBrushColor(color);

				}

			});

			// Each of the eight swatches repeats one pattern with its own index: show the raw
			// palette colour, set curIndex, push the colour with the current alpha to the brush,
			// and save the index at once.
			View color1 = view.findViewById(R.id.ll_clor_1);
			color1.setBackgroundColor(colors.get(0));
			color1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(0));
					curIndex=0;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
			View color2 = view.findViewById(R.id.ll_clor_2);
			color2.setBackgroundColor(colors.get(1));
			color2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(1));
					curIndex=1;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
			View color3 = view.findViewById(R.id.ll_clor_3);
			color3.setBackgroundColor(colors.get(2));
			color3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(2));
					curIndex=2;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
			View color4 = view.findViewById(R.id.ll_clor_4);
			color4.setBackgroundColor(colors.get(3));
			color4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(3));
					curIndex=3;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
			View color5 = view.findViewById(R.id.ll_clor_5);
			color5.setBackgroundColor(colors.get(4));
			color5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(4));
					curIndex=4;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
			View color6 = view.findViewById(R.id.ll_clor_6);
			color6.setBackgroundColor(colors.get(5));
			color6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(5));
					curIndex=5;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
			View color7 = view.findViewById(R.id.ll_clor_7);
			color7.setBackgroundColor(colors.get(6));
			color7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(6));
					curIndex=6;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
			View color8 = view.findViewById(R.id.ll_clor_8);
			color8.setBackgroundColor(colors.get(7));
			color8.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					View ll_curColor = view.findViewById(R.id.ll_current_clor);
					ll_curColor.setBackgroundColor(colors.get(7));
					curIndex=7;
					int color_rgb = colors.get(curIndex);
					int color = Color.argb(alpha, Color.red(color_rgb),
							Color.green(color_rgb), Color.blue(color_rgb));
					handWritingView.setBrushColor(color);
					CloudNoteApp.getInstance().appState.curBrushColorIndex=curIndex;
					CloudNoteApp.getInstance().persistSave();
				}
			});
			
		}

		public void show() {

			// Width is 200 density-scaled units; a new PopupWindow is made on each call around the
			// same inflated view.
			popupWindow = new PopupWindow(view,
					(int) (200 * Define.DENSITY), LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// A background drawable is set so a focusable PopupWindow can be closed by an outside
			// touch or the back key on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
			int[] location = new int[2];
			btn_brush.getLocationOnScreen(location);
			// Puts the window's left edge 150 scaled units left of the brush button's centre; at
			// density 2, a button at x=100 that is 60 wide gives 130 − 300 = −170.
			int x = (int) (location[0] + btn_brush.getWidth() / 2.0)
					- (int) (150 * Define.DENSITY);
			// Places the window just under the button, raised by the button's bottom padding.
			int y = btn_brush.getHeight()
					+ location[1]
					- btn_brush.getPaddingBottom();
			popupWindow.showAtLocation(HandWritingViewView.this,
					Gravity.NO_GRAVITY, x, y);

		}

		/**
		 * Does nothing if show has never run.
		 */
		public void dismiss() {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}

	}

	/**
	 * Called from the history listener; both states are read from the drawing surface each time
	 * rather than tracked here.
	 */
	public void setCanUndoRedo() {
		btn_undo.setEnabled(handWritingView.canUndo());
		btn_redo.setEnabled(handWritingView.canRedo());
	}


}
