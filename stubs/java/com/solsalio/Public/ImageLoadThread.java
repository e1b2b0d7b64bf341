/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.Public;

import android.content.Context;
import android.widget.ImageView;

/**
 * Leaves the view's placeholder in place: no image is fetched.
 */
public class ImageLoadThread extends Thread {

	public ImageLoadThread(Context context, ImageView view, String url, boolean cache) {
	}
}
