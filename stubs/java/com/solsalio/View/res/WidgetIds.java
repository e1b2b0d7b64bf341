/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.View.res;

import android.content.Context;

public class WidgetIds {

	public static int icon(Context context) {
		return ResIds.find(context, "exchange_icon", "id");
	}

	public static int titleText(Context context) {
		return ResIds.find(context, "exchange_title", "id");
	}

	public static int dateText(Context context) {
		return ResIds.find(context, "exchange_date", "id");
	}

	public static int infoText(Context context) {
		return ResIds.find(context, "exchange_description", "id");
	}

	public static int sizeText(Context context) {
		return ResIds.find(context, "exchange_size", "id");
	}

	public static int moreButton(Context context) {
		return ResIds.find(context, "exchange_more", "id");
	}

	public static int actionButton(Context context) {
		return ResIds.find(context, "exchange_download_btn", "id");
	}
}
