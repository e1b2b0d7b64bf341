/*
 * Wraps a PopupWindow tied to an anchor view. The constructor builds the window and makes outside
 * touches dismiss it, and setContentView stores the root view. preShow then applies size,
 * background, focus and that root. Showing is left to subclasses, which reach the protected
 * anchor, window and windowManager.
 */
package com.selsario.cloudnote.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 *依附于anchor的弹出窗口，点击窗口外时关闭
 */
public class CustomPopupWindow {
	protected final View anchor;
	protected final PopupWindow window;
	protected final WindowManager windowManager;
	private View root;

	public CustomPopupWindow(View anchor) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		this.windowManager = (WindowManager) anchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		// A touch outside the popup closes it.
		window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE only arrives once the window is outside-touchable, as preShow
				// sets it. Returning true consumes that touch, while returning false lets every
				// other touch reach the content.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Sets up the window before each show: content, wrapped size, a see-through background.
	 */
	protected void preShow() {
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// The stored root is applied again, so it is shown even if the window's content was
		// replaced since setContentView.
		window.setContentView(root);
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void dismiss() {
		window.dismiss();
	}

	public boolean isShowing() {
		return window.isShowing();
	}
}
