/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.Public;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageCache {

	/**
	 * Nothing is ever fetched, so nothing is cached.
	 */
	public static Drawable get(Context context, String url) {
		return null;
	}
}
