/*
 * Shows emoji images from assets, one per hex code string in the list, and recycles convertView
 * through a ViewHolder that keeps the ImageView.
 */
package com.selsario.cloudnote.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EmojiAdapter extends BaseAdapter{
	
	private ArrayList<String> emojiList;

	public EmojiAdapter(ArrayList<String> emojiList) {
		super();
		this.emojiList = emojiList;
	}

	@Override
	public int getCount() {
		return emojiList.size();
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
		View view = convertView;
		if (view == null) {
			ImageView imageView = new ImageView(CloudNoteApp.getInstance());
			ViewHolder holder = new ViewHolder();
			holder.picture = imageView;
			view = imageView;
			view.setTag(holder);
		}
		if (position >=0 && position<emojiList.size()) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// The view id is the code read as hexadecimal, and the asset path is built from the
			// same code; for an entry "2a" the id is 42 and the file is emoji/emoji-2a.png.
			view.setId(Integer.decode("0x"+emojiList.get(position)));
			String imagePath = "emoji/emoji-"+emojiList.get(position)+".png";
			InputStream ins;
			try {
				ins = CloudNoteApp.getInstance().getAssets().open(imagePath);
				Bitmap bm = BitmapUtils.loadBitmap(ins);
				holder.picture.setImageBitmap(bm);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		

		return view;
	}
	
	static class ViewHolder {
		ImageView picture;
	}

}
