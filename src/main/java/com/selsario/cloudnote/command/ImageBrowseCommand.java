/*
 * Opens ImageBrowseActivity on a local image file with the path passed as an extra, and does
 * nothing if the file does not exist.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.activity.ImageBrowseActivity;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;

/**
 * 图片浏览命令类
 */
public class ImageBrowseCommand extends Command {

	private ActivityController context;

	private String imagePath;

	public ImageBrowseCommand(BaseView view, String imagePath) {
		super(view);
		// The host activity is captured here, at construction.
		this.context = view.getActivityContext();
		this.imagePath = imagePath;
	}

	/**
	 * For callers without a BaseView: view stays null, and execute still works because it uses
	 * only the stored activity.
	 */
	public ImageBrowseCommand(ActivityController context, String imagePath) {
		super(null);
		this.context = context;
		this.imagePath = imagePath;
	}

	@Override
	public void execute() {
		File image = new File(imagePath);
		if (image.exists()) {
			Intent intent = new Intent(context, ImageBrowseActivity.class);
			Bundle bunlde = new Bundle();
			bunlde.putString(ImageBrowseActivity.KEY_IMAGE_PATH, imagePath);
			intent.putExtras(bunlde);
			context.startActivity(intent);
		}
	}
}
