package com.selsario.cloudnote.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.model.Resource;

import java.io.File;
import java.util.ArrayList;

public class EmailTools {

	/**
	 * Hands a note to a mail app: the title as subject, the plain text of the HTML content as
	 * body, and the files of its downloaded resources as attachments.
	 */
	public static void sendEmail(String title, String content, ArrayList<Resource> resources) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (Resource res : resources) {
			// A resource not downloaded yet has no file to attach.
			if (res.path != null && new File(res.path).exists()) {
				uris.add(Uri.fromFile(new File(res.path)));
			}
		}
		Intent intent = new Intent(uris.isEmpty() ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, HTMLUtil.parse(content));
		if (!uris.isEmpty()) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			CloudNoteApp.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CloudNoteApp.getInstance().showToast(
					CloudNoteApp.getInstance().getString(R.string.sendEmailError));
		}
	}
}
