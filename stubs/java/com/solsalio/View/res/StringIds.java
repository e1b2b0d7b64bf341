/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.View.res;

import android.content.Context;

public class StringIds {

	public static int checkedLabel(Context context) {
		return ResIds.find(context, "exchange_action_open", "string");
	}

	public static int alternateLabel(Context context) {
		return ResIds.find(context, "exchange_action_browse", "string");
	}

	public static int defaultLabel(Context context) {
		return ResIds.find(context, "exchange_action_download", "string");
	}
}
