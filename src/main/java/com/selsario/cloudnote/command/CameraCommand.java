package com.selsario.cloudnote.command;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;

/**
 * 拍照命令类: the camera app writes the picture to filePath.
 */
public class CameraCommand extends Command {

	private String filePath;

	public CameraCommand(BaseView view, String filePath) {
		super(view);
		this.filePath = filePath;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		// The view reads the picture at getFilePath() on request code 21.
		view.getActivityContext().startActivityForResult(intent, 21);
	}

	public String getFilePath() {
		return filePath;
	}
}
