/*
 * Gives each note resource a small preview image. For an image whose file exists, getThumbnail
 * first looks for a cached thumbnail in the app's thumbnail directory, named by the MD5 of the
 * resource path. If none is cached, it scales the image down, saves the result there and returns
 * it. Every other resource gets a bundled asset icon chosen by its type, and getThumbnailPath
 * returns that icon's asset path without loading it.
 */
package com.selsario.cloudnote.util;

import android.graphics.Bitmap;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.model.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbnailUtil {

    public static Bitmap getThumbnail(Resource res) throws IOException {
        Bitmap bm = null;
        if (ResourceType.isImage(res.type) && (new File(res.path)).exists()) {
            // The directory string is joined directly with the MD5 string, so thumbnailPath must
            // end with a separator for the file to land inside that directory; the same source
            // path always maps to the same cache file.
            File thumbnail = new File(CloudNoteApp.getInstance()
                    .thumbnailPath + MD5Util.getMD5Str(res.path));
            if (thumbnail.exists()) {
                bm = BitmapUtils.loadBitmap(new FileInputStream(thumbnail));
            } else {
                // The preview is requested at 50 density-scaled pixels per side, truncated to int;
                // for example, a DENSITY of 1.5 gives 75 by 75.
                bm = BitmapUtils.loadPreviewBitmap(res.path,
                        (int) (50 * Define.DENSITY),
                        (int) (50 * Define.DENSITY));
                // A failed decode returns null and writes no cache file, so the next call tries
                // again.
                if (bm != null) {
                    BitmapUtils.saveBitmap(bm, thumbnail.getAbsolutePath());
                }
            }
        } else if (ResourceType.isAudio(res.type)
                || ResourceType.isVideo(res.type)) {
            // Reached for non-images and for images whose file is missing; audio and video share
            // one icon, and asset icons are loaded on every call, not cached.
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_music.png"));
        } else if (ResourceType.isExcel(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_excel.png"));
        } else if (ResourceType.isWord(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_word.png"));
        } else if (ResourceType.isPowerPoint(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_ppt.png"));
        } else if (ResourceType.isPages(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_pages.png"));
        } else if (ResourceType.isKeynote(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_keynote.png"));
        } else if (ResourceType.isNumbers(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_numbers.png"));
        } else if (ResourceType.isPdf(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_pdf.png"));
        } else if (ResourceType.isText(res.type)) {
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_text.png"));
        } else {
            // Fallback for any type that no check above matches.
            bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
                    .open("image/note_icon_other.png"));
        }
        return bm;
    }

	/**
	 * Returns only an asset-relative icon path for callers to open from the app's assets; it has
	 * no image branch, so it never points at a cached thumbnail.
	 */
	public static String getThumbnailPath(Resource res) {
		String iconPath = null;
		if (ResourceType.isAudio(res.type)
                || ResourceType.isVideo(res.type)) {
			iconPath = "image/note_icon_music.png";
        } else if (ResourceType.isExcel(res.type)) {
        	iconPath = "image/note_icon_excel.png";
        } else if (ResourceType.isWord(res.type)) {
        	iconPath = "image/note_icon_word.png";
        } else if (ResourceType.isPowerPoint(res.type)) {
        	iconPath = "image/note_icon_ppt.png";
        } else if (ResourceType.isKeynote(res.type)) {
        	iconPath = "image/note_icon_keynote.png";
        } else if (ResourceType.isNumbers(res.type)) {
        	iconPath = "image/note_icon_numbers.png";
        } else if (ResourceType.isPages(res.type)) {
        	iconPath = "image/note_icon_pages.png";
        } else if (ResourceType.isText(res.type)) {
        	iconPath = "image/note_icon_text.png";
        } else if (ResourceType.isPdf(res.type)) {
        	iconPath = "image/note_icon_pdf.png";
        } else {
        	iconPath = "image/note_icon_other.png";
        }
		return iconPath;
	}
}
