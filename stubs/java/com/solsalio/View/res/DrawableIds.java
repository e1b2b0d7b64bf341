/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.View.res;

import android.content.Context;

public class DrawableIds {

	public static int placeholderIcon(Context context) {
		return ResIds.find(context, "exchange_zhanwei", "drawable");
	}

	public static int checkedIcon(Context context) {
		return ResIds.find(context, "exchange_icon_open", "drawable");
	}

	public static int alternateIcon(Context context) {
		return ResIds.find(context, "exchange_icon_web", "drawable");
	}

	public static int defaultIcon(Context context) {
		return ResIds.find(context, "exchange_icon_download", "drawable");
	}
}
