package com.selsario.cloudnote.define;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics read once from the display, and the mount points tried for storage when no SD
 * card is mounted.
 */
public class Define {
	private static final DisplayMetrics METRICS = Resources.getSystem().getDisplayMetrics();

	public static float DENSITY = METRICS.density;
	public static int widthPx = METRICS.widthPixels;
	public static int heightPx = METRICS.heightPixels;

	public static String[] INTERNAL_STORAGE_PATHS = {"/mnt/emmc", "/mnt/sdcard2", "/mnt/flash",
			"/mnt/internal_sd"};
}
