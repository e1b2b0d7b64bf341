package com.selsario.cloudnote.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types by file extension; any type for a name without a known extension.
 */
public class MIMETool {
	/**
	 * Keys are lower-case extensions without the dot; lookups lower-case the name's extension to
	 * match.
	 */
	private static final HashMap<String, String> TYPES = new HashMap<String, String>();

	static {
		String[][] types = {
				{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"},
				{"gif", "image/gif"}, {"bmp", "image/bmp"},
				{"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"amr", "audio/amr"},
				{"wav", "audio/x-wav"}, {"ogg", "audio/ogg"}, {"aac", "audio/aac"},
				{"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"},
				{"rmvb", "video/vnd.rn-realvideo"},
				{"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"},
				{"pdf", "application/pdf"},
				{"doc", "application/msword"},
				{"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
				{"xls", "application/vnd.ms-excel"},
				{"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
				{"ppt", "application/vnd.ms-powerpoint"},
				{"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
				{"pages", "application/x-iwork-pages-sffpages"},
				{"key", "application/x-iwork-keynote-sffkey"},
				{"numbers", "application/x-iwork-numbers-sffnumbers"},
				{"zip", "application/zip"}, {"rar", "application/x-rar-compressed"},
				{"apk", "application/vnd.android.package-archive"}};
		// Each pair is extension then type; a repeated extension would keep the later type.
		for (String[] type : types) {
			TYPES.put(type[0], type[1]);
		}
	}

	public static String getMIMETypeByFileName(String name) {
		String type = null;
		if (name != null && name.lastIndexOf('.') >= 0) {
			// Locale.US keeps lower-casing independent of the device language, such as the Turkish
			// dotless i.
			type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		}
		return type != null ? type : "*/*";
	}
}
