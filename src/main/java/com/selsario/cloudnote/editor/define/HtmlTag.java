/*
 * Names the HTML tag strings the editor matches, grouped as headings, inline formatting, layout,
 * embedded objects and one tag that is not HTML.
 */
package com.selsario.cloudnote.editor.define;

public class HtmlTag {
	//title
	public static final String HEAD_1 = "h1";
	public static final String HEAD_2 = "h2";
	public static final String HEAD_3 = "h3";
	public static final String HEAD_4 = "h4";
	public static final String HEAD_5 = "h5";
	public static final String HEAD_6 = "h6";

	//format
	public static final String  BOLD = "b";
	/**
	 * HTML renders b and strong alike as bold, i and em as italic, and strike, s and del as
	 * struck-through text.
	 */
	public static final String  STRONG = "strong";
	public static final String  EM = "em";
	public static final String  ITALIC = "i";
	public static final String  UNDERLINE = "u";
	public static final String  STRIKE = "strike";
	public static final String  STRIKE_SHORT = "s";
	public static final String  DEL = "del";
	public static final String  HREF = "a";
	
	//layout
	public static final String  LIST_SYMBOL = "ul";
	public static final String  LIST_ITEM = "li";
	public static final String  LIST_NUM = "ol";
	public static final String  PARAGRAPH = "p";
	public static final String  BR = "br";
	
	//graphics object
	public static final String  IMAGE = "img";
	public static final String  INPUT = "input";
	
	//special
	public static final String  EMPTY_CHAR = "emptychar";
	
	/**
	 * span is an inline container with no formatting of its own.
	 */
	public static final String  SPAN = "span";
}
