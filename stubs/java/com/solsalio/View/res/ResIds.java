/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.View.res;

import android.content.Context;

/**
 * The SDK finds its resources by name at run time; 0 when the app doesn't ship one.
 */
class ResIds {

	static int find(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
