package com.selsario.cloudnote.command;

import android.content.Intent;
import android.provider.MediaStore;

import com.selsario.cloudnote.view.base.BaseView;

/**
 * 选择图片命令类: picks an image of the gallery.
 */
public class SelectPictureCommand extends Command {

	public SelectPictureCommand(BaseView view) {
		super(view);
	}

	@Override
	public void execute() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// A MediaStore Uri comes back, so the view can read the file path from its DATA column.
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The picked image comes back as an activity result with request code 20.
		view.getActivityContext().startActivityForResult(intent, 20);
	}

}
