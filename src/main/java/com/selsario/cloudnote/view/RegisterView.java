/*
 * Registration screen: the commit button checks the email and password fields locally. When they
 * pass, it calls ApiCaller.register on a background thread while a non-cancelable progress dialog
 * is showing. The boolean result returns as a message to the handler on the UI thread. The handler
 * closes the dialog and then either clears the fields with a failure toast or goes back to the
 * previous screen.
 */
package com.selsario.cloudnote.view;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.view.base.BaseView;
import com.selsario.cloudnote.web.ApiCaller;

public class RegisterView extends BaseView {

	/**
	 * Message codes passed from the registration thread to the handler.
	 */
	private final int REGISTER_FAIL = 0;
	private final int REGISTER_SUCCESS = 1;
	/**
	 * Runs on the thread that created this view, so the UI can be touched here. The dialog is
	 * closed first for both outcomes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			dialog.dismiss();

			switch (msg.what) {
			case REGISTER_FAIL:
				Toast.makeText(context, R.string.registerFail,
						Toast.LENGTH_SHORT).show();
				((EditText) findViewById(R.id.input_email)).setText("");
				((EditText) findViewById(R.id.input_createPassword)).setText("");
				((EditText) findViewById(R.id.input_confirmPassword)).setText("");
				break;
			case REGISTER_SUCCESS:
				Toast.makeText(context, R.string.registerSuccess,
						Toast.LENGTH_SHORT).show();
				// On success the controller moves back to the previous screen.
				context.movePrevious();
				break;
			}
		}
	};
	private ProgressDialog dialog;
	
	
	
	public RegisterView(ActivityController context) {
		super(context);
		
		this.context = context;

		View view = LayoutInflater.from(context).inflate(R.layout.register, null);
		this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// 设置背景图片
		CloudNoteApp app = CloudNoteApp.getInstance();
		this.setBackgroundDrawable(app.backgroundImage);

		initProgressDialog();

		initButtons();

	}
	
	private void initProgressDialog() {
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.registerNotify));
		dialog.setIndeterminate(true);
		// Not cancelable, so the dialog stays until the handler dismisses it.
		dialog.setCancelable(false);
	}

	private void initButtons() {

		final EditText input_email = (EditText) findViewById(R.id.input_email);
		final EditText input_createPassword = (EditText) findViewById(R.id.input_createPassword);
		final EditText input_confirmPassword = (EditText) findViewById(R.id.input_confirmPassword);

		Button btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order, and only the first failing one shows its toast. The
				// password must be 4 to 16 characters inclusive, so "abc" and a 17-character
				// password fail, while "abcd" passes. It must also equal the confirmation field
				// exactly.
				if (!CloudNoteApp.getInstance().checkNetState()) {
					Toast.makeText(context, R.string.cantConnectNet,
							Toast.LENGTH_SHORT).show();
				}

				else if (input_email.getText().toString().equals("")) {
					Toast.makeText(context,
							context.getString(R.string.registerError1),
							Toast.LENGTH_SHORT).show();
				}

				else if (input_createPassword.getText().toString().length() < 4
						|| input_createPassword.getText().toString().length() > 16) {
					Toast.makeText(context,
							context.getString(R.string.registerError2),
							Toast.LENGTH_SHORT).show();

				} else if (!input_createPassword.getText().toString()
						.equals(input_confirmPassword.getText().toString())) {
					Toast.makeText(context,
							context.getString(R.string.registerError3),
							Toast.LENGTH_SHORT).show();
				}

				else {
					dialog.show();
					new Thread() {
						public void run() {
							// The network call runs off the UI thread, and the handler receives
							// only success or failure.
							boolean registerSuccess = ApiCaller.register(
									input_email.getText().toString(), "",
									input_createPassword.getText().toString());

							if (registerSuccess)
								handler.sendEmptyMessage(REGISTER_SUCCESS);
							else
								handler.sendEmptyMessage(REGISTER_FAIL);
						}
					}.start();
				}
			}
		});

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Command c = new BackCommand(RegisterView.this);
				c.execute();
			}
		});
	}

	@Override
	public void refresh() {
		// 设置背景图片
		this.setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
		
	}
	
	@Override
	public void leave() {
		// Hides the soft keyboard when this screen is left.
		context.hideSoftKey(this);
	}
}
