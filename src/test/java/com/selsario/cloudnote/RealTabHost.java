package com.selsario.cloudnote;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow finds the tab widget only through the activity, so a TabHost
 * inflated before it is attached (EmojiKeyboard inside new_note) has none. These empty shadows
 * replace it and let Android's TabHost and TabSpec run as they are.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
