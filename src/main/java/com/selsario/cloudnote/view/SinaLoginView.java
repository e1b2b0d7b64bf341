/*
 * Lets the user link a Sina Weibo account to the signed-in app user. The login button first checks
 * the network and the inputs, then starts a worker thread that calls ApiCaller.sinaLogin with the
 * current member's token and the typed credentials. On success the thread stores the returned user
 * name in the app state and persists it. It then posts LOGIN_SUCCESS or LOGIN_FAIL to the handler,
 * which dismisses the progress dialog and either returns RESULT_OK and moves back, or clears the
 * fields and shows an error.
 */
package com.selsario.cloudnote.view;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;

/**
 * 新浪微博登陆视图
 * 用于将新浪微博信息添加至当前登陆用户的基本信息
 */
public class SinaLoginView extends BaseView {

	public static final int RESULT_FAIL = 2;
	/**
	 * Result code handed to the controller's setResult once the Weibo account has been linked.
	 */
	public static final int RESULT_OK = 1;

	private Handler handler;
	private ProgressDialog dialog;
	/**
	 * Message codes sent from the login thread to handler, chosen from the thread's boolean
	 * result.
	 */
	private final int LOGIN_FAIL = 0;
	private final int LOGIN_SUCCESS = 1;

	public SinaLoginView(ActivityController context) {
		super(context);

		this.context = context;

		// Reuses the shared login layout; load later relabels its title and the account hint for
		// Weibo.
		addView(LayoutInflater.from(context).inflate(R.layout.login, null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		initialize();
		initButtons();
	}

	private void initialize() {
		// The Handler binds to the Looper of the thread that builds this view, so the worker
		// thread's messages are handled there and may touch views and the dialog.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN_SUCCESS:
					dialog.dismiss();

					// Reports success to the controller before returning to the previous view.
					context.setResult(RESULT_OK);
					context.movePrevious();

					break;
				case LOGIN_FAIL:
					// A failed login clears both inputs so the user has to retype them.
					dialog.dismiss();

					((EditText) findViewById(R.id.input_email)).setText("");
					((EditText) findViewById(R.id.input_password)).setText("");

					Toast.makeText(context, context.getString(R.string.loginError2), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		};
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.loginNotify));
		dialog.setIndeterminate(true);
		// The dialog can't be cancelled, so it stays up until handleMessage dismisses it for
		// either outcome.
		dialog.setCancelable(false);
	}

	private void initButtons() {
		final EditText input_email = (EditText) findViewById(R.id.input_email);
		final EditText input_password = (EditText) findViewById(R.id.input_password);

		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CloudNoteApp.getInstance().checkNetState()) {
					Toast.makeText(context, R.string.cantConnectNet, Toast.LENGTH_SHORT).show();
					return;
				}

				// Both fields must be non-empty; otherwise nothing is sent and no thread starts.
				if (input_email.length() == 0 || input_password.length() == 0) {
					Toast.makeText(context, context.getString(R.string.loginError1), Toast.LENGTH_SHORT).show();
					return;
				}

				dialog.show();
				// The network call runs off the UI thread, and results come back only through
				// handler.
				new Thread() {
					@Override
					public void run() {
						boolean result = false;

						// 组织必要参数
						Member mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
						// With no member or no stored token the Weibo login is not tried and
						// result stays false, so after the toast the failure message still clears
						// the fields.
						if (mem == null || mem.token == null || mem.token.equals("")) {
							// Toasts must be shown from the UI thread
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, R.string.needLogin, Toast.LENGTH_SHORT).show();
								}
							});
						}
						else {
							// A non-null return is the Weibo user name and counts as success; null
							// counts as failure.
							String userName = ApiCaller.sinaLogin(mem.token, input_email.getText().toString(), input_password.getText().toString());
							if (userName != null) {
								result = true;
							}
							else {
								result = false;
							}

							if (result) {
								// Saved to the app state and written out at once, so the link
								// survives a restart.
								CloudNoteApp.getInstance().appState.sinaWeibo = userName;
								CloudNoteApp.getInstance().persistSave();
							}
						}

						handler.sendEmptyMessage(result ? LOGIN_SUCCESS : LOGIN_FAIL);
					}
				}.start();
			}
		});

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.movePrevious();
			}
		});
	}

	/**
	 * Each time the view is shown, the shared login layout is relabelled for Weibo.
	 */
	@Override
	public void load() {
		((TextView) findViewById(R.id.tv_login)).setText(R.string.loginSinaWeibo);
		((EditText) findViewById(R.id.input_email)).setHint(R.string.sinaWeiboAccount);
	}

	@Override
	public void refresh() {
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
	}

	/**
	 * Hides the soft keyboard when leaving this view.
	 */
	@Override
	public void leave() {
		context.hideSoftKey(this);
	}

}
