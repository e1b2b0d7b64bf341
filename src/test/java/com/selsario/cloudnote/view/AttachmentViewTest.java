/*
 * Tests the attachment screen opened from the note editor: a note with three resources (a picture,
 * a PDF and a file of unknown type) is listed, each entry is opened, one is deleted, and the
 * result goes back into the editor. The NoteHost static helpers create the notebook, note and
 * resources and drive the editor; @After calls close after every test. Robolectric is set to fail
 * activity starts that nothing resolves, so an unopenable file shows an error toast instead of
 * starting anything.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.AttachmentActivity;
import com.selsario.cloudnote.activity.ImageBrowseActivity;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentViewTest {

	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();

	@After
	public void leave() {
		close();
	}

	/**
	 * Writes a zero-filled file of the given size under the resource path and returns its path.
	 */
	private String file(String name, int size) throws Exception {
		String path = app.resourcePath + name;
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[size]);
		}
		return path;
	}

	/**
	 * Clicks the row at this position and then idles 300 ms so that the posted work, such as a
	 * started activity or a toast, has run.
	 */
	private void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
		idle(300);
	}

	@Test
	public void theEditorsAttachmentItemListsOpensAndDeletesTheNotesFiles() throws Exception {
		int nb = notebook();
		int id = note(nb, "附", "");
		String pic = AppHost.picture(app.resourcePath + "照片.jpg", 100, 60);
		String pdf = file("报告.pdf", 3000);
		// The third file gets the wildcard type, so no viewer can be found for it.
		int[] res = { resource(id, pic, "image/jpeg"), resource(id, pdf, "application/pdf"), resource(id, file("数据.xyz", 10), "*/*") };
		Note note = core.getNote(id);
		// Each resource appears in the note as an img tag whose locsrcid is the resource's local
		// id.
		note.content = "<p><span>附件</span></p><p><img locsrcid=\"" + res[0] + "\"/><img locsrcid=\"" + res[1] + "\"/><img locsrcid=\"" + res[2] + "\"/></p>";
		core.modifyNote(note);
		// From here on, starting an activity that nothing resolves fails instead of being recorded
		// as started.
		shadowOf(app).checkActivities(true);

		NewNoteActivity a = open(nb, id);
		View root = a.getWindow().getDecorView();
		// The cursor must be in the text before the attachment menu item acts.
		touchCp(1, 0);
		menu(root, R.string.attachment);
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// The editor starts the attachment screen for a result; follow builds that activity from
		// the recorded intent.
		AttachmentActivity att = (AttachmentActivity) AppHost.follow(request);
		shadowOf(att).clearNextStartedActivities();
		ListView list = (ListView) att.findViewById(R.id.lv_attachment);
		// Sizes under 1 KB show in bytes and larger ones in KB with one decimal: 3000 / 1024 =
		// 2.93, shown as 2.9KB.
		assertEquals("[照片.jpg|" + new File(pic).length() + "B|][报告.pdf|2.9KB|][数据.xyz|10B|]", AppHost.rows(list));
		// The 100-pixel-wide picture is shown in the list as a thumbnail 50 pixels wide.
		assertEquals(50, ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.iv_attachment_image)).getDrawable()).getBitmap().getWidth());

		// The wildcard file resolves to no viewer, so nothing starts and the error toast is shown.
		tap(list, 2);
		assertNull(shadowOf(att).getNextStartedActivity());
		assertEquals(app.getString(R.string.openAttachmentError), ShadowToast.getTextOfLatestToast());
		// Registers a PDF viewer with the package manager so that opening the PDF resolves.
		ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
		IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
		pdfs.addCategory(Intent.CATEGORY_DEFAULT);
		pdfs.addDataType("application/pdf");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdfs);
		// The picture opens in the app's own browser, with the file path passed as an extra.
		tap(list, 0);
		Intent browse = shadowOf(att).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(pic, browse.getStringExtra("image_path"));
		// The PDF is sent as an ACTION_VIEW intent carrying its type and file path, and a toast
		// announces it.
		tap(list, 1);
		Intent view = shadowOf(att).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		assertEquals(pdf, view.getData().getPath());
		assertEquals(app.getString(R.string.openAttachment), ShadowToast.getTextOfLatestToast());

		// Deleting through the long-press menu removes the row and the resource record at once.
		AppHost.longPress(list, "数据.xyz");
		AppHost.pick(app.getString(R.string.delete));
		assertEquals(2, list.getAdapter().getCount());
		assertNull(core.getResource(res[2]));
		click(att.getWindow().getDecorView(), R.id.btn_back);
		assertTrue(att.isFinishing());
		// Back returns result code 1 with the list of deleted file paths under "delete".
		assertEquals(1, shadowOf(att).getResultCode());
		assertEquals("[" + app.resourcePath + "数据.xyz]", shadowOf(att).getResultIntent().getStringArrayListExtra("delete").toString());

		// Hands the attachment screen's result to the editor, which removes the deleted file's
		// image from the text.
		shadowOf(a).receiveResult(request, shadowOf(att).getResultCode(), shadowOf(att).getResultIntent());
		String shown = text();
		// The remaining PDF is shown in the editor by its type icon.
		assertTrue(shown, shown.endsWith("[image/note_icon_pdf.png]"));
		click(root, R.id.btn_undo);
		// Undo does not bring the deleted attachment back.
		assertEquals(shown, text());
		assertFalse(new File(app.resourcePath + "数据.xyz").exists());
		back(a);
		// Once the editor is left, the saved content no longer refers to the deleted resource id.
		assertFalse(core.getNote(id).content.contains("\"" + res[2] + "\""));
	}
}
