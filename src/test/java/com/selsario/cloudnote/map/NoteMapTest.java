/*
 * Opens the map screen from a new note's menu, lets a location arrive or not, presses complete and
 * hands the map's result back to the note. It then checks the note's text, the saved coordinates
 * and the drawn map image. map must run first, since it sets note, nb and request, which complete
 * and the checks use.
 */
package com.selsario.cloudnote.map;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteMapTest {

	private final LocationManager locations = (LocationManager) CloudNoteApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
	private NewNoteActivity note;
	private int nb;
	private Intent request;

	@After
	public void leave() {
		close();
	}

	/** The editor's map item, with the map screen started as Android starts it. */
	private NoteMap map() throws Exception {
		// GPS is enabled so that the map screen has a provider to listen to.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		nb = notebook();
		note = open(nb, -1);
		menu(note.getWindow().getDecorView(), R.string.map);
		// The intent the editor started for a result is kept, so that its answer can be routed
		// back in complete.
		request = shadowOf(note).getNextStartedActivityForResult().intent;
		return (NoteMap) AppHost.follow(request);
	}

	/** Complete, then the map screen's result goes back to the editor. */
	private void complete(NoteMap map) {
		click(map.getWindow().getDecorView(), R.id.btn_complete);
		// A 600 ms idle lets the map finish before isFinishing is checked.
		idle(600);
		assertTrue(map.isFinishing());
		shadowOf(note).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
	}

	@Test
	public void theMapOfTheDeviceLocationGoesIntoTheNote() throws Exception {
		NoteMap map = map();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf(locations).simulateLocation(fix);
		idle(100);
		complete(map);

		Intent result = shadowOf(map).getResultIntent();
		// Degrees 39.9 and 116.4 come back multiplied by a million, as 39.9e6 and 116.4e6, within
		// 1.
		assertEquals(39.9e6, result.getDoubleExtra("latitude", 0), 1);
		assertEquals(116.4e6, result.getDoubleExtra("longitude", 0), 1);
		String image = result.getStringExtra("image");
		assertEquals("[" + image + "]", text());
		// the pointer stands on the location, in the middle of the map
		Bitmap shot = BitmapFactory.decodeFile(image);
		// The pixel 10 px above the centre of the saved image must be the pointer's colour.
		assertEquals(0xFFD03030, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2 - 10));
		back(note);
		// Backing out saves the note; the notebook's first note carries the same coordinates.
		Note saved = LogicCore.getInstance().getNotes(nb).get(0);
		assertEquals(39.9e6, saved.latitude, 1);
		assertEquals(116.4e6, saved.longitude, 1);
	}

	@Test
	public void withoutAnyLocationTheMapPutsNothingIntoTheNote() throws Exception {
		NoteMap map = map();
		// 21 s pass with no location sent before complete.
		idle(21000);
		complete(map);
		assertEquals("", text());
	}
}
