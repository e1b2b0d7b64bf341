/*
 * Settings screen that shows the signed-in account's email or a not-logged-in label, the auto-sync
 * state and the linked Sina and Tencent Weibo names, and wires each row to a command or another
 * view. initialize only reads state and sets text and visibility, so load and refresh call it
 * again after any change. initButtons attaches the listeners once, from the constructor. Tencent
 * linking takes two steps: the command kept in tencentAuthCommand starts the authorization, and
 * onActivityResult passes the returned verifier back to that same command instance.
 */
package com.selsario.cloudnote.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalio.Public.ExchangeConstants;
import com.solsalio.View.ExchangeViewManager;
import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.FeedbackActivity;
import com.selsario.cloudnote.command.BackCommand;
import com.selsario.cloudnote.command.Command;
import com.selsario.cloudnote.command.GotoLoginCommand;
import com.selsario.cloudnote.command.GotoRegisterCommand;
import com.selsario.cloudnote.command.GotoSinaLoginCommand;
import com.selsario.cloudnote.command.LogOutCommand;
import com.selsario.cloudnote.command.RefreshCommand;
import com.selsario.cloudnote.command.SyncCommand;
import com.selsario.cloudnote.command.TencentAuthorizationCommand;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Member;
import com.selsario.cloudnote.view.base.BaseView;

public class SettingView extends BaseView {

    /**
     * Kept as a field so onActivityResult can reach the command that started the authorization; it
     * is set only in the Tencent row handler.
     */
    private TencentAuthorizationCommand tencentAuthCommand;

    public SettingView(ActivityController context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.setting, null),
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

