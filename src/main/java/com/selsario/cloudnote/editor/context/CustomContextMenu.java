/*
 * A QuickAction popup that never takes focus. It can be placed with its downward arrow pointing at
 * a point given relative to the anchor view. The menu is measured first, then placed above that
 * point and clamped to the screen edges.
 */
package com.selsario.cloudnote.editor.context;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.selsario.cloudnote.R;
import com.selsario.cloudnote.component.QuickAction;

public class CustomContextMenu extends QuickAction {

	/**
	 * The y position used when the menu cannot fit above the point: 40 times mDensity.
	 */
	protected final int MIN_SPACE_Y = mDensity * 40;

	public CustomContextMenu(View anchor, View contentView) {
		super(anchor, contentView);
	}

	@Override
	protected void preShow() {
		super.preShow();
		window.setFocusable(false);
	}

	public void showAtArrowLocation(int x, int y) {
		preShow();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		int offsetX = x + location[0];
		int offsetY = y + location[1];

		// 菜单的整体布局
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 测量菜单的需要的空间大小,后面根据可用的空间决定菜单放置的位置
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = root.getMeasuredHeight();

		int rootWidth = root.getMeasuredWidth();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		int xPos;
		int yPos;
		int arrowPos;

		// The menu normally sits fully above the point. If it would start above the screen top, it
		// is placed at MIN_SPACE_Y and centred horizontally instead. Example: point y 100 and menu
		// height 150 give -50, so y becomes MIN_SPACE_Y.
		int spaceToTop = offsetY - rootHeight;
		if (spaceToTop < 0) {
			spaceToTop = MIN_SPACE_Y;
			offsetX = screenWidth / 2;
		}

		// Horizontal placement has three cases. Past the right edge, the menu is clamped there.
		// Otherwise it is centred on the point, unless that would cross the left edge, in which
		// case x is mDeltaX. Example: screen 720, menu 300, x 200 gives xPos 50.
		if (rootWidth / 2 + offsetX > screenWidth)// 超出右边界
		{
			xPos = (int) (screenWidth - rootWidth - mDeltaX);
		} else {
			if (offsetX > rootWidth / 2) {
				xPos = offsetX - rootWidth / 2;
			} else {
				xPos = (int) mDeltaX;
			}
		}

		yPos = spaceToTop;
		// Measured from the menu's left edge, so the arrow still points at offsetX after any
		// clamping.
		arrowPos = offsetX - xPos;

		showArrow(R.id.arrow_down, arrowPos);

		setAnimationStyle(screenWidth, offsetX, true);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public interface OnButtonItemClickListener {

		void onItemClick(View button);

	}
}
