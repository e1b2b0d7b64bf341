/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.Public;

import android.content.Context;
import android.content.pm.PackageManager;

public class ItemStateChecker {

	/**
	 * True when the app with this package name is installed.
	 */
	public static boolean isChecked(String identifier, Context context) {
		try {
			context.getPackageManager().getPackageInfo(identifier, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
