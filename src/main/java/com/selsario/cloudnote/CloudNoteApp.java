/*
 * Application singleton that the rest of the app reaches through getInstance(). On creation it
 * registers itself, fills a fresh AppState from the "application_appstate" preferences, picks and
 * creates the storage directories, and builds the background drawable from the saved image path.
 * Screens change appState fields and call persistSave to write them back. It also offers network
 * checks and a toast helper that drops quick repeats.
 */
package com.selsario.cloudnote;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.FileUtil;

import java.io.File;

public class CloudNoteApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null for anything that runs before the Application
	 * is created.
	 */
	private static CloudNoteApp instance;

	/**
	 * Created and loaded in initialize and set to null in terminate; callers read and write its
	 * fields directly, then call persistSave.
	 */
	public AppState appState;
	public String resourcePath;
	public String thumbnailPath;
	public String tempDirectory;
	public String logPath;
	public String backgroundImagePath;
	public String sdcardPath;
	public String cachePath;
	public Drawable backgroundImage;
	
	/**
	 * Together with lastShowToastText this is the only state showToast uses to drop repeated
	 * toasts.
	 */
	private long lastShowToastTime;

	private String internalStoragePath;
	private String currentDirectory;

	/**
	 * Starts non-null so the equals call in showToast never fails on the first toast.
	 */
	private String lastShowToastText = "";

	public static CloudNoteApp getInstance() {
		return CloudNoteApp.instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before initialize so getInstance already works for any code that initialize
		// reaches.
		CloudNoteApp.instance = this;

		initialize();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		terminate();
	}

	private void initialize() {

		appState = new AppState();
		// appState must exist before persistLoad fills it from preferences; updatePath and
		// refreshBackground then run on the loaded state.
		persistLoad();

		updatePath();
		
		refreshBackground();

	}

	public void refreshBackground() {
		// Uses the saved image choice in appState, not the backgroundImagePath directory field; if
		// it is unset or the file is gone, a plain white drawable is used.
		if (appState.backgroundImagePath != null && new File(appState.backgroundImagePath).exists()) {
			backgroundImage = new BitmapDrawable(BitmapUtils.loadBitmap(this, appState.backgroundImagePath));
		} else {
			backgroundImage = new ColorDrawable(Color.WHITE);
		}
	}

	public void persistLoad() {
		// persistLoad, persistSave and persistClear all use this one private preferences file, so
		// they read and write the same stored state.
		SharedPreferences prefer = getSharedPreferences("application_appstate",
				Context.MODE_PRIVATE);
		appState.persistLoad(prefer);
	}

	public void persistSave() {
		SharedPreferences prefer = getSharedPreferences("application_appstate",
				Context.MODE_PRIVATE);
		appState.persistSave(prefer);
	}

	public void persistClear() {
		SharedPreferences prefer = getSharedPreferences("application_appstate",
				Context.MODE_PRIVATE);
		appState.clear(prefer);
	}

	private void terminate() {

		appState = null;
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	
	private void initInternalStoragePath() {
		// Searched only when external storage is not mounted. The candidates in
		// Define.INTERNAL_STORAGE_PATHS are tried in order. A candidate that can be read and
		// written is used as given. Otherwise its first visible subdirectory that can be read and
		// written is used, with a trailing separator added. If nothing qualifies, the field keeps
		// its earlier value.
		if (!isSDCardMounted()) {
			for (String path : Define.INTERNAL_STORAGE_PATHS) {
				if (FileUtil.isFileCanReadAndWrite(path)) {
					internalStoragePath = path;
					break;
				}
				
				File f = new File(path);
				if (f.isDirectory()) {
					File[] files = f.listFiles();
					// listFiles returns null when the directory cannot be read
					if (files == null) {
						continue;
					}
					for (File file : files) {
						if (file != null
								&& file.isDirectory()
								&& !file.isHidden()){
							if(FileUtil.isFileCanReadAndWrite(file.getPath())) {
								internalStoragePath = file.getPath();
								if (!internalStoragePath.endsWith(File.separator)) {
									internalStoragePath += File.separator;
								}
								
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets defaults under the app files directory first, then moves every path to external storage
	 * or the internal fallback when one is available. For example, an external root of /mnt/sdcard
	 * gives /mnt/sdcard/selsario/cloudnote/resource/ as resourcePath.
	 */
	public void updatePath() {
		// Runs first so that internalStoragePath is known before the fallback choice below.
		initInternalStoragePath();
		
		currentDirectory = getFilesDir()
				.getAbsolutePath()
				.concat(File.separator);
		resourcePath = currentDirectory.concat("resource/");
		backgroundImagePath = currentDirectory.concat("background/");
		tempDirectory = currentDirectory.concat(".temp/");
		thumbnailPath = currentDirectory.concat(".thumbnail/");
		logPath = currentDirectory.concat(".log/");
		cachePath = currentDirectory.concat("selsario/cloudnote/.cache/");

		String path = null;
		// External storage wins over the internal fallback, and sdcardPath is set only in this
		// branch, so it keeps any earlier value when no card is mounted.
		if (isSDCardMounted()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			sdcardPath = path.concat(File.separator);
		} else if (internalStoragePath != null) {
			path = internalStoragePath;
		}

		if (path != null) {
			resourcePath = path.concat(File.separator).concat(
					"selsario/cloudnote/resource/");
			backgroundImagePath = path.concat(File.separator).concat(
					"selsario/cloudnote/background/");
			tempDirectory = path.concat(File.separator).concat(
					"selsario/cloudnote/.temp/");
			thumbnailPath = path.concat(File.separator).concat(
					"selsario/cloudnote/.thumbnail/");
			logPath = path.concat(File.separator).concat(
					"selsario/cloudnote/.log/");
			cachePath = path.concat(File.separator).concat("selsario/cloudnote/.cache/");
		}

		File f_resource = new File(resourcePath);
		File f_backgroundImage = new File(backgroundImagePath);
		File f_temp = new File(tempDirectory);
		File f_thumbnail = new File(thumbnailPath);
		File f_log = new File(logPath);
		File f_cache = new File(cachePath);

		// mkdirs also creates missing parent directories, such as selsario/cloudnote under a new
		// root.
		if (!f_resource.exists())
			f_resource.mkdirs();
		if (!f_backgroundImage.exists())
			f_backgroundImage.mkdirs();
		if (!f_temp.exists())
			f_temp.mkdirs();
		if (!f_thumbnail.exists())
			f_thumbnail.mkdirs();
		if (!f_log.exists())
			f_log.mkdirs();
		if (!f_cache.exists())
			f_cache.mkdirs();

	}

	public boolean checkNetState() {
		// True when the active network of any type is connected or still connecting; false when
		// there is no active network.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public boolean checkWifiState() {
		// Checks the Wi-Fi network specifically, whether or not it is the active one.
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMan
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
	}
	
	/**
	 * A toast of the same text as the last one shown, requested within 2000 ms of it, is dropped,
	 * not queued; a different text shows.
	 */
	public void showToast(final String text) {
		// For example, "Saved" shown at t=0 and requested again at t=1500 is dropped. At t=2100 it
		// shows again. A different text shows at once and restarts the timer.
		if (System.currentTimeMillis() - lastShowToastTime > 2000 ||
				!lastShowToastText.equals(text)) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			lastShowToastTime = System.currentTimeMillis();
			lastShowToastText = text;
		}
	}

}
