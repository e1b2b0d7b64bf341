/*
 * Lets the user choose which linked Weibo accounts get shared to, by toggling the sinaInShared and
 * tencentInShared flags in the app state. Rows for accounts that aren't linked are disabled, given
 * the high-item background and get no click listener. Linked rows show a check image that mirrors
 * their flag, and a click flips the flag, updates the image and persists the state at once. The
 * back button returns to the previous view.
 */
package com.selsario.cloudnote.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.view.base.BaseView;

public class ShareSettingView extends BaseView {

    public ShareSettingView(ActivityController context) {
        super(context);
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.setting_share, null),
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

        initialize();
        initButtons();
    }

    private void initialize() {
        View container_sinaWeibo = findViewById(R.id.container_sinaWeibo);
        // The row is enabled only when a Sina account name is stored.
        container_sinaWeibo.setEnabled(CloudNoteApp.getInstance().appState.sinaWeibo != null);

        if (CloudNoteApp.getInstance().appState.sinaWeibo == null) {
            // An unlinked row keeps its check image unchanged and gets no listener, so it cannot
            // be toggled.
            container_sinaWeibo.setBackgroundResource(R.drawable.notebook_item_high);
        }
        else {
            final ImageView iv_selected = (ImageView) container_sinaWeibo.findViewById(R.id.iv_selected);
            // The check is made INVISIBLE rather than GONE, so the row keeps its layout when the
            // check is hidden.
            iv_selected.setVisibility(CloudNoteApp.getInstance().appState.sinaInShared ? View.VISIBLE : View.INVISIBLE);

            container_sinaWeibo.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // Each click flips the flag and saves it immediately, so no separate save step
                    // is needed when leaving the screen.
                    CloudNoteApp.getInstance().appState.sinaInShared = !CloudNoteApp.getInstance().appState.sinaInShared;
                    iv_selected.setVisibility(CloudNoteApp.getInstance().appState.sinaInShared ? View.VISIBLE : View.INVISIBLE);

                    CloudNoteApp.getInstance().persistSave();
                }
            });
        }

        View container_tencentWeibo = findViewById(R.id.container_tencentWeibo);
        // Same pattern as the Sina row, driven by tencentWeibo and tencentInShared.
        container_tencentWeibo.setEnabled(CloudNoteApp.getInstance().appState.tencentWeibo != null);

        if (CloudNoteApp.getInstance().appState.tencentWeibo == null) {
            container_tencentWeibo.setBackgroundResource(R.drawable.notebook_item_high);
        }
        else {
            final ImageView iv_selected = (ImageView) container_tencentWeibo.findViewById(R.id.iv_selected);
            iv_selected.setVisibility(CloudNoteApp.getInstance().appState.tencentInShared ? View.VISIBLE : View.INVISIBLE);

            container_tencentWeibo.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    CloudNoteApp.getInstance().appState.tencentInShared = !CloudNoteApp.getInstance().appState.tencentInShared;
                    iv_selected.setVisibility(CloudNoteApp.getInstance().appState.tencentInShared ? View.VISIBLE : View.INVISIBLE);

                    CloudNoteApp.getInstance().persistSave();
                }
            });
        }
    }

    private void initButtons() {
        Button btn_back = (Button) findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Returns to the screen that opened this one, which is SettingView when reached
                // from its share row.
                context.movePrevious();
            }
        });
    }

}
