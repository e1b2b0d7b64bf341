/*
 * Shows a four-box numeric keypad lock that either sets a new lock password or checks the typed
 * code against the stored one, depending on the flag given to the constructor. Digit buttons fill
 * the boxes left to right, and filling the last box starts the check. In create mode the code must
 * be typed twice and match before it is saved and the activity finishes. In check mode a match
 * resets the saved failure count and opens the note list. A miss raises that count, and on
 * reaching five it deletes the database, the saved state and the resource files, then kills the
 * process.
 */
package com.selsario.cloudnote.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.LoginActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.util.FileUtil;
import com.selsario.cloudnote.view.base.BaseView;

public class LockView extends BaseView {

	private TextView tv_state;
	private TextView[] tv_password;
	/**
	 * True selects create mode, which shows the create prompt and hides the reset button.
	 */
	private boolean isCreated;
	/**
	 * Holds the first entry in create mode between the two rounds; null or empty means the first
	 * entry is still awaited.
	 */
	private String newPassword;
	/**
	 * Copy of the saved failure count after the latest miss, used for the limit test and the
	 * message.
	 */
	private int tryTimes;

	public LockView(ActivityController context, boolean isCreated) {
		super(context);
		this.context = context;
		this.isCreated = isCreated;
		addView(LayoutInflater.from(context).inflate(R.layout.lock, null),
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		initialize();
		initButtons();
	}
	

	/**
	 * 初始化界面元素
	 * */
	private void initialize() {
		tv_password = new TextView[] {
				(TextView) findViewById(R.id.tv_password1),
				(TextView) findViewById(R.id.tv_password2),
				(TextView) findViewById(R.id.tv_password3),
				(TextView) findViewById(R.id.tv_password4) };
		tv_state = (TextView) findViewById(R.id.tv_state);

		tv_state.setText(isCreated ? R.string.stateCreatePassword
				: R.string.lockWarn);

		findViewById(R.id.btn_reset).setVisibility(isCreated ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * 初始化按钮
	 * */
	private void initButtons() {
		// One listener serves all ten digit buttons and uses the pressed button's label as the
		// digit.
		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				Button btn = (Button) v;
				// Only the first empty box takes the digit, and the break stops the loop there, so
				// a click fills one box. When all boxes are full the click does nothing.
				for (int i = 0; i < tv_password.length; i++) {
					TextView tv = tv_password[i];
					if (tv.getText() == null || tv.getText().equals("")) {
						tv.setText(btn.getText());
						// The check runs only once the last box has just been filled, so
						// getPassword then reads a full-length code.
						if (i == tv_password.length - 1) {
							if (isCreated) {
								if (newPassword == null
										|| newPassword.equals("")) {
									// First round: keep the code, empty the boxes and ask for it
									// again.
									newPassword = getPassword();
									clearPassword();
									tv_state
											.setText(R.string.stateConfirmPassword);
								} else {
									// On a mismatch both rounds start over, because newPassword is
									// reset to null.
									if (newPassword.equals(getPassword())) {
										CloudNoteApp
												.getInstance().appState.lockPassword = newPassword;
										CloudNoteApp.getInstance().appState.lockTryTimes = 0;
										CloudNoteApp
												.getInstance()
												.persistSave();
										context.finish();
									} else {
										Toast.makeText(context, R.string.lockError2,
												Toast.LENGTH_SHORT).show();
										clearPassword();
										newPassword = null;

										tv_state
												.setText(R.string.stateCreatePassword);
									}
								}
							} else {
								// If no password is stored, String.equals(null) is false, so every
								// entry counts as a miss.
								if (getPassword().equals(CloudNoteApp.getInstance().appState.lockPassword)) {
									CloudNoteApp.getInstance().appState.lockTryTimes = 0;
									CloudNoteApp.getInstance().persistSave();
									int notebookId = -1;
									// A value of -1 means no notebook was visited last, so the
									// current user's default notebook is opened instead.
									if (CloudNoteApp.getInstance().appState.lastVisitNoteBookId != -1)
										notebookId = CloudNoteApp.getInstance().appState.lastVisitNoteBookId;
									else
										notebookId = LogicCore
												.getInstance()
												.getDefaultNoteBook(
														LogicCore.getInstance()
																.getCurrentUserId()).id;
									final Intent intent = new Intent(context,
											NoteListActivity.class);
									final Bundle data = new Bundle();
									data.putInt("NoteBookId",
											notebookId);
									intent.putExtras(data);
									context.startActivity(intent);
								} else {
									// The count is saved at once, so a restart or a new LockView
									// goes on from it; a right code or a new password sets it to 0.
									tryTimes = ++CloudNoteApp.getInstance().appState.lockTryTimes;
									CloudNoteApp.getInstance().persistSave();
									// Example: misses one to four clear the boxes and show the
									// message with the count appended. The fifth miss, even across
									// restarts since the count is saved, takes the else branch.
									if (tryTimes < 5) {
										clearPassword();
										Toast.makeText(
												context,
												(context
														.getString(R.string.lockError1))
														+ tryTimes + "次",
												Toast.LENGTH_SHORT).show();
									} else {
										// The process is killed last, so it ends only after the
										// database, the saved state and the files are removed.
										LogicCore.getInstance().deleteDB();
										CloudNoteApp.getInstance().persistClear();
										FileUtil.delAllFile(CloudNoteApp
												.getInstance().resourcePath);
										Process.killProcess(Process.myPid());
									}
								}
							}
						}
						break;
					}
				}
			}
		};

		this.findViewById(R.id.btn_num0).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num1).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num2).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num3).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num4).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num5).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num6).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num7).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num8).setOnClickListener(clickListener);
		this.findViewById(R.id.btn_num9).setOnClickListener(clickListener);

		this.findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// Back finishes the activity when it has no earlier view, else it returns
						// to the previous one.
						if (context.isCurrentViewStackEmpty()) {
							context.finish();
						} else {
							context.movePrevious();
						}
					}

				});

		this.findViewById(R.id.btn_delete).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// Clears the box just before the first empty one, or the last box when all
						// are filled. When the first box is empty, clearing it changes nothing.
						int index = tv_password.length - 1;
						for (int i = 0; i < tv_password.length; i++) {
							if (tv_password[i].getText() == null
									|| tv_password[i].getText().equals("")) {
								if (i == 0)
									index = i;
								else
									index = i - 1;
								break;
							}
						}
						tv_password[index].setText("");
					}

				});

		this.findViewById(R.id.btn_reset).setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						// Opens the login screen with the Reset flag set to true.
						Intent intent = new Intent(context, LoginActivity.class);
						Bundle data = new Bundle();
						data.putBoolean("Reset", true);
						intent.putExtras(data);
						context.startActivity(intent);
					}

				});

	}

	/**
	 * 获取填写的密码
	 * 
	 */
	private String getPassword() {
		// Joins the text of the non-empty boxes in order, so boxes "1", "2", empty, empty give
		// "12".
		StringBuilder builder = new StringBuilder();
		for (TextView tv : tv_password) {
			if (tv.length() > 0)
				builder.append(tv.getText());
		}
		return builder.toString();
	}

	/**
	 * 清空填写的密码
	 * */
	private void clearPassword() {
		// Empty text is what the digit listener treats as a free box, so filling starts again from
		// the first box.
		for (TextView tv : tv_password)
			tv.setText("");
	}

}
