/*
 * Opens the attachment screen with a list of resources and a boolean mode flag, both passed
 * unchanged in the intent extras.
 */
package com.selsario.cloudnote.command;

import android.content.Intent;
import android.os.Bundle;

import com.selsario.cloudnote.activity.AttachmentActivity;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.view.base.BaseView;

import java.util.ArrayList;

public class ViewAttachmentCommand extends Command {
	
	private ArrayList<Resource> resources;
	/**
	 * Only forwarded under KEY_MODE; nothing in this class reads it.
	 */
	private boolean mode;

	public ViewAttachmentCommand(BaseView view, ArrayList<Resource> resources, boolean mode) {
		super(view);
		this.resources = resources;
		this.mode = mode;
	}

	@Override
	public void execute() {
		Intent intent = new Intent(view.getActivityContext(), AttachmentActivity.class);
		Bundle data = new Bundle();
		// The list is stored as a Serializable, so the activity has to read KEY_RESOURCE with a
		// Serializable lookup and a cast.
		data.putSerializable(AttachmentActivity.KEY_RESOURCE, resources);
		data.putBoolean(AttachmentActivity.KEY_MODE, mode);
		intent.putExtras(data);
		view.getActivityContext().startActivity(intent, true);
	}

}
