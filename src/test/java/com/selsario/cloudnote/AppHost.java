package com.selsario.cloudnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selsario.cloudnote.service.SyncService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The part Android plays for the app in tests and in the start launcher (SyncService created and
 * bound, started activities followed), and the user's way to read a screen and pick from it.
 */
public class AppHost {

	private static final ArrayList<ServiceController<SyncService>> services = new ArrayList<>();

	public static SyncService bindSyncService() {
		CloudNoteApp app = CloudNoteApp.getInstance();
		Intent intent = new Intent(app, SyncService.class);
		ServiceController<SyncService> controller = Robolectric.buildService(SyncService.class, intent).create();
		services.add(controller);
		SyncService service = controller.get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SyncService.class), service.onBind(intent));
		return service;
	}

	/**
	 * Destroys the services bound since the last call, as Android does when the app ends; a test
	 * that binds one calls this at its end, so that no timer of theirs runs on into later tests.
	 */
	public static void destroySyncServices() {
		for (ServiceController<SyncService> controller : services) controller.destroy();
		services.clear();
	}

	/** Starts the activity an intent names, as the system follows startActivity. */
	public static Activity follow(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The texts a view shows, visible ones only, joined by "|". */
	public static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The texts of all the rows a list's adapter gives, one bracket per row. */
	public static String rows(AdapterView<?> list) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append('[').append(texts(list.getAdapter().getView(i, null, list))).append(']');
		return sb.toString();
	}

	/** The window on screen (activity or popup) that shows the text. */
	public static View window(Activity a, String text) {
		ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
		for (View v : wm.getViews()) if (texts(v).contains(text)) return v;
		return null;
	}

	/** The row that shows the text. */
	public static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	public static void longPress(AdapterView<?> list, String text) {
		View row = row(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The items of the menu dialog on screen (a context menu). */
	public static String menuItems() {
		Adapter a = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) sb.append(a.getItem(i)).append('|');
		return sb.toString();
	}

	/** Picks an item of the menu dialog on screen (a context menu). */
	public static void pick(String title) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Adapter a = shadowOf(d).getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i).toString().equals(title)) {
				shadowOf(d).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A w x h JPEG picture at path, as a camera writes one or the gallery holds one. */
	public static String picture(String path, int w, int h) throws IOException {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(path)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	/**
	 * The camera app answers the activity's capture request: the picture where EXTRA_OUTPUT points
	 * (the media store's file: Android has put the app's file there), RESULT_OK.
	 */
	public static String shoot(Activity a) throws IOException {
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		String path = picture(Gallery.path((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 80, 60);
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		return path;
	}

	/** The gallery's answer to a pick: the media store's Uri of the picture. */
	public static Intent picked(String path) {
		return new Intent().setData(Gallery.uri(path));
	}

	/** Android's media store: the gallery's pictures and the files Android scans into it. */
	public static class Gallery extends ContentProvider {
		static final ArrayList<String> paths = new ArrayList<String>();

		/** Puts the store on the device; tests that meet the camera or the gallery need it. */
		public static void install() {
			Robolectric.buildContentProvider(Gallery.class).create("media");
		}

		static Uri uri(String path) {
			paths.add(path);
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + (paths.size() - 1));
		}

		static String path(Uri uri) {
			return paths.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		/** scan_file, as Android calls it for a camera's file Uri: the file joins the store. */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, uri(arg));
			return b;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path(uri) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
