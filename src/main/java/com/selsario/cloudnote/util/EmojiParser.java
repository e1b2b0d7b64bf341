package com.selsario.cloudnote.util;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.selsario.cloudnote.CloudNoteApp;

import java.io.IOException;

/**
 * Emoji are the private-use characters U+E001 to U+E537, each drawn from the asset
 * emoji/emoji-XXXX.png (upper-case hex), as NoteReader does in the editor.
 */
public class EmojiParser {

	private static boolean isEmoji(char c) {
		return c >= '\uE001' && c <= '\uE537';
	}

	private static String getAssetPath(char c) {
		return "emoji/emoji-" + Integer.toHexString(c).toUpperCase() + ".png";
	}

	/**
	 * Puts an image of line height over each of the first maxCount emoji in the text. An emoji
	 * whose image is missing stays a character.
	 */
	public static void getEmojiSpan(SpannableStringBuilder text, int maxCount, int lineHeight) {
		int count = 0;
		for (int i = 0; i < text.length() && count < maxCount; i++) {
			char c = text.charAt(i);
			if (isEmoji(c)) {
				count++;
				try {
					Bitmap bm = BitmapUtils.loadBitmap(CloudNoteApp.getInstance().getAssets()
							.open(getAssetPath(c)));
					if (bm != null && lineHeight > 0) {
						bm = BitmapUtils.resizePreviewBitmap(bm, lineHeight, lineHeight);
						text.setSpan(new ImageSpan(CloudNoteApp.getInstance(), bm), i, i + 1,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (IOException e) {
				}
			}
		}
	}

	public static CharSequence getEmojiSpan(String text, int lineHeight) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		getEmojiSpan(builder, builder.length(), lineHeight);
		return builder;
	}

	/**
	 * Replaces each emoji with an img tag on its asset, for the note's web view.
	 */
	public static String toHtml(String text) {
		StringBuilder html = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (isEmoji(c)) {
				html.append("<img src=\"file:///android_asset/").append(getAssetPath(c))
						.append("\" style=\"width:1.5em; height:1.5em;\"/>");
			} else {
				html.append(c);
			}
		}
		return html.toString();
	}
}
