/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.Public;

public class ExchangeConstants {
	public static boolean DEBUG_MODE = false;
	public static boolean show_size = false;
}
