/*
 * Login screen that passes the typed email and password to a LoginCommand together with two
 * callbacks. On failure both fields are emptied. On success a sync runs if the current user has a
 * member record. Then, if the view was built in reset mode, a ResetLockCommand runs; otherwise the
 * activity result is set to RESULT_OK and the controller moves back.
 */
package com.selsario.cloudnote.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.LoginCommand;
import com.selsario.cloudnote.command.ResetLockCommand;
import com.selsario.cloudnote.command.SyncCommand;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.view.base.BaseView;

public class LoginView extends BaseView {

	public static final int RESULT_OK = 1;
	public static final int RESULT_FAIL = 2;

	private Command successCallback;
	private Command failCallback;

	/**
	 * Set by the second constructor only after this(context) has built the callbacks. This still
	 * works because successCallback reads the field when it runs, not when it is created.
	 */
	private boolean resetPassword;

	public LoginView(ActivityController context) {
		super(context);
		this.context = context;
		addView(LayoutInflater.from(context).inflate(R.layout.login, null),
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		initButtons();
		// Runs after initButtons, which is fine because the login listener reads the callbacks
		// only on click.
		initialize();
	}

	public LoginView(ActivityController context, boolean reset) {
		this(context);
		resetPassword = reset;
	}

	private void initialize() {
		failCallback = new Command(this) {

			public void execute() {
				((EditText) findViewById(R.id.input_email)).setText("");
				((EditText) findViewById(R.id.input_password)).setText("");
			}
		};

		successCallback = new Command(this) {

			public void execute() {
				Member mem = LogicCore.getInstance().getMember(
						LogicCore.getInstance().getCurrentUserId());
				// The sync runs only when a member record exists for the current user id.
				if (mem != null) {
					Command syncCommand = new SyncCommand(LoginView.this);
					syncCommand.execute();
				}
				if (resetPassword) {
					Command resetCommand = new ResetLockCommand(LoginView.this);
					resetCommand.execute();
				} else {
					context.setResult(RESULT_OK);
					context.movePrevious();
				}
			}
		};
	}

	private void initButtons() {
		final EditText input_email = (EditText) findViewById(R.id.input_email);
		final EditText input_password = (EditText) findViewById(R.id.input_password);

		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Command loginCommand = new LoginCommand(LoginView.this, input_email.getText().toString(), input_password.getText().toString(), successCallback, failCallback);				
				loginCommand.execute();
			}

		});

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Command backCommand = new BackCommand(LoginView.this);
				backCommand.execute();
			}

		});
	}
	
	
	@Override
	public void load() {
		((TextView)findViewById(R.id.tv_login)).setText(R.string.loginYbj);	
	}
	
	@Override
	public void refresh() {
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
	}
	
	@Override
	public void leave() {
		// Hides the soft keyboard when this view is left.
		context.hideSoftKey(this);		
	}
}
