/*
 * Tests the file picker, FileManagerActivity, against a storage card that each test fills with
 * empty files and folders before the picker starts. Setup mounts the card, takes its path from the
 * app and binds SyncService; teardown recycles any open editor and destroys every service bound
 * since the last teardown. The helpers start the picker and wait for its scan by polling the
 * progress dialog. They read counts and rows through view ids and tap rows by their shown name.
 * Two tests open the picker from the editor's file menu item and pass its result back through
 * receiveResult, so the note's stored resources and document can be checked.
 */
package com.selsario.cloudnote.activity;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Resource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The file picker on a storage card that the test fills, mounted as Android reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
	private File sd;

	@Before
	public void mountStorage() {
		// The state is set before updatePath runs, and sd is then built from the sdcardPath that
		// updatePath leaves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CloudNoteApp app = CloudNoteApp.getInstance();
		app.updatePath();
		sd = new File(app.sdcardPath);
		// open() binds a service of its own; both are destroyed together by close() in teardown.
		AppHost.bindSyncService();
	}

	@After
	public void leaveEditor() {
		// close() recycles the editor only when one exists, so tests that never open it can share
		// this teardown.
		close();
	}

	/**
	 * A path ending in "/" becomes a folder and any other path an empty file; parent folders are
	 * made first, so "docs/sub/g.pdf" creates docs/sub and then g.pdf.
	 */
	private void fill(String... paths) throws IOException {
		for (String path : paths) {
			File file = new File(sd, path);
			file.getParentFile().mkdirs();
			if (path.endsWith("/")) {
				file.mkdirs();
			} else {
				file.createNewFile();
			}
		}
	}

	private void fillKinds() throws IOException {
		fill("music/a.mp3", "music/b.MP3", "movies/c.mp4", "DCIM/d.jpg", "DCIM/e.png", "docs/f.txt",
				"docs/sub/g.pdf", "h.zip", "i.bin", ".hidden/j.mp3", ".k.jpg");
	}

	/** Starts the picker with SelectFileCommand's intent and lets its first load run. */
	private FileManagerActivity start() {
		return start(new Intent(CloudNoteApp.getInstance(), FileManagerActivity.class));
	}

	private FileManagerActivity start(Intent intent) {
		FileManagerActivity activity = Robolectric.buildActivity(FileManagerActivity.class, intent).setup().get();
		// The 200 ms of main-looper time let the picker's first load run before the activity is
		// returned.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return activity;
	}

	/** Waits for the scan under its new progress dialog to end (it may have ended already). */
	private Dialog awaitScan(Dialog before) throws InterruptedException {
		// The newest dialog must be a ProgressDialog other than the one passed in, which proves a
		// new scan began; up to 500 rounds of 10 ms, about 5 s, wait for it to close.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog != before);
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			// Each idle runs whatever the scan has posted to the main looper, which is where the
			// dialog gets dismissed.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		return dialog;
	}

	private static String count(Activity activity, int container) {
		return shown(activity.findViewById(container), R.id.tv_count);
	}

	private static String shown(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list) {
		// populateItems makes the ListView build its rows from the adapter, so the child count and
		// row texts match the adapter's items.
		shadowOf(list).populateItems();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(shown(list.getChildAt(i), R.id.tv_fileName));
		}
		return names;
	}

	private static void tap(ListView list, String name) {
		int i = names(list).indexOf(name);
		// The child index is used as both position and id, which matches the adapter position
		// because populateItems lays rows out from the first item.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	private static View storageTab(FileManagerActivity activity) {
		TabHost tabs = (TabHost) activity.findViewById(R.id.tab_host);
		// Child 1 is the second tab, the card's; clicking its indicator shows the tabwidget_sd
		// content.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		return activity.findViewById(R.id.tabwidget_sd);
	}

	/** Picks the editor's menu item file; the intent it started for result 15. */
	private static Intent pickFromEditor(NewNoteActivity editor) {
		// The menu item makes the editor start the picker for a result; the started intent is
		// returned so the test can launch the picker the way Android would.
		menu(editor.getWindow().getDecorView(), R.string.file);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(15, started.requestCode);
		assertEquals(FileManagerActivity.class.getName(), started.intent.getComponent().getClassName());
		return started.intent;
	}

	/** The note the editor made. */
	private static int noteId() {
		// Only one note exists in the default notebook, the one the editor saved after typing, so
		// it is taken as item 0.
		return LogicCore.getInstance().getNotes(LogicCore.getInstance().getDefaultNoteBook(-1).id).get(0).id;
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void categoriesCountTheScannedFilesAndOpenTheirLists() throws Exception {
		fillKinds();
		FileManagerActivity activity = start();
		Dialog scan = awaitScan(null);
		// Counts follow the container order: music 2 (a.mp3 and b.MP3, while .hidden/j.mp3 is left
		// out), video 1, photo 2 (d.jpg and e.png, while .k.jpg is left out), document 2 (f.txt
		// and sub/g.pdf), archive 1 (h.zip) and other 1 (i.bin).
		String[] counts = {"2", "1", "2", "2", "1", "1"};
		int[] containers = {R.id.container_music, R.id.container_video, R.id.container_photo,
				R.id.container_document, R.id.container_rar, R.id.container_other};
		for (int i = 0; i < counts.length; i++) {
			assertEquals(counts[i], count(activity, containers[i]));
		}

		// the options menu's refresh scans again
		fill("DCIM/new.gif");
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// Passing the first dialog makes awaitScan fail unless refresh shows a new one, and photo
		// then counts new.gif as a third picture.
		scan = awaitScan(scan);
		assertEquals("3", count(activity, R.id.container_photo));

		// a category opens the list of its files; up goes back to the categories
		activity.findViewById(R.id.container_photo).performClick();
		View files = activity.findViewById(R.id.tabwidget_classify);
		assertEquals("浏览分类/图片", shown(files, R.id.tv_hierarchy));
		assertEquals(Arrays.asList("d.jpg", "e.png", "new.gif"), names((ListView) files.findViewById(R.id.lv_files)));
		files.findViewById(R.id.btn_parent).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.container_photo).getVisibility());

		// a fresh picker finds the saved scan and does not scan again
		FileManagerActivity again = start();
		// No newer dialog appears, so the second picker took its counts from the stored scan
		// without scanning.
		assertEquals(scan, ShadowDialog.getLatestDialog());
		assertEquals("3", count(again, R.id.container_photo));
	}

	@Test
	public void storageListsFoldersFirstAndWalksTheTree() throws Exception {
		fillKinds();
		FileManagerActivity activity = start();
		awaitScan(null);
		View tab = storageTab(activity);
		ListView list = (ListView) tab.findViewById(R.id.lv_files);
		assertEquals("存储卡", shown(tab, R.id.tv_hierarchy));
		// Folders come first, then files, and hidden entries are left out; selsario is a folder
		// the test did not create but that is on the card after setup.
		assertEquals(Arrays.asList("DCIM", "docs", "movies", "music", "selsario", "h.zip", "i.bin"), names(list));

		tap(list, "docs");
		tap(list, "sub");
		assertEquals("存储卡/docs/sub", shown(tab, R.id.tv_hierarchy));
		assertEquals(Arrays.asList("g.pdf"), names(list));

		// the breadcrumb lists the levels from the card down; a level jumps there
		tab.findViewById(R.id.container_hierarchy).performClick();
		ListView levels = (ListView) tab.findViewById(R.id.lv_hierarchy);
		// Each level is indented four spaces per depth below the card; tapping a level closes the
		// breadcrumb list and shows that folder, here sub before f.txt.
		assertEquals(Arrays.asList("存储卡", "    docs", "        sub"), names(levels));
		tap(levels, "    docs");
		assertEquals(View.GONE, levels.getVisibility());
		assertEquals(Arrays.asList("sub", "f.txt"), names(list));

		// btn_parent goes up, but never above the card; Back goes up, then leaves
		tab.findViewById(R.id.btn_parent).performClick();
		tab.findViewById(R.id.btn_parent).performClick();
		assertEquals("存储卡", shown(tab, R.id.tv_hierarchy));
		tap(list, "music");
		back(activity);
		assertEquals("存储卡", shown(tab, R.id.tv_hierarchy));
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickedFilesAreCountedReturnedAndAddedToTheNote() throws Exception {
		fillKinds();
		NewNoteActivity editor = open(notebook(), -1);
		type("ab");
		Intent intent = pickFromEditor(editor);
		FileManagerActivity activity = start(intent);
		awaitScan(null);
		TabHost tabs = (TabHost) activity.findViewById(R.id.tab_host);
		assertEquals("浏览分类", shown(tabs.getTabWidget().getChildTabViewAt(0), R.id.tv_tab));
		assertEquals("存储卡", shown(tabs.getTabWidget().getChildTabViewAt(1), R.id.tv_tab));
		View tab = storageTab(activity);
		ListView list = (ListView) tab.findViewById(R.id.lv_files);
		tap(list, "h.zip");
		tap(list, "i.bin");
		// A second tap on i.bin deselects it, which leaves one file; the third tap selects it
		// again, which makes two.
		tap(list, "i.bin");
		assertEquals("上传(1)", shown(tab, R.id.tv_upload));
		tap(list, "i.bin");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.container_upload).getVisibility());
		assertEquals("上传(2)", shown(tab, R.id.tv_upload));

		tab.findViewById(R.id.btn_upload).performClick();
		assertTrue(activity.isFinishing());
		// The picker reports its result under the code 15, the same number the editor used as its
		// request code.
		assertEquals(15, shadowOf(activity).getResultCode());
		assertEquals(Arrays.asList(new File(sd, "h.zip"), new File(sd, "i.bin")),
				shadowOf(activity).getResultIntent().getSerializableExtra(FileManagerActivity.KEY_SELECTEDFILE));

		// the editor adds each file as a resource of the note, shown at the caret
		shadowOf(editor).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle(300);
		List<Resource> resources = LogicCore.getInstance().getResources(noteId());
		assertEquals(2, resources.size());
		assertEquals("h.zip", resources.get(0).name);
		assertEquals(new File(sd, "i.bin").getAbsolutePath(), resources.get(1).path);
		// Both files are added to the paragraph holding "ab", each drawn with the same generic
		// icon instead of its own content.
		assertEquals("ab[image/note_icon_other.png][image/note_icon_other.png]", text());
	}

	@Test
	public void leavingWithoutPickingReturnsNothing() throws Exception {
		fillKinds();
		NewNoteActivity editor = open(notebook(), -1);
		type("ab");
		Intent intent = pickFromEditor(editor);
		FileManagerActivity activity = start(intent);
		awaitScan(null);
		back(activity);
		assertTrue(activity.isFinishing());
		// Back without picking finishes the picker with RESULT_CANCELED and no intent, and the
		// editor then leaves the note unchanged.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(shadowOf(activity).getResultIntent());

		shadowOf(editor).receiveResult(intent, Activity.RESULT_CANCELED, null);
		idle(300);
		assertTrue(LogicCore.getInstance().getResources(noteId()).isEmpty());
		assertEquals("ab", text());
	}

	@Test
	public void emptyStorageCountsNothingAndListsNothing() throws Exception {
		// Only an empty folder exists, so every category counts zero, and the folder itself shows
		// no entries.
		fill("empty/");
		FileManagerActivity activity = start();
		awaitScan(null);
		assertEquals("0", count(activity, R.id.container_video));
		activity.findViewById(R.id.container_video).performClick();
		assertTrue(names((ListView) activity.findViewById(R.id.tabwidget_classify).findViewById(R.id.lv_files)).isEmpty());

		View tab = storageTab(activity);
		ListView list = (ListView) tab.findViewById(R.id.lv_files);
		tap(list, "empty");
		assertEquals("存储卡/empty", shown(tab, R.id.tv_hierarchy));
		assertTrue(names(list).isEmpty());
		// With nothing picked, the upload bar stays hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.container_upload).getVisibility());
	}

	@Test
	public void aCategoryOfMoreThan500FilesIsNotListed() throws Exception {
		// The loop runs from 0 to 500 inclusive and makes 501 files, one more than the listing
		// allows, so opening the category shows a toast and inflates no file list.
		for (int i = 0; i <= 500; i++) {
			fill("music/" + i + ".mp3");
		}
		FileManagerActivity activity = start();
		awaitScan(null);
		assertEquals("501", count(activity, R.id.container_music));
		activity.findViewById(R.id.container_music).performClick();
		assertEquals("文件太多，无法全部列出", ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(R.id.tabwidget_classify).findViewById(R.id.lv_files));
	}
}
