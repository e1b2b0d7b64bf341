package com.selsario.cloudnote.activity;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own TabHost shadows, which keep tabs in a list of their own, look
 * the TabWidget up in the activity's content and report a change even when the current tab is
 * chosen again. With these Android's TabHost code runs as it is.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class AndroidTabSpec {
	}
}
