/*
 * Lock settings screen: shows either an enable button, or disable and change buttons, depending on
 * appState.enableLock, and rebuilds that state after each toggle. Toggles write the flag and
 * persist it at once; change opens a LockView on top, and back returns to the previous screen.
 */
package com.selsario.cloudnote.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.view.base.BaseView;

public class LockSettingView extends BaseView {
	public LockSettingView(ActivityController context) {
		super(context);
		this.context = context;

		addView(LayoutInflater.from(context).inflate(R.layout.setting_lock,
				null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		initialize();
		
	}

	/**
	 * Runs on construction and again from load; setOnClickListener replaces any earlier listener,
	 * so repeated runs do not stack handlers.
	 */
	private void initialize() {
		Button btn_enableLock = (Button) findViewById(R.id.btn_enableLock);
		Button btn_disableLock = (Button) findViewById(R.id.btn_disableLock);
		Button btn_changeLock = (Button) findViewById(R.id.btn_changeLock);
		if (CloudNoteApp.getInstance().appState.enableLock) {
			btn_enableLock.setVisibility(View.GONE);
			btn_disableLock.setVisibility(View.VISIBLE);
			btn_changeLock.setVisibility(View.VISIBLE);
			btn_changeLock.setEnabled(true);
			btn_changeLock.setBackgroundResource(R.drawable.notebook_item_selector);
		} else {
			btn_enableLock.setVisibility(View.VISIBLE);
			btn_disableLock.setVisibility(View.GONE);
			// This branch does not touch the change button's visibility, so it stays as the layout
			// or the previous state left it, but disabled and with the other background.
			btn_changeLock.setEnabled(false);
			btn_changeLock.setBackgroundResource(R.drawable.notebook_item_high);
		}

		btn_enableLock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudNoteApp.getInstance().appState.enableLock = true;
				CloudNoteApp.getInstance().persistSave();
				// The flag is persisted first, then load re-runs initialize so the buttons swap to
				// match it.
				load();
			}

		});
		btn_disableLock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CloudNoteApp.getInstance().appState.enableLock = false;
				CloudNoteApp.getInstance().persistSave();
				load();

			}

		});
		btn_changeLock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.moveNext(new LockView(context,
						true), true, true);
			}

		});
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.movePrevious();
			}

		});
	}
	
	@Override
	public void load(){
		initialize();
	}


}
