/*
 * Logs a user in. execute checks the network and the credential format on the calling thread. A
 * worker thread then calls ApiCaller.login and getUserInfo, registers the user through
 * NewMemberCommand and reports back with handler messages. The handler shows or dismisses the
 * progress dialog, toasts the outcome and posts the success or fail callback onto the view. The
 * dialog is made in the constructor and the handler binds to the constructing thread's looper, so
 * the command must be built on the UI thread.
 */
package com.selsario.cloudnote.command;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;

/**
 * 登录命令类
 */
public class LoginCommand extends Command {

	private String user;

	private String pwd;

	private Command successCallback;

	private Command failCallback;

	private ProgressDialog dialog;

	private final int LOGIN_FAIL = 0;

	private final int LOGIN_SUCCESS = 1;

	private final int LOGIN_START = 2;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_FAIL:
				dialog.dismiss();
				Toast.makeText(view.getActivityContext(),
						view.getActivityContext().getString(R.string.loginError2), Toast.LENGTH_SHORT)
						.show();
				// Posted to the view, so the callback runs only after this message has been
				// handled and the toast call has returned.
				view.post(new Runnable() {
					public void run() {
						if (failCallback != null) {
							failCallback.execute();
						}
					}
				});
				break;
			case LOGIN_SUCCESS:
				dialog.dismiss();
				Toast.makeText(view.getActivityContext(),
						view.getActivityContext().getString(R.string.loginSuccess),
						Toast.LENGTH_SHORT).show();
				view.post(new Runnable() {
					public void run() {
						if (successCallback != null) {
							successCallback.execute();
						}
					}
				});
				break;
			case LOGIN_START:
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化等待框
	 */
	private void initProgressDialog() {
		dialog = new ProgressDialog(view.getActivityContext());
		dialog.setMessage(view.getActivityContext().getString(R.string.loginNotify));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	/**
	 * 登录命令类
	 * 
	 * @param view
	 *            视图
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param successCallback
	 *            成功回调，如果登陆成功则调用该命令，否则调用登陆失败命令
	 * @param failCallback
	 *            登录失败命令
	 */
	public LoginCommand(BaseView view, String user, String pwd, Command successCallback,
			Command failCallback) {
		super(view);
		this.user = user;
		this.pwd = pwd;
		this.successCallback = successCallback;
		this.failCallback = failCallback;
		initProgressDialog();
	}

	public void execute() {
		// 检查网络状态
		if (!CloudNoteApp.getInstance().checkNetState()) {
			Toast.makeText(view.getActivityContext(), R.string.cantConnectNet, Toast.LENGTH_SHORT)
					.show();
		} else if (user.equals("") || (pwd.length() < 4 || pwd.length() > 16)) {
			Toast.makeText(view.getActivityContext(),
					view.getActivityContext().getString(R.string.loginError1), Toast.LENGTH_SHORT)
					.show();
		} else {
			new Thread() {
				public void run() {
					// Sent from the worker thread, so the dialog appears only once the UI thread
					// handles the message.
					handler.sendEmptyMessage(LOGIN_START);
					// 登录验证
					String token = ApiCaller.login(user, pwd);
					// A null token or a user id of -1 both end in LOGIN_FAIL; only when both calls
					// succeed does NewMemberCommand run, still on this worker thread, before
					// LOGIN_SUCCESS is sent.
					if (token != null) {
						int id = ApiCaller.getUserInfo(token); // 获得用户信息
						if (id != -1) {
							Command cmd = new NewMemberCommand(view, id, user, token);
							cmd.execute();
							handler.sendEmptyMessage(LOGIN_SUCCESS);
							return;
						}
					}
					handler.sendEmptyMessage(LOGIN_FAIL);
				};
			}.start();
		}
	}
}
