package com.selsario.cloudnote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selsario.cloudnote.service.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The part Android plays for the app in tests and in the start launcher (SyncService created and
 * bound, started activities followed), and the user's way to read a screen and pick from it.
 */
public class AppHost {

	public static SyncService bindSyncService() {
		CloudNoteApp app = CloudNoteApp.getInstance();
		Intent intent = new Intent(app, SyncService.class);
		SyncService service = Robolectric.buildService(SyncService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, SyncService.class), service.onBind(intent));
		return service;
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
}
