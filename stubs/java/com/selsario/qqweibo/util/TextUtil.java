/*
 * Plain stand-in for the text helper of Tencent Weibo's OAuth client (com.selsario.qqweibo),
 * which can't be had here.
 */
package com.selsario.qqweibo.util;

public class TextUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
