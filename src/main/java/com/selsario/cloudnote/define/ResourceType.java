/*
 * Sorts MIME strings into resource kinds. getMimeType takes a file's type from its name alone
 * through MIMETool, and the is* checks test that string by prefix, exact type or substring.
 */
package com.selsario.cloudnote.define;

import com.selsario.cloudnote.util.MIMETool;

import java.io.File;

/**
 * Kinds of resources, told apart by their MIME type. Every check takes null as "not this kind".
 */
public class ResourceType {
	/**
	 * MP4 audio type. isAudio also accepts it through the "audio/" prefix.
	 */
	public static final String MIME_MP4 = "audio/mp4";

	public static String getMimeType(File file) {
		return MIMETool.getMIMETypeByFileName(file.getName());
	}

	public static boolean isImage(String mime) {
		// Prefix match, so "image/png" and "image/jpeg" both count. The test is case-sensitive, so
		// "IMAGE/PNG" does not.
		return mime != null && mime.startsWith("image/");
	}

	public static boolean isAudio(String mime) {
		return mime != null && mime.startsWith("audio/");
	}

	public static boolean isVideo(String mime) {
		return mime != null && mime.startsWith("video/");
	}

	public static boolean isText(String mime) {
		return mime != null && mime.startsWith("text/");
	}

	public static boolean isPdf(String mime) {
		return "application/pdf".equals(mime);
	}

	public static boolean isWord(String mime) {
		// The exact type covers the older binary format. The substring catches Office Open XML
		// types such as "application/vnd.openxmlformats-officedocument.wordprocessingml.document".
		return "application/msword".equals(mime)
				|| (mime != null && mime.contains("wordprocessingml"));
	}

	public static boolean isExcel(String mime) {
		return "application/vnd.ms-excel".equals(mime)
				|| (mime != null && mime.contains("spreadsheetml"));
	}

	public static boolean isPowerPoint(String mime) {
		return "application/vnd.ms-powerpoint".equals(mime)
				|| (mime != null && mime.contains("presentationml"));
	}

	public static boolean isPages(String mime) {
		// Substring match, so any type that contains "iwork-pages" counts, whatever its prefix.
		return mime != null && mime.contains("iwork-pages");
	}

	public static boolean isKeynote(String mime) {
		return mime != null && mime.contains("iwork-keynote");
	}

	public static boolean isNumbers(String mime) {
		return mime != null && mime.contains("iwork-numbers");
	}
}
