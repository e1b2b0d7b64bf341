/*
 * Lets the user view or pick a note's map location. onStart shows a progress dialog and asks
 * MyLocation for a fix; the callback stores the Location and posts LOCATION_SUCCESS to the
 * Handler, which centres and pins the map on the intent's coordinates or, if none were passed, on
 * the fix. The complete button posts LOCATION_COMPLETE, which returns the fix plus a snapshot PNG
 * path through setResult and finishes.
 */
package com.selsario.cloudnote.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.util.BitmapUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.mobclick.android.MobclickAgent;

import java.io.File;

public class NoteMap extends MapActivity
{
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_IMAGE = "image";
	private final int LOCATION_SUCCESS = 1;
	private final int LOCATION_COMPLETE = 2;
	private ProgressDialog progressDialog;
	private Handler handler;
	private MapView mapView;
	private MyLocation myLocation;
	private MapController mapController;
	private MyLocation.LocationResult locationResult;
	private Location location;
	private double latitude;
	private double longitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A value of -1 in both fields marks that no stored location was given; initButtons
			// and the LOCATION_SUCCESS case both test for this pair.
			latitude = bundle.getDouble(KEY_LATITUDE, -1);
			longitude = bundle.getDouble(KEY_LONGITUDE, -1);
		}else {
			latitude = -1;
			longitude = -1;
		}
		this.setContentView(R.layout.note_map);
		mapView = (MapView) findViewById(R.id.note_location);
		// The drawing cache must be enabled so that LOCATION_COMPLETE can read a snapshot through
		// getDrawingCache.
		mapView.setDrawingCacheEnabled(true);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		// This must run before onStart, which uses myLocation, locationResult and progressDialog;
		// initButtons relies on latitude and longitude already being set above.
		initialize();
		initProgressDialog();
		initButtons();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		progressDialog.show();
		myLocation.getLocation(this, locationResult);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void initialize()
	{
		myLocation = new MyLocation();
		locationResult = new MyLocation.LocationResult()
		{
			
			@Override
			public void gotLocation(Location location)
			{
				NoteMap.this.location = location;
				// Posting to a Handler created in onCreate moves the dialog and map work onto the
				// UI thread, whichever thread delivers the fix.
				handler.sendEmptyMessage(LOCATION_SUCCESS);
			}
		};
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case LOCATION_SUCCESS:
						progressDialog.dismiss();
						// Coordinates are held in millionths of a degree, as GeoPoint expects; for
						// example, a fix at 31.2304, 121.4737 becomes 31230400 and 121473700, with
						// the int cast truncating any remainder.
						if (longitude == -1 && latitude == -1) {
							latitude = (int)(location.getLatitude() * 1e6);
							longitude = (int)(location.getLongitude() * 1e6);
						}
						GeoPoint geoPoint = new GeoPoint((int)latitude, (int)longitude);
						mapController.animateTo(geoPoint);
						mapController.setZoom(15);
						NoteOverlayItem item = new NoteOverlayItem(geoPoint, null, null); 
						mapView.getOverlays().add(new NoteOverlay(item));
						break;
					// This returns the fix's own coordinates, scaled by 1e6, rather than the
					// latitude and longitude fields; with no fix it finishes without setting a
					// result.
					case LOCATION_COMPLETE:
						if (location != null) {
							Bundle data = new Bundle();
							data.putDouble(KEY_LONGITUDE, location.getLongitude() * 1e6);
							data.putDouble(KEY_LATITUDE, location.getLatitude() * 1e6);
							Bitmap bitmap = mapView.getDrawingCache();
							if (bitmap != null) {
								// The timestamp in milliseconds keeps snapshot file names distinct
								// under the app's resource path.
								String imgPath = CloudNoteApp.getInstance().resourcePath + System.currentTimeMillis() + ".png";
								BitmapUtils.saveBitmap(bitmap, imgPath);
								File imgFile = new File(imgPath);
								// The image path is added only if the save actually produced a
								// file, so callers never receive a path that does not exist.
								if (imgFile.exists()) {
									data.putString(KEY_IMAGE, imgPath);
								}
							}
							Intent intent = new Intent();
							intent.putExtras(data);
							NoteMap.this.setResult(16, intent);
						}
						finish();
						break;
				}
			}
		};
	}

	private void initProgressDialog()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait while loading...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}
	
	private void initButtons()
	{
		Button btn_complete = (Button) findViewById(R.id.btn_complete);
		//hide the complete button when a stored location was passed in
		if (longitude == -1 && latitude == -1) btn_complete.setVisibility(View.VISIBLE);
		else btn_complete.setVisibility(View.INVISIBLE);
		
		btn_complete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Re-centring before the delayed LOCATION_COMPLETE gives the pan time to start
				// before the drawing cache is captured.
				if (location != null) {
					GeoPoint geoPoint = new GeoPoint((int)latitude, (int)longitude);
					mapController.animateTo(geoPoint);
				}
				handler.sendEmptyMessageDelayed(LOCATION_COMPLETE, 500);//delay 500ms
			}
		});
	}
}
