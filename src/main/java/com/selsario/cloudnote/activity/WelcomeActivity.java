/*
 * Runs a two-step fade on the splash image and then routes the user. onStart builds both
 * AlphaAnimations and posts START_SPLASH to the handler. The end of the fade-in posts STOP_SPLASH,
 * and the end of the fade-out calls leave(). leave() makes sure a State record and a default
 * notebook exist, then chooses the guide, the lock screen or a note list from the app state. The
 * isShowed flag makes any later onStart finish the activity instead of replaying the splash.
 */
package com.selsario.cloudnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.State;

/**
 * Splash screen: fades the image in, then out, then opens the guide (first run), the lock screen or
 * a note list.
 */
public class WelcomeActivity extends ActivityController {
	
	private AlphaAnimation appearAnim,disappearAnim;
	
	private ImageView iv_splash;
	
	/**
	 * Set after the first splash run, so a later onStart, such as on returning to this activity,
	 * finishes it at once.
	 */
	private boolean isShowed;
	
	private final int START_SPLASH = 1;
	
	private final int STOP_SPLASH = 2;
	
	/**
	 * Bound to the thread that creates the activity; both animations are started from its messages
	 * rather than directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_SPLASH:
				iv_splash.startAnimation(appearAnim);
				break;
			case STOP_SPLASH:
				iv_splash.startAnimation(disappearAnim);
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		if (isShowed) {
			finish();
			return;
		}
		setContentView(R.layout.welcome);
		iv_splash = (ImageView)findViewById(R.id.iv_splash);
		// The fade-in goes from half to full opacity over 1000 ms and the fade-out back to half
		// over 500 ms, so the image never becomes fully transparent.
		appearAnim = new AlphaAnimation(0.5f,1.0f);
		disappearAnim = new AlphaAnimation(1.0f,0.5f);
		appearAnim.setDuration(1000);
		disappearAnim.setDuration(500);
		appearAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessage(STOP_SPLASH);
			}
		});
		// 监听动画结束事件，结束时进入主界面
		disappearAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				leave();
			}
		});
		handler.sendEmptyMessage(START_SPLASH);
		isShowed = true;
	}
	
	private void leave() {
		startService();
		//first run
		if (LogicCore.getInstance().getState() == null) {
			LogicCore.getInstance().createState(new State(false, 0, -1, true));
		}
		//create default notebook
		if (!LogicCore.getInstance().defaultNoteBookExists(LogicCore.getInstance().getCurrentUserId())) {
			LogicCore.getInstance().createDefaultNoteBook();
		}
		// The guide shows until GuideActivity has set showGuide; its end opens the note list.
		if (!CloudNoteApp.getInstance().appState.showGuide) {
			startActivity(new Intent(this, GuideActivity.class));
		} else if (CloudNoteApp.getInstance().appState.enableLock && CloudNoteApp.getInstance().appState.lockPassword != null) {
			Intent intent = new Intent(this,LockActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean(LockActivity.KEY_CREATED, false);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			// Reopens the last visited notebook when one is recorded (not -1); otherwise it falls
			// back to the current user's default notebook, which the check above has created if it
			// was missing.
			int notebookId = -1;
			if (CloudNoteApp.getInstance().appState.lastVisitNoteBookId != -1) {
				notebookId = CloudNoteApp.getInstance().appState.lastVisitNoteBookId;
			} else {
				NoteBook noteBook = LogicCore.getInstance().getDefaultNoteBook(LogicCore.getInstance().getCurrentUserId());
				notebookId = noteBook.id;
			}
			Intent intent = new Intent(this,NoteListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(NoteListActivity.KEY_NOTEBOOKID, notebookId);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

}
