/*
 * Static helpers that read image sizes, decode images from files or streams, scale them and write
 * them back as PNG. decodeSampled does the file loading for both the screen-sized and the preview
 * loaders: it reads only the image bounds through getImageWH, picks a power-of-two sample size,
 * and decodes once. loadPreviewBitmap then hands its exact fit to resizePreviewBitmap, which skips
 * the copy when the size already matches.
 */
package com.selsario.cloudnote.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Width and height of the image file, {0, 0} when it can't be read.
	 */
	public static int[] getImageWH(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, so no pixel memory is allocated; the size lands in options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Math.max turns a negative size, left in options when the file can't be decoded, into 0.
		return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
	}

	public static Bitmap loadBitmap(InputStream in) {
		// The stream is closed even when decoding throws, so callers must not reuse it.
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Loads the image subsampled to about the size of the screen.
	 */
	public static Bitmap loadBitmap(Context context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return decodeSampled(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Loads the image scaled to fit inside width x height, keeping its aspect ratio.
	 */
	public static Bitmap loadPreviewBitmap(String path, int width, int height) {
		Bitmap bm = decodeSampled(path, width, height);
		// With a non-positive target size decodeSampled did no subsampling, and the bitmap comes
		// back at full size unscaled.
		if (bm == null || width <= 0 || height <= 0) {
			return bm;
		}
		// Example: a 4000x3000 file for 800x600 is decoded at 1000x750 with sample size 4, then
		// scale is min(0.8, 0.8) = 0.8, giving 800x600.
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		return resizePreviewBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
				Math.max(1, Math.round(bm.getHeight() * scale)));
	}

	public static Bitmap resizePreviewBitmap(Bitmap bm, int width, int height) {
		// Returning the same bitmap when the size already matches avoids an extra copy.
		if (bm == null || (bm.getWidth() == width && bm.getHeight() == height)) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * Writes the bitmap as PNG; a failure is logged.
	 */
	public static void saveBitmap(Bitmap bm, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// The quality value is ignored for PNG, which is lossless.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			FITLog.log(e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private static Bitmap decodeSampled(String path, int width, int height) {
		int[] wh = getImageWH(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles the sample size while the next halving still keeps both sides at least the
		// target; 4000x3000 for 800x600 stops at 4, because 4000/8 = 500 is below 800.
		while (width > 0 && height > 0 && wh[0] / (options.inSampleSize * 2) >= width
				&& wh[1] / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
