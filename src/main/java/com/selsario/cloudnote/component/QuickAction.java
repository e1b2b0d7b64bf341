/*
 * Shows a content view in a popup beside an anchor view, with an arrow pointing at the anchor's
 * centre. The constructor inflates the popup layout, puts the content in its track and registers a
 * listener that dismisses the popup before the screen rotates. Each show call measures the layout,
 * places the popup horizontally around the anchor, puts it above or below by free space, cuts the
 * track height if it would leave the screen, then sets the arrow and animation before showing. Two
 * static fields, shared by all instances, record the last anchor and whether its popup is showing,
 * so showNoRepeat can treat a repeated tap as a toggle.
 */
package com.selsario.cloudnote.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.R;

/**
 *功能列表在按钮的上或者下面显示 
 */
public class QuickAction extends CustomPopupWindow {

	public static int ARROW_UP = 1;
	public static int ARROW_DOWN = 2;
	public static int ARROW_AUTO = 3;

	protected final View root;
	protected final ImageView mArrowDown;
	protected final ImageView mArrowUp;
	private final Context context;
	private final LayoutInflater inflater;
	private ViewGroup mTrack;
	private int animStyle;
	/**
	 * Screen density cast to an int, so a density of 1.5 becomes 1; mDeltaX is Delta times this
	 * and is the gap in pixels kept from the screen edge when the popup is pushed sideways.
	 */
	protected final int mDensity;
	protected final float mDeltaX;
	private final int Delta = 1;

	protected static final int ANIM_GROW_FROM_LEFT = 1;
	protected static final int ANIM_GROW_FROM_RIGHT = 2;
	protected static final int ANIM_GROW_FROM_CENTER = 3;
	protected static final int ANIM_REFLECT = 4;
	protected static final int ANIM_AUTO = 5;
	/**
	 * Static, so shared by every QuickAction: the anchor id of the last popup shown or dismissed,
	 * and whether showNoRepeat left it showing.
	 */
	static int lastActionButtonId;
	static boolean lastActionIsShowing;
	private final QuickActionOnOrientationChangedListener orientationListener = new QuickActionOnOrientationChangedListener();

	private class QuickActionOnOrientationChangedListener implements
			ActivityController.OnOrientationChangedListener {

		@Override
		public void willOrientationChanged(int orientation) {
			// dismiss popup view of the otherside.

			if (isShowing()) {
				dismiss();
			}

		}

		@Override
		public void didOrientationChanged(int orientation) {

		}

	}

	public QuickAction(View anchor, View content) {
		super(anchor);

		context = anchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDensity = (int) context.getResources().getDisplayMetrics().density;
		mDeltaX = Delta * mDensity;

		// Inflated with no parent; the arrows and the track are looked up inside this root, and
		// show measures it to get the popup size.
		root = (ViewGroup) inflater.inflate(R.layout.popup, null);
		mArrowDown = (ImageView) root.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) root.findViewById(R.id.arrow_up);

