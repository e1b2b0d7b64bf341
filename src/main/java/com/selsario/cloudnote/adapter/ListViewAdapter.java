/*
 * Adapts a callback to BaseAdapter: the list asks for its row count and row views, and each
 * request is passed straight to the callback, so the callback holds the data and decides whether
 * to reuse convertView.
 */
package com.selsario.cloudnote.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A plain list whose row count and row views come from the callback.
 */
public class ListViewAdapter extends BaseAdapter {

	public interface GetViewCallBack {

		int getCount();

		View getView(int position, View convertView, ViewGroup parent);
	}

	private GetViewCallBack callback;

	public ListViewAdapter(GetViewCallBack callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return callback.getCount();
	}

	@Override
	public Object getItem(int position) {
		// No item objects are kept here, so every position gives null; callers must look rows up
		// by position or id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return callback.getView(position, convertView, parent);
	}
}
