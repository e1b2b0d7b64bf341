/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.View.res;

import android.content.Context;

public class LayoutIds {

	public static int headerLayout(Context context) {
		return ResIds.find(context, "exchange_recom_header", "layout");
	}
}
