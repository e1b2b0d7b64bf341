/*
 * Shared editor constants: a font-size scale, the selection colour, special characters, paragraph
 * margins, keys for picture extras and asset paths for the checkbox images.
 */
package com.selsario.cloudnote.editor.define;

import android.graphics.Color;

public class EditorDefine {
	/**
	 * Font sizes run from 4 to 44 in steps of 4, with one more X for each step away from MEDIUM
	 * (24).
	 */
	public static final int FONTSIZE_XXXXLARGE = 44;
	public static final int FONTSIZE_XXXLARGE = 40;
	public static final int FONTSIZE_XXLARGE = 36;
	public static final int FONTSIZE_XLARGE = 32;
	public static final int FONTSIZE_LARGE = 28;
	public static final int FONTSIZE_MEDIUM = 24;
	public static final int FONTSIZE_SMALL = 20;
	public static final int FONTSIZE_XSMALL = 16;
	public static final int FONTSIZE_XXSMALL = 12;
	public static final int FONTSIZE_XXXSMALL = 8;
	public static final int FONTSIZE_XXXXSMALL = 4;
	
	public static final int SELECT_BACKGROUND_COLOR = Color.rgb(32, 115, 182);		//选择框颜色
	/**
	 * The character with code zero.
	 */
	public static final char EMPTY_CHAR = 0;
	public static final char COMMA = '.';
	/**
	 * U+25CF, the black circle.
	 */
	public static final char LIST_SYMBOL = 0x25CF;//'u25CF'
	
	/**
	 * List paragraphs get a wider left margin (60) than plain paragraphs (20).
	 */
	public static final int PARAGRAPH_LIST_MARGINLEFT = 60;
	public static final int PARAGRAPH_MARGINLEFT = 20;
	public static final int PARAGRAPH_MARGINRIGHT = 20;
	public static final int PARAGRAPH_MARGINTOP = 10;
	
	public static final String PICTURE_EXTRAS_PROGRESS = "progress";
	public static final String PICTURE_EXTRAS_TEXT = "text";
	public static final String PICTURE_EXTRAS_ID = "id";
	
	public static final String CHECKBOX_CHECKED_IMAGE = "editor/checkbox_checked.png";
	public static final String CHECKBOX_UNCHECKED_IMAGE = "editor/checkbox_unchecked.png";
}
