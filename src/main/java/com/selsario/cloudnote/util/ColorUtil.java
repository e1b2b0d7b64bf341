package com.selsario.cloudnote.util;

import android.graphics.Color;

public class ColorUtil {

	/**
	 * The ARGB value of a CSS colour name such as "red", or -1 when the name is unknown.
	 */
	public static int nameToHex(String name) {
		try {
			return Color.parseColor(name);
		} catch (IllegalArgumentException e) {
			return -1;
		}
	}
}
