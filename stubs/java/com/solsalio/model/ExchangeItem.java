/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.model;

public class ExchangeItem {
	public long id;
	public String identifier;
	public String imageUrl;
	public boolean checked;
	public int type;
	public String customTitle;
	public CharSequence date;
	public CharSequence description;
	public long size;

	public long getId() {
		return id;
	}
}
