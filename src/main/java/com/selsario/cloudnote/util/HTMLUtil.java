package com.selsario.cloudnote.util;

import org.jsoup.Jsoup;

public class HTMLUtil {

	/**
	 * The plain text of a note's HTML, for previews; null gives "".
	 */
	public static String parse(String html) {
		if (html == null) {
			return "";
		}
		return Jsoup.parse(html).text();
	}
}
