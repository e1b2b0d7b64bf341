/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.Public;

import android.content.Context;
import android.text.format.Formatter;

public class SizeFormatter {

	public static CharSequence format(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
