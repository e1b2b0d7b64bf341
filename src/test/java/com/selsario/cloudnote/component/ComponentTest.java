/*
 * Tests three shared widgets outside any real screen flow. It records the circle centres that
 * IndexShowView draws, builds an ItemAdapter row from a layout with no icon, and drives
 * QuickAction popups. The popup tests check how the track height follows the room above the
 * anchor, and that a configuration change closes the shown popup while a dismissed one can be
 * garbage-collected.
 */
package com.selsario.cloudnote.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.R;
import com.solsalio.View.ItemAdapter;
import com.solsalio.model.ExchangeItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

	/** The page dots of four pages: four dots, 15 px apart. */
	@Test
	public void pageDotsAreEvenlySpaced() {
		IndexShowView dots = new IndexShowView(Robolectric.buildActivity(ActivityController.class).create().get(), 4);
		// Both measure specs are 0, which is UNSPECIFIED, so the view picks its own size before
		// onDraw.
		dots.measure(0, 0);
		final ArrayList<Float> xs = new ArrayList<Float>();
		// A Canvas subclass that records each circle's x centre instead of drawing it.
		dots.onDraw(new Canvas() {
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				xs.add(cx);
			}
		});
		// Sorting makes the gap check independent of the order the dots are drawn in.
		Collections.sort(xs);
		assertEquals(4, xs.size());
		for (int i = 1; i < 4; i++) {
			assertEquals(15f, xs.get(i) - xs.get(i - 1), 0.01f);
		}
	}

	/** The exchange list with a row layout that has no icon: the row is filled all the same. */
	@Test
	public void anExchangeRowWithoutAnIconIsShown() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ExchangeItem item = new ExchangeItem();
		// simple_list_item_1 holds only one text view, so the adapter must fill a row that has no
		// icon.
		ItemAdapter adapter = new ItemAdapter(a, 0, new ArrayList<ExchangeItem>(Collections.singletonList(item)),
				android.R.layout.simple_list_item_1, false, 0);
		assertNotNull(adapter.getView(0, null, new FrameLayout(a)));
	}

	/** A popup cut to the little room above its anchor, shown later where there is room. */
	@Test
	public void aPopupCutOnceShowsWholeWhereThereIsRoom() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout screen = new FrameLayout(a);
		a.setContentView(screen);
		View anchor = new View(a);
		screen.addView(anchor, new FrameLayout.LayoutParams(50, 20));
		View content = new View(a);
		content.setMinimumHeight(300);
		QuickAction popup = new QuickAction(anchor, content);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The same LayoutParams object is read after each show, so the test relies on show
		// changing it in place.
		ViewGroup.LayoutParams track = popup.root.findViewById(R.id.tracks).getLayoutParams();

		// The anchor's top is at 300, less room than the 300 px content plus the popup's frame, so
		// the track gets a fixed height.
		anchor.layout(0, 300, 50, 320);
		popup.show();
		assertNotEquals(ViewGroup.LayoutParams.WRAP_CONTENT, track.height);
		popup.dismiss();
		// With the anchor at the top there is room below, and showing again must set the height
		// back to WRAP_CONTENT.
		anchor.layout(0, 0, 50, 20);
		popup.show();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, track.height);
	}

	/** Popups on a screen that turns: the one showing closes, and one closed before is let go. */
	@Test
	public void aTurnClosesTheShownPopupAndClosedOnesAreLetGo() {
		// ActivityController is set up with the sync service bound, and the services are destroyed
		// at the end of the test.
		AppHost.bindSyncService();
		ActivityController a = Robolectric.buildActivity(ActivityController.class).setup().get();
		FrameLayout screen = new FrameLayout(a);
		a.setContentView(screen);
		View anchor = new View(a);
		screen.addView(anchor, new FrameLayout.LayoutParams(50, 20));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		QuickAction closed = new QuickAction(anchor, new View(a));
		closed.show();
		closed.dismiss();
		WeakReference<QuickAction> gone = new WeakReference<QuickAction>(closed);
		// Dropping the only strong reference leaves the popup reachable only from whatever the app
		// still holds.
		closed = null;
		QuickAction shown = new QuickAction(anchor, new View(a));
		shown.show();

		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The landscape configuration is passed straight to onConfigurationChanged, with no
		// activity recreation.
		a.onConfigurationChanged(turned);
		assertFalse(shown.isShowing());
		// Garbage collection is requested up to 50 times until the weak reference clears, since
		// one call is not sure to collect.
		for (int i = 0; i < 50 && gone.get() != null; i++) {
			System.gc();
		}
		assertNull(gone.get());
		AppHost.destroySyncServices();
	}
}
