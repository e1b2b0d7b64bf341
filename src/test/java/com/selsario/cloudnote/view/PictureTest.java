/*
 * Robolectric tests of pictures and attachments inside notes, run with native graphics so bitmaps
 * are really decoded, measured and drawn. Each test creates a notebook and opens the editor or
 * note list through the NoteHost helpers. It feeds camera or gallery results through AppHost, then
 * checks the editor text, that the picture file lies under app.resourcePath, and that LogicCore
 * ties its Resource to the saved note. Gallery.install runs before each test and close() after it.
 * One test zooms and drags the picture viewer with hand-built MotionEvents whose times come from
 * the shared time counter.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.ImageBrowseActivity;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.NoteListActivity;
import com.selsario.cloudnote.component.TouchImageView;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.editor.Editor;
import com.selsario.cloudnote.editor.style.PaintFactory;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.BitmapUtils;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

	private final CloudNoteApp app = CloudNoteApp.getInstance();
	private final LogicCore core = LogicCore.getInstance();

	@Before
	public void mediaStore() {
		AppHost.Gallery.install();
	}

	@After
	public void leave() {
		close();
	}

	/** The picture the editor shows first, as its path. */
	private static String picture() {
		// The editor text shows a picture as its path in brackets (as the camera test asserts), so
		// the path is the text between the first '[' and the first ']'; with no brackets,
		// substring(0, -1) throws.
		String t = text();
		return t.substring(t.indexOf('[') + 1, t.indexOf(']'));
	}

	@Test
	public void cameraPictureGoesToTheCaretAndStaysWithTheNote() throws Exception {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		View root = a.getWindow().getDecorView();
		type("看");
		menu(root, R.string.new_camera);
		// peek, unlike get in the other tests, leaves the capture intent in the queue.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).peekNextStartedActivityForResult().intent.getAction());
		String path = AppHost.shoot(a);
		assertTrue(path.startsWith(app.resourcePath));
		// The picture lands right after the typed 看, where the caret was.
		assertEquals("看[" + path + "]", text());

		click(root, R.id.btn_save);
		Note note = core.getNotes(nb).get(0);
		Resource res = core.getResourceByResPath(path);
		assertEquals(note.id, res.noteId);
		// After saving, the resource belongs to the note and the note's HTML refers to it by its
		// id in locsrcid.
		assertTrue(note.content.contains("locsrcid=\"" + res.id + "\""));
	}

	@Test
	public void galleryPictureIsCopiedIntoTheNote() throws Exception {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		menu(a.getWindow().getDecorView(), R.string.photo);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The 40×30 source sits in the cache directory, outside resourcePath, so the editor must
		// copy it; the copy's path starts with resourcePath and keeps the width of 40.
		String original = AppHost.picture(new File(app.getCacheDir(), "gallery.jpg").getPath(), 40, 30);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, AppHost.picked(original));

		String copy = picture();
		assertTrue(copy.startsWith(app.resourcePath));
		assertEquals(40, BitmapUtils.getImageWH(copy)[0]);
		assertEquals(core.getNotes(nb).get(0).id, core.getResourceByResPath(copy).noteId);
	}

	@Test
	public void cancelledCameraAndGalleryLeaveTheNoteAsItWas() {
		int nb = notebook();
		NewNoteActivity a = open(nb, -1);
		View root = a.getWindow().getDecorView();
		menu(root, R.string.new_camera);
		// Both results are cancelled with null data, so neither text nor a resource may be added;
		// get(0) also requires that the notebook holds a note by then.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		menu(root, R.string.photo);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("", text());
		assertEquals(0, core.getResources(core.getNotes(nb).get(0).id).size());
	}

	@Test
	public void newNoteFromACameraPictureOpensWithThePicture() throws Exception {
		int nb = notebook();
		NoteListActivity list = list(nb);
		list.findViewById(R.id.btn_newNote).performLongClick();
		idle(0);
		AppHost.pick("拍照");
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// Drains the remaining started activities; after the cancel, any of them may only be
		// another capture intent, meaning no editor was opened.
		for (Intent i; (i = shadowOf(list).getNextStartedActivity()) != null;)
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		list.findViewById(R.id.btn_newNote).performLongClick();
		idle(0);
		AppHost.pick("拍照");
		String path = AppHost.shoot(list);
		NewNoteActivity a = (NewNoteActivity) AppHost.follow(shadowOf(list).getNextStartedActivity());
		idle(2100);
		// The new note's text is the bracketed path alone, with nothing before it.
		assertEquals("[" + path + "]", text());

		// Leaving with back saves the note, and its stored content then refers to the picture's
		// resource.
		back(a);
		Note note = core.getNotes(nb).get(0);
		assertTrue(note.content.contains("locsrcid=\"" + core.getResourceByResPath(path).id + "\""));
	}

	@Test
	public void aTapOnAPictureWhileReadingShowsItFittedToZoomAndDrag() throws Exception {
		int nb = notebook();
		int id = note(nb, "图", "");
		// A 400×200 picture fitted to a view of width W is W/2 high and centred vertically; for W
		// = 480 it is drawn 480×240, centred at half the view height.
		String path = AppHost.picture(app.resourcePath + "wide.jpg", 400, 200);
		Note note = core.getNote(id);
		note.content = "<p><img locsrcid=\"" + resource(id, path, "image/jpeg") + "\"/></p>";
		core.modifyNote(note);
		NewNoteActivity a = open(nb, id);
		touchCp(1, 0);
		ImageBrowseActivity b = (ImageBrowseActivity) AppHost.follow(shadowOf(a).getNextStartedActivity());
		idle(300);

		TouchImageView v = (TouchImageView) b.findViewById(R.id.is_notePic);
		RectF shown = shown(v);
		assertEquals(v.getWidth(), shown.width(), 1);
		assertEquals(v.getWidth() / 2f, shown.height(), 1);
		assertEquals(v.getHeight() / 2f, shown.centerY(), 1);
		float cx = v.getWidth() / 2f;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - 50));
		// The pointer index 1 is packed into the action's upper bits, marking the second finger
		// going down; the two fingers start 100 px apart and spread to 400 px.
		v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cx + 50));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 100, cx + 100));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 200, cx + 200));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 200, cx + 200));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - 200));
		// After the pinch, the picture is expected at twice the view width.
		assertEquals(2 * v.getWidth(), shown(v).width(), 1);
		float left = shown(v).left;
		v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx + 30));
		v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx + 30));
		// A one-finger drag of 30 px shifts the picture's left edge by the same 30 px.
		assertEquals(left + 30, shown(v).left, 1);

		click(b.getWindow().getDecorView(), R.id.btn_complete);
		assertTrue(b.isFinishing());
	}

	private static RectF shown(TouchImageView v) {
		// The drawable's own bounds mapped through the image matrix give the rectangle actually
		// shown, from which the sizes and centre above are read.
		RectF r = new RectF(v.getDrawable().getBounds());
		v.getImageMatrix().mapRect(r);
		return r;
	}

	/**
	 * Shared by every event of every test; each event is stamped 20 ms after the previous one, so
	 * event times only increase while downTime stays 0.
	 */
	private static long time;

	/** A touch event with one finger per x, all at y 100. */
	private static MotionEvent event(int action, float... xs) {
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			// Each finger's pointer id is its index, so a finger keeps its id across events as
			// long as the x values are passed in the same order.
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xs[i];
			pc[i].y = 100;
		}
		// Pressure and size are 1; meta state, buttons, device, edge flags, source and flags are
		// all 0.
		return MotionEvent.obtain(0, time += 20, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void anAttachmentWithoutANameShowsItsDownloadProgress() throws Exception {
		int nb = notebook();
		int id = note(nb, "附件", "");
		// Known to the server only (status 7): its icon is the download icon
		core.createResource(new Resource(-1, 5, id, -1, 1L, 1L, app.resourcePath + "a.pdf", "", "application/pdf", 7, 10L));
		int res = core.getResourceByResPath(app.resourcePath + "a.pdf").id;
		Note note = core.getNote(id);
		note.content = "<p><img locsrcid=\"" + res + "\"/></p>";
		core.modifyNote(note);
		open(nb, id);
		Editor.getInstance().refreshDownloadProgress(res, 0.5f);
		// Draws the page, with download progress 0.5 set on the attachment, into an offscreen
		// 400×400 bitmap; the test needs only that this does not throw.
		Editor.getInstance().getPage().draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)), null);
		// The label's size for a height band that no text size meets
		Thread label = new Thread(() -> PaintFactory.getPaintByLineHeight(30.5f, 30.5f));
		// The bounded join makes a call that never returns fail the assertion after 10 s instead
		// of blocking the run, and the daemon flag lets the JVM exit with that thread still
		// running.
		label.setDaemon(true);
		label.start();
		label.join(10000);
		assertFalse(label.isAlive());
	}
}
