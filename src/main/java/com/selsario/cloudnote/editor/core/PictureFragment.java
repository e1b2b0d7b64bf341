/*
 * A leaf fragment for one picture, taking exactly one cp when it has a path. It refuses children
 * and, in refreshCp, numbers itself after the document's current maximum cp. It builds a sized
 * Bitmap from its path and its width and height properties, choosing the source by path prefix.
 */
package com.selsario.cloudnote.editor.core;

import android.graphics.Bitmap;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.exception.UnSupportMethodException;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class PictureFragment extends Fragment{

	private String picPath;
	
	public PictureFragment(String picPath) {
		this.picPath = picPath;
	}
	
	@Override
	public int length() {
		// A picture counts as one character; with no path it takes no cp.
		return picPath != null ? 1 : 0;
	}
	
	public Fragment getFragmentContainCp(int cp) {
		return (cp == getCp()) ? this : null;
	}
	
	@Override
	public void insert(Fragment g, int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	@Override
	public void append(Fragment g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	@Override
	public void remove(Fragment g) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}
	
	@Override
	public void remove(int index) {
		throw new UnSupportMethodException("leaf child can't execute this method");
	}

	@Override
	public void refreshCp() {
		setCp(-1);
		setMaxCp(-1);
		if (picPath != null) {
			// getParent() is the paragraph and its parent is the document. The document's max cp
			// acts as a running counter as leaves are visited in order. Example: document max 12
			// gives this picture cp 13 and max 13.
			int max_cp = getParent().getParent().getMaxCp();
			if (max_cp == -1) {//初始文档
				setCp(1);//第一Pharagraph内容
				setMaxCp(this.length());
				getParent().getParent().setCp(getCp());
			} else {
				setCp(max_cp + 1);
				setMaxCp(max_cp + this.length());
			}
			// The document and paragraph max both move to this cp. The paragraph's start is set
			// only by its first non-empty leaf.
			getParent().getParent().setMaxCp(getMaxCp());
			getParent().setMaxCp(getMaxCp());
			if (getParent().getCp() == -1) {
				getParent().setCp(getCp());/* 段落没内容 ，置一个内容 */
			}
		}
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	
	public Bitmap getBitmap() {
		Bitmap bitmap = null;
		PropertySet propertySet = getPropertySet();
		// If either size property is missing, nothing is loaded and null is returned.
		if (propertySet.contain(PropertyId.picture_width) && propertySet.contain(PropertyId.picture_height)) {
			int width = (Integer) propertySet.get(PropertyId.picture_width);
			int height = (Integer) propertySet.get(PropertyId.picture_height);

			// Paths with this prefix name app assets. They are opened through the asset manager
			// and scaled to the stored size; an IOException leaves bitmap null.
			if (picPath.startsWith("emoji")) {
				try {
					bitmap = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets().open(picPath));
					bitmap = BitmapUtils.resizePreviewBitmap(bitmap, width, height);
				} catch (IOException e) {
				}
			} else if (picPath.startsWith("editor/checkbox")) {
				try {
					bitmap = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets().open(picPath));
					bitmap = BitmapUtils.resizePreviewBitmap(bitmap, width, height);
				} catch (IOException e) {
				}
			} else if (picPath.startsWith("image/note_icon")) {
				try {
					String loadPicPath = picPath;
					if (propertySet.contain(PropertyId.picture_extras)) {
						HashMap<String, Object> attachmentInfo = (HashMap<String, Object>) propertySet.get(PropertyId.picture_extras);
						if (attachmentInfo.containsKey("id")) {
							// When the attachment resource's status is 7, a different asset icon
							// is loaded in place of picPath.
							Resource res = LogicCore.getInstance().getResource((Integer) attachmentInfo.get("id"));
							if (res.status == 7) {
								loadPicPath = "image/note_icon_download.png";
							}
						}
					}
					bitmap = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets().open(loadPicPath));
					// Draws the icon at half the stored height, with width kept in proportion.
					// Example: stored height 100 and a 64x32 asset give 50 high and 100 wide.
					height = height / 2;
					width = height * bitmap.getWidth() / bitmap.getHeight();
					bitmap = BitmapUtils.resizePreviewBitmap(bitmap, width, height);
				} catch (IOException e) {
				}
			} else {
				// Any other path is a file. If that file is missing, the copy in the resource
				// cache, named by the MD5 of the path, is tried; if neither exists, null is
				// returned.
				File picture = new File(picPath);
				if (picture.exists()) {
					bitmap = BitmapUtils.loadPreviewBitmap(picPath, width, height);
				} else {
					String cachePath = CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(picPath);
					picture = new File(cachePath);
					if (picture.exists()) {
						bitmap = BitmapUtils.loadPreviewBitmap(cachePath, width, height);
					}
				}
			}
		}
		return bitmap;
	}
}