		setContentView(root);
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);
		animStyle = ANIM_REFLECT;
		mTrack.addView(content);

		// Only an ActivityController context gets the listener, which dismisses the popup before
		// the screen rotates. It stays registered while the popup shows and goes at dismiss.
		if (context instanceof ActivityController) {
			((ActivityController) context)
					.addOrientationChangedListener(orientationListener);
		}
	}

	/**
	 * Removing the listener before adding it means repeated shows register it only once, and a
	 * show after dismiss registers it again.
	 */
	@Override
	protected void preShow() {
		super.preShow();
		if (context instanceof ActivityController) {
			((ActivityController) context).removeOrientationChangedListener(orientationListener);
			((ActivityController) context).addOrientationChangedListener(orientationListener);
		}
	}

	public void setAnimStyle(int style) {
		animStyle = style;
	}

	public void show() {
		show(false);
	}

	/**
	 * Records this anchor as not showing, so the next showNoRepeat on the same anchor shows the
	 * popup again.
	 */
	public void dismiss() {
		super.dismiss();
		if (context instanceof ActivityController) {
			((ActivityController) context).removeOrientationChangedListener(orientationListener);
		}

		lastActionButtonId = this.anchor.getId();
		lastActionIsShowing = false;
	}

	public boolean isShowing() {

		return super.isShowing();
	}

	/**
	 * Toggles per anchor: with a popup for this anchor marked as showing, a call skips showing and
	 * clears the mark, so the next call shows it again; hideDisplay true shows in either case but
	 * still stores shouldShow.
	 */
	public void showNoRepeat(boolean hideDisplay) {

		// skip showing again when the last popup shown belongs to the same anchor
		boolean shouldShow = true;

		if ((lastActionButtonId == this.anchor.getId()) && lastActionIsShowing) {
			shouldShow = false;
		}

		if (shouldShow || hideDisplay) {
			show(hideDisplay);
		}

		lastActionButtonId = this.anchor.getId();
		lastActionIsShowing = shouldShow;
	}

	public void show(boolean hideDisplay) {
		show(hideDisplay, ARROW_AUTO);
	}

	public void show(boolean hideDisplay, int direction) {
		preShow();

		window.setFocusable(hideDisplay);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Anchor bounds in screen coordinates, which are the coordinates used for xPos and yPos
		// below.
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// An earlier show may have cut the track; it is measured at its own height again.
		mTrack.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final int rootWidth = root.getMeasuredWidth();
		final int rootHeight = root.getMeasuredHeight();

		final int screenWidth = windowManager.getDefaultDisplay().getWidth();
		final int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// A popup wider than the screen is placed as if it were screen-wide.
		final int rootPopupWidth = Math.min(rootWidth, screenWidth);

		int xPos, yPos;
		// Centres the popup on the anchor, clamped to the screen; with screenWidth 480 and popup
		// width 200, centre 400 gives 480-200-mDeltaX, centre 240 gives 140, and centre 50 gives
		// mDeltaX.
		if (anchorRect.centerX() + rootPopupWidth / 2 > screenWidth)
			xPos = (int) (screenWidth - rootPopupWidth - mDeltaX);
		else if (anchorRect.centerX() > rootPopupWidth / 2)
			xPos = anchorRect.centerX() - rootPopupWidth / 2;
		else
			xPos = (int) mDeltaX;

		// Free space above and below the anchor, used to choose the side and to cut the track
		// height.
		final int dyTop = anchorRect.top;
		final int dyBottom = screenHeight - anchorRect.bottom;

		boolean onTop = false;

		// ARROW_AUTO puts the popup on the side with more room, and a tie puts it below; ARROW_UP
		// puts it above only if the whole popup fits there; any other value leaves it below.
		if (direction == ARROW_AUTO)
			onTop = (dyTop > dyBottom) ? true : false;
		else if (direction == ARROW_UP)
			onTop = (dyTop > rootHeight) ? true : false;
		else if (direction == ARROW_DOWN)
			onTop = (dyBottom > rootHeight) ? true : false;

		// Above the anchor the down arrow is shown, below it the up arrow; the offset is the
		// anchor centre measured from the popup's left edge.
		showArrow(
				((onTop) ? R.id.arrow_down : R.id.arrow_up),
				anchorRect.centerX() - xPos);
		if (onTop) {
			// show on the top of anchor
			if (rootHeight > dyTop) {
				// Too tall to fit above, so the popup starts 15 pixels from the top and the track
				// is cut to the space above less the anchor height.
				yPos = 15;
				ViewGroup.LayoutParams l = mTrack.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// show bottom of the anchor
			yPos = anchorRect.bottom;

			// Too tall to fit below, so the track is cut to the space left under the anchor.
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = mTrack.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// The animation and arrow are set before showAtLocation, while the popup is still hidden.
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth
	 *            screen width
	 * @param requestedX
	 *            distance from left screen
	 * @param onTop
	 *            flag to indicate where the popup should be displayed. Set TRUE
	 *            if displayed on top of anchor and vice versa
	 */
	protected void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		// Left edge of an arrow centred at requestedX, which show passes as the anchor's screen
		// centre, not the popup offset.
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;
		int popupLeft = R.style.Animations_PopUpMenu_Left;
		int popupCenter = R.style.Animations_PopUpMenu_Center;
		int popupRight = R.style.Animations_PopUpMenu_Right;
		int popdownLeft = R.style.Animations_PopDownMenu_Left;
		int popdownCenter = R.style.Animations_PopDownMenu_Center;
		int popdownRight = R.style.Animations_PopDownMenu_Right;
		switch (animStyle) {
		case ANIM_GROW_FROM_LEFT:
			window.setAnimationStyle((onTop) ? popupLeft : popdownLeft);
			break;
		case ANIM_GROW_FROM_RIGHT:
			window.setAnimationStyle((onTop) ? popupRight : popdownRight);
			break;
		case ANIM_GROW_FROM_CENTER:
			window.setAnimationStyle((onTop) ? popupCenter : popdownCenter);
			break;
		case ANIM_REFLECT:
			window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
					: R.style.Animations_PopDownMenu_Reflect);
			break;
		// Chooses by screen quarter; with screenWidth 480, arrowPos up to 120 grows from the left,
		// 121 to 359 from the centre, and 360 or more from the right.
		case ANIM_AUTO:
			if (arrowPos <= screenWidth / 4) {
				window.setAnimationStyle((onTop) ? popupLeft : popdownLeft);
			} else if (arrowPos > screenWidth / 4
					&& arrowPos < 3 * (screenWidth / 4)) {
				window
						.setAnimationStyle((onTop) ? popupCenter
								: popdownCenter);
			} else {
				window.setAnimationStyle((onTop) ? popupRight : popdownRight);
			}
			break;
		}
	}

	/**
	 * Show arrow
	 * 
	 * @param whichArrow
	 *            arrow type resource id
	 * @param requestedX
	 *            distance from left screen
	 */
	protected void showArrow(int whichArrow, int requestedX) {
		final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp
				: mArrowDown;
		final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown
				: mArrowUp;

		// Both arrows are sized by the up arrow's measured width, so this needs root measured
		// first, as show does.
		final int arrowWidth = mArrowUp.getMeasuredWidth();

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow
				.getLayoutParams();

		// Keeps the arrow inside the popup; with arrowWidth 20 and popup width 200, requestedX 5
		// becomes 10 and the margin 0, and requestedX 198 becomes 190 and the margin 180.
		if (requestedX < arrowWidth / 2) {
			requestedX = arrowWidth / 2;
		} else if (requestedX > root.getMeasuredWidth() - arrowWidth / 2) {
			requestedX = root.getMeasuredWidth() - arrowWidth / 2;
		}

		param.leftMargin = requestedX - arrowWidth / 2;

		hideArrow.setVisibility(View.GONE);
	}

}
