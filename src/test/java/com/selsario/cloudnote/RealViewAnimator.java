package com.selsario.cloudnote;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own ViewAnimator shadow keeps the shown child in a field of its own that
 * removeAllViews does not reset, so ActivityController's moveNext/movePrevious land on the wrong
 * screen. With this shadow Android's ViewAnimator runs as it is.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
