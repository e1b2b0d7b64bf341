/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.View;

import android.content.Context;
import android.view.ViewGroup;

public class ExchangeViewManager {

	/**
	 * Would show the list of recommended apps; with no ads to show it adds nothing.
	 */
	public void addView(Context context, ViewGroup parent, int viewMode, String[] keywords) {
	}
}