        initialize();
        initButtons();
    }

    private void initialize() {
        Member mem;

        // A current user id of -1 counts as signed out, both here and in the row handlers below.
        if (LogicCore.getInstance().getCurrentUserId() != -1) {
            mem = LogicCore.getInstance().getMember(LogicCore.getInstance().getCurrentUserId());
            TextView tv_account = (TextView) findViewById(R.id.tv_account);

            tv_account.setText(mem.email);

            // Exactly one of the login and logout rows is visible, depending on whether a user is
            // signed in.
            findViewById(R.id.container_login).setVisibility(View.GONE);
            findViewById(R.id.container_logout).setVisibility(View.VISIBLE);
        }
        else {
            TextView tv_account = (TextView) findViewById(R.id.tv_account);

            tv_account.setText(R.string.nologin);

            findViewById(R.id.container_logout).setVisibility(View.GONE);
            findViewById(R.id.container_login).setVisibility(View.VISIBLE);
        }

        TextView tv_autoSyncState = (TextView) findViewById(R.id.tv_autoSyncState);
        // Shows the on or off string for the stored auto-sync flag; the sync-setting row flips
        // this flag.
        tv_autoSyncState.setText(LogicCore.getInstance().getAutoSyncState() ? R.string.on : R.string.off);

        View container_sinaWeibo = findViewById(R.id.container_sinaWeibo);
        // The same tv_account id appears in each Weibo row and at the top of the screen, so the
        // lookup is made inside the row's container to get that row's label.
        TextView tv_account_sina = (TextView) container_sinaWeibo.findViewById(R.id.tv_account);
        // Shows the stored Weibo account name, or the not-logged-in string when none is linked.
        tv_account_sina.setText(CloudNoteApp.getInstance().appState.sinaWeibo != null
                ? CloudNoteApp.getInstance().appState.sinaWeibo : context.getString(R.string.nologin));


        View container_tencentWeibo = findViewById(R.id.container_tencentWeibo);
        TextView tv_account_tencent = (TextView) container_tencentWeibo.findViewById(R.id.tv_account);
        tv_account_tencent.setText(CloudNoteApp.getInstance().appState.tencentWeibo != null
                ? CloudNoteApp.getInstance().appState.tencentWeibo : context.getString(R.string.nologin));
    }

    private void initButtons() {

        Button btn_synchronize = (Button) findViewById(R.id.btn_synchronize);
        btn_synchronize.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                Command syncCommand = new SyncCommand(SettingView.this);
                syncCommand.execute();
            }
        });

        View container_login = findViewById(R.id.container_login);
        container_login.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Command loginCommand = new GotoLoginCommand(SettingView.this);
                loginCommand.execute();
            }
        });


        View container_logout = findViewById(R.id.container_logout);
        container_logout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Logout is given a RefreshCommand for this view; this view's refresh reapplies
                // the background and re-runs initialize to redraw the account rows.
                Command logoutCommand = new LogOutCommand(SettingView.this, new RefreshCommand(SettingView.this));
                logoutCommand.execute();
            }
        });

        View container_register = findViewById(R.id.container_register);
        container_register.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Command registerCommand = new GotoRegisterCommand(SettingView.this);
                registerCommand.execute();
            }
        });

        View container_changeBackground = findViewById(R.id.container_changeBackground);
        container_changeBackground.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                context.moveNext(new SettingBackgroundView(context), true, true);
            }
        });

        View container_setPassword = findViewById(R.id.container_setPassword);
        container_setPassword.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Changing the lock password requires a signed-in user; otherwise only a toast is
                // shown.
                if (LogicCore.getInstance().getCurrentUserId() == -1) {
                    Toast.makeText(context, R.string.syncError1, Toast.LENGTH_LONG).show();
                }
                else {
                    context.moveNext(new LockSettingView(context), true, true);
                }
            }
        });

        View container_feedback = findViewById(R.id.container_feedback);
        container_feedback.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                context.startActivity(intent, true);
            }
        });

        View container_about = findViewById(R.id.container_about);
        container_about.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                context.moveNext(new AboutView(context), true, true);
            }
        });

        View container_moreSoftware = findViewById(R.id.container_moreSoftware);
        container_moreSoftware.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ExchangeViewManager exchangeViewManager = new ExchangeViewManager();
                ExchangeConstants.DEBUG_MODE = true;
                exchangeViewManager.addView(context, null, 7, new String[0]);
            }
        });

        Button btn_back = (Button) findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Command backCommand = new BackCommand(SettingView.this);
                backCommand.execute();
            }
        });

        View container_sinaWeibo = findViewById(R.id.container_sinaWeibo);
        container_sinaWeibo.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Linking a Weibo account requires a signed-in user, so the handler returns early
                // with a toast.
                if (LogicCore.getInstance().getCurrentUserId() == -1) {
                    Toast.makeText(context, R.string.needLogin, Toast.LENGTH_LONG).show();
                    return;
                }

                // The row acts as a toggle: if an account is already linked, a confirmation dialog
                // offers to unlink it; otherwise the login flow starts.
                if (CloudNoteApp.getInstance().appState.sinaWeibo != null) {
                    new AlertDialog.Builder(context).setTitle(R.string.prompt)
                            .setMessage(R.string.logoutSinaWeibo)
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the name and persists the state before load()
                                    // redraws, so the row shows the not-logged-in label right
                                    // away.
                                    CloudNoteApp.getInstance().appState.sinaWeibo = null;
                                    CloudNoteApp.getInstance().persistSave();

                                    load();
                                }
                            }).show();
                }
                else {
                    Command sinaLoginCommand = new GotoSinaLoginCommand(SettingView.this);
                    sinaLoginCommand.execute();
                }
            }
        });

        View container_tencentWeibo = findViewById(R.id.container_tencentWeibo);
        container_tencentWeibo.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (LogicCore.getInstance().getCurrentUserId() == -1) {
                    Toast.makeText(context, R.string.needLogin, Toast.LENGTH_LONG).show();
                    return;
                }

                if (CloudNoteApp.getInstance().appState.tencentWeibo != null) {
                    new AlertDialog.Builder(context).setTitle(R.string.prompt)
                            .setMessage(R.string.logoutTencentWeibo)
                            .setCancelable(false)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    CloudNoteApp.getInstance().appState.tencentWeibo = null;
                                    CloudNoteApp.getInstance().persistSave();

                                    load();

                                }
                            }).show();
                }
                else {
                    // A new command is created and stored on each link attempt, so the verifier in
                    // onActivityResult goes to the latest attempt.
                    tencentAuthCommand = new TencentAuthorizationCommand(SettingView.this, new RefreshCommand(SettingView.this));
                    tencentAuthCommand.execute();
                }
            }
        });

        View container_shareAll = findViewById(R.id.container_shareAll);
        container_shareAll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                context.moveNext(new ShareSettingView(context), true, true);
            }
        });

        View container_syncSetting = findViewById(R.id.container_syncSetting);
        container_syncSetting.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Flips the stored auto-sync flag, then load() redraws the on/off label from the
                // new value.
                LogicCore.getInstance().updateAutoSyncState(!LogicCore.getInstance().getAutoSyncState());
                load();
            }
        });
    }

    @Override
    public void load() {
        // Reloads the account, sync and Weibo labels without reapplying the background, unlike
        // refresh.
        initialize();
    }

    @Override
    public void refresh() {
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);
        initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 12: result of the Tencent authorization activity
        if (requestCode == 12) {
            // The verifier is read only when both the request code and the result code are 12; it
            // completes the authorization through the command stored at the Tencent row.
            if (resultCode == 12) {
                String verifier = data.getExtras().getString("verifier");

                tencentAuthCommand.achieveVerifier(verifier);
            }
        }
    }
}
