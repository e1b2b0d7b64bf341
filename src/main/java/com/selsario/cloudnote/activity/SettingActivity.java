package com.selsario.cloudnote.activity;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.view.SettingView;

public class SettingActivity extends ActivityController {

	/**
	 * The view is built on the first start. The settings screen in front (a new one after a
	 * background change) is reloaded on every start, so that it shows what changed while another
	 * screen was in front.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (flipper.getChildCount() == 0) {
			flipper.addView(new SettingView(this));
		}
		if (flipper.getCurrentView() instanceof SettingView) {
			((SettingView) flipper.getCurrentView()).load();
		}
	}
}
