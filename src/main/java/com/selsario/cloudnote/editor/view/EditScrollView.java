package com.selsario.cloudnote.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selsario.cloudnote.editor.listener.ScrollListener;

/**
 *编辑器外层的ScrollView，把滚动位置交给编辑器
 */
public class EditScrollView extends ScrollView {

	public EditScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The editor draws and places its handles by the scroll offset, so every change is handed on
	 * to the child that listens for it.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (getChildCount() > 0 && getChildAt(0) instanceof ScrollListener) {
			((ScrollListener) getChildAt(0)).onScrollChanged(l, t, oldl, oldt);
		}
	}
}
