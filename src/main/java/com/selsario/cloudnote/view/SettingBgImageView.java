/*
 * Shows a preview of a downloaded background image. When the complete button is pressed, it stores
 * the image path in the app state, refreshes the app background and replaces the view stack with a
 * new SettingView.
 */
package com.selsario.cloudnote.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.view.base.BaseView;

public class SettingBgImageView extends BaseView {
    private String imagePath;

    public SettingBgImageView(ActivityController context, String path) {
        super(context);
        this.context = context;
        imagePath = path;
        addView(LayoutInflater.from(context).inflate(R.layout.setting_bg_image, null),
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

        initialize();
        initButtons();
    }

    private void initialize() {

        // Delayed so the image view has been laid out and has its size.
        postDelayed(new Runnable() {

            public void run() {
                final ImageView iv_image = (ImageView) findViewById(R.id.iv_image);

                // The bitmap is decoded to fit the view's measured width and height, which are
                // only known after layout.
                Bitmap bm = BitmapUtils.loadPreviewBitmap(imagePath, iv_image.getWidth(), iv_image.getHeight());
                iv_image.setImageBitmap(bm);
            }
        }, 500);


    }

    private void initButtons() {
        Button btn_complete = (Button) findViewById(R.id.btn_complete);

        btn_complete.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // The chosen path is stored before refreshBackground runs, and SettingView reads
                // CloudNoteApp's backgroundImage in its constructor, so the new view is created
                // last.
                CloudNoteApp.getInstance().appState.backgroundImagePath = imagePath;
                CloudNoteApp.getInstance().refreshBackground();
                context.clearStack();

                context.moveNext(new SettingView(context), false, false);
            }
        });
    }

}
