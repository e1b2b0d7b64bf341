/*
 * Stand-in for the solsalio app-exchange/ad SDK, an ad service that is not rebuilt: plain, it
 * shows no ads and fetches nothing.
 */
package com.solsalio.View;

import android.view.View;

import com.solsalio.model.ExchangeItem;

/**
 * Would open the item's app or page; with no ads there is nothing to open.
 */
public class ItemClickListener implements View.OnClickListener {

	public ItemClickListener(ItemAdapter adapter, ExchangeItem item, int span, int position) {
	}

	@Override
	public void onClick(View v) {
	}
}
