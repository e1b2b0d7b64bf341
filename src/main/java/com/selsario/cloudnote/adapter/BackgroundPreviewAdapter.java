/*
 * Feeds a list or grid with one ImageView per asset path, each decoded from the app's assets the
 * first time its position is shown. Built views are kept in an array sized from the path list at
 * construction and reused for that position, so convertView is ignored and the list must not grow
 * afterwards.
 */
package com.selsario.cloudnote.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsario.cloudnote.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BackgroundPreviewAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<String> imagePaths;

	private View[] views;

	public BackgroundPreviewAdapter(Context context, ArrayList<String> imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.views = new View[imagePaths.size()];
	}

	@Override
	public int getCount() {
		return (imagePaths == null ? 0 : imagePaths.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == -1 || position < 0 || position >= imagePaths.size()) {
			return null;
		}

		View view = null;
		if (this.views[position] != null) {
			view = this.views[position];
		} else {
			ImageView image = new ImageView(context);
			view = image;
			// A bitmap that fails to decode shows as solid green, and an asset that cannot be
			// opened shows as solid white; either placeholder is cached like a real image.
			try {
				InputStream ins = context.getResources().getAssets()
						.open(imagePaths.get(position));
				Bitmap bitmap = BitmapUtils.loadBitmap(ins);
				if (bitmap == null) {
					image.setImageDrawable(new ColorDrawable(Color.GREEN));
				} else {
					image.setImageBitmap(bitmap);
				}
			} catch (IOException e) {
				image.setImageDrawable(new ColorDrawable(Color.WHITE));
			}
			this.views[position] = view;
		}

		return view;
	}

}
