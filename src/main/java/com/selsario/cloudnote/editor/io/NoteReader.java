/*
 * Builds an editor Document of Paragraph and Fragment nodes from a note's HTML. read swaps certain
 * private-use characters for img tags, parses the body with Jsoup and walks it recursively through
 * parse. Each element either appends a new Paragraph to the shared doc field or adds fragments to
 * the last paragraph, which achieveParagraph finds. The analyse* helpers turn inline style
 * attributes into PropertySet entries, using getValue and getValues to pull numbers out of CSS
 * text. Because doc is replaced at the start of read and every helper appends to it, the helpers
 * only work during a read call.
 */
package com.selsario.cloudnote.editor.io;

import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.define.Define;
import com.selsario.cloudnote.define.ResourceType;
import com.selsario.cloudnote.editor.core.Document;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.define.EditorDefine;
import com.selsario.cloudnote.editor.style.DefaultPaint;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.util.ColorUtil;
import com.selsario.cloudnote.util.MD5Util;
import com.selsario.cloudnote.util.ThumbnailUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoteReader {
	/**
	 * Document under construction; achieveParagraph reads its last paragraph, so every handler
	 * depends on what earlier handlers appended.
	 */
	private Document doc;

	/**
	 * Emoji replacement must run before Jsoup parsing because it inserts img markup that parse
	 * then turns into picture fragments. parseBodyFragment always wraps input in html/body, so
	 * get(0) finds the body. On the first parse(body) call the document is empty, achieveParagraph
	 * returns null, and a first paragraph is created.
	 */
	public Document read(String noteContent) {
		doc = new Document();
		String temp = emojiProcess(noteContent);
		Element body = Jsoup.parseBodyFragment(temp).getElementsByTag("body").get(0);
		parse(body);
		browseDocument(doc);
		// Runs once, after every paragraph and fragment has been appended.
		doc.refreshCp();
		return doc;
	}

	/**
	 * Prints each paragraph and its fragments to standard output. Paragraphs and fragments form
	 * circular lists, so each loop starts at the head and stops when next() comes back to it. An
	 * empty document returns before any cast.
	 */
	private void browseDocument(Document doc) {
		if (doc == null || doc.getChildHead() == null)
			return;
		Paragraph p = (Paragraph) doc.getChildHead();
		do {
			System.out.println(p);
			if (p != null && p.getChildHead() != null) {
				Fragment frag = p.getChildHead();
				do {
					if (frag instanceof TextFragment)
						System.out.println(((TextFragment) frag).getText());
					else
						System.out.println(frag);
					frag = frag.next();
				} while (frag != p.getChildHead());
			}
			p = (Paragraph) p.next();
		} while (p != doc.getChildHead());
	}

	/**
	 * && binds tighter than ||, so a new paragraph is opened only for a <p> that has child
	 * elements, or when the document has none yet. A <p> with only text joins the last paragraph.
	 */
	private void parse(Element elem) {
		Paragraph para;
		if (isParagraph(elem.nodeName()) && !elem.children().isEmpty() || achieveParagraph() == null) {
			para = new Paragraph();
			PropertySet propertySet = new PropertySet();
			Attributes attr = elem.attributes();
			analyseParagraphStyle(attr, propertySet);
			para.setPropertySet(propertySet);
			doc.append(para);
		} else
			para = achieveParagraph();

		// Tag names are matched in order and the first match wins. The Jsoup HTML parser
		// lowercases tag names, so the exact lowercase comparisons here and in the is* helpers
		// cover upper-case input too.
		if (elem.nodeName().equals("ul")) {
			parseListSymbol(elem);
		} else if (elem.nodeName().equals("ol")) {
			parseListNum(elem);
		} else if (isPicture(elem.nodeName())) {
			parseImage(elem);
		} else if (isHead(elem.nodeName())) {
			parseHead(elem);
		} else if (isBold(elem.nodeName())) {
			parseBold(elem);
		} else if (isItalic(elem.nodeName())) {
			parseItalic(elem);
		} else if (isStrike(elem.nodeName())) {
			parseStrike(elem);
		} else if (isUnderline(elem.nodeName())) {
			parseUnderline(elem);
		} else if (isInput(elem.nodeName())) {
			// Only checkbox inputs produce a fragment; any other input type adds nothing and its
			// children are not visited.
			if (elem.attr("type").equals("checkbox")) {
				parseCheckbox(elem);
			}
		} else if (isBr(elem.nodeName())) {
			parseBr(elem);
		} else if (elem.nodeName().equals("a")) {
			parseHref(elem);
		} else if (elem.nodeName().equals("emptychar")) {
			this.parseEmptyChar(elem);
		} else {
			// For mixed content, own text is wrapped in spans so it is emitted in document order
			// by the child loop below. Without this step, Jsoup's ownText would join all loose
			// text into one fragment placed ahead of every child.
			if (elem.hasText() && !elem.ownText().equals("") && !elem.children().isEmpty()) {
				this.textProcess(elem);
			}
			// After textProcess the text sits in spans, so this branch mostly handles elements
			// with text but no child elements. Example: <span style="color:#FF0000">hi</span>
			// becomes one red "hi" fragment in the current paragraph.
			if (elem.hasText() && !elem.ownText().equals("")) {
				Fragment fragment = new TextFragment(elem.ownText());
				PropertySet propertySet = new PropertySet();
				Attributes attr = elem.attributes();
				analyseTextFragmentStyle(attr, propertySet);
				inheritProperty(propertySet, para.getPropertySet());
				fragment.setPropertySet(propertySet);
				para.append(fragment);
			}
			// Children are read after any textProcess rewrite, so the loop sees the new span
			// children, not the original ones.
			Elements elements = elem.children();
			for (int j = 0; j < elements.size(); j++) {
				Element element = elements.get(j);
				System.out.println(element.nodeName());
				parse(element);
			}
		}
	}

	/**
	 * Rebuilds the inner HTML so every run of loose text between child elements becomes a span.
	 * Example: html "a<b>x</b>c" with child <b>x</b>: index 1 > start 0 gives "<span>a</span>",
	 * the child is copied, start becomes 1+8=9, and the tail gives "<span>c</span>". A child whose
	 * outerHtml is not found verbatim is skipped, and its markup stays inside the following span's
	 * text.
	 */
	private void textProcess(Element elem) {
		Elements elements = elem.children();
		if (elements.isEmpty()) {
			return;
		}
		String txt = elem.html();
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int index = 0;
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			if (txt.contains(element.outerHtml())) {
				index = txt.indexOf(element.outerHtml(), start);
				if (index > start) {
					sb.append("<span>" + txt.substring(start, index) + "</span>");
				}
				sb.append(element.outerHtml());
				start = index + element.outerHtml().length();
			}
		}
		if (start < txt.length()) {
			sb.append("<span>" + txt.substring(start) + "</span>");
		}
		elem.html(sb.toString());
	}

	// Replaces emoji characters from the private-use range with bundled emoji images
	private String emojiProcess(String noteContent) {
		char[] array = noteContent.toCharArray();
		String newContent = noteContent;
		for (char c : array) {
			if (c >= '\uE001' && c <= '\uE537') {
				String str = "<img src=\"emoji/emoji-" + new String(Integer.toHexString(c)).toUpperCase() + ".png\"" + " style=\"width:60px; height:60px;\"/>";
				newContent = newContent.replace(c + "", str);
			}
		}
		return newContent;
	}

	/**
	 * Own text of the list element goes into the current paragraph. Only children whose tag name
	 * ends in "li" become items, each with index -1 to mark a bullet item; other children are
	 * dropped with their contents.
	 */
	private void parseListSymbol(Element elem) {
		Paragraph para = achieveParagraph();
		Elements elements = elem.children();

		if (elem.hasText() && !elem.ownText().equals("")) {
			Fragment frag = new TextFragment(elem.ownText());
			PropertySet propertySet = new PropertySet();
			Attributes attr = elem.attributes();
			analyseTextFragmentStyle(attr, propertySet);
			inheritProperty(propertySet, para.getPropertySet());
			frag.setPropertySet(propertySet);
			para.append(frag);
		}

		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			if (element.nodeName().endsWith("li"))
				parseListItem(element, -1);
		}
	}

	/**
	 * Unlike the bullet list, each li child gets a running index. Example: children li, div, li
	 * give indices 1 and 2, and the div is dropped.
	 */
	private void parseListNum(Element elem) {
		Paragraph para = achieveParagraph();
		Elements elements = elem.children();

		if (elem.hasText() && !elem.ownText().equals("")) {
			Fragment frag = new TextFragment(elem.ownText());
			PropertySet propertySet = new PropertySet();
			Attributes attr = elem.attributes();
			analyseTextFragmentStyle(attr, propertySet);
			inheritProperty(propertySet, para.getPropertySet());
			frag.setPropertySet(propertySet);
			para.append(frag);
		}

		int index = 0;
		for (int i = 0; i < elements.size(); i++) {
			Element element = elements.get(i);
			if (element.nodeName().endsWith("li")) {
				index++;
				parseListItem(element, index);
			}

		}
	}

	/**
	 * Every list item opens its own paragraph. Any positive index selects the numbered flag and
	 * anything else the symbol flag. The list margin set first can be replaced by a padding in the
	 * item's style, but analyseParagraphStyle still raises left, right and top margins to the
	 * editor minimums.
	 */
	private void parseListItem(Element elem, int index) {
		Paragraph para = new Paragraph();
		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.paragraph_margin_left, EditorDefine.PARAGRAPH_LIST_MARGINLEFT);
		propertySet.put(PropertyId.paragraph_margin_right, EditorDefine.PARAGRAPH_MARGINRIGHT);
		if (index > 0)
			propertySet.put(PropertyId.paragraph_list_num, true);
		else
			propertySet.put(PropertyId.paragraph_list_symbol, true);
		analyseParagraphStyle(elem.attributes(), propertySet);
		para.setPropertySet(propertySet);
		doc.append(para);

		// After textProcess, loose text lives in spans and ownText holds only what is left. The
		// TextFragment is appended even when that text is empty, so every item paragraph has at
		// least one fragment.
		textProcess(elem);
		PropertySet textProperty = new PropertySet();
		Attributes attr = elem.attributes();
		analyseTextFragmentStyle(attr, textProperty);
		inheritProperty(textProperty, para.getPropertySet());
		Fragment frag = new TextFragment(elem.ownText());
		frag.setPropertySet(textProperty);
		para.append(frag);
		Elements elements = elem.children();
		for (int i = 0; i < elements.size(); i++) {
			// The item paragraph is now last, so children attach to it unless they open their own
			// paragraph.
			parse(elements.get(i));
		}
	}

	/**
	 * An emptychar element becomes one fragment holding EditorDefine.EMPTY_CHAR in the current
	 * paragraph; the element's own contents are ignored.
	 */
	private void parseEmptyChar(Element elem) {
		Paragraph para = achieveParagraph();
		PropertySet propertySet = new PropertySet();
		Attributes attr = elem.attributes();
		Fragment fragment = new TextFragment(String.valueOf(EditorDefine.EMPTY_CHAR));
		analyseTextFragmentStyle(attr, propertySet);
		inheritProperty(propertySet, para.getPropertySet());
		fragment.setPropertySet(propertySet);
		para.append(fragment);
	}

	/**
	 * Only the element's own text becomes a bold fragment; its child elements are never visited.
	 * So <b>x<i>y</i></b> yields just a bold "x".
	 */
	private void parseBold(Element elem) {
		if (!elem.hasText() && !elem.ownText().equals(""))
			return;
		Paragraph para = achieveParagraph();
		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.text_bold, true);
		Attributes attr = elem.attributes();
		Fragment fragment = new TextFragment(elem.ownText());
		analyseTextFragmentStyle(attr, propertySet);
		inheritProperty(propertySet, para.getPropertySet());
		fragment.setPropertySet(propertySet);
		para.append(fragment);
	}

	/**
	 * Same pattern as parseBold, with the italic flag; nested children are not parsed.
	 */
	private void parseItalic(Element elem) {
		if (!elem.hasText() && !elem.ownText().equals(""))
			return;
		Paragraph para = achieveParagraph();
		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.text_italic, true);
		Attributes attr = elem.attributes();
		Fragment fragment = new TextFragment(elem.ownText());
		analyseTextFragmentStyle(attr, propertySet);
		inheritProperty(propertySet, para.getPropertySet());
		fragment.setPropertySet(propertySet);
		para.append(fragment);
	}

	/**
	 * Covers strike, s and del tags; only own text is kept and children are skipped.
	 */
	private void parseStrike(Element elem) {
		if (!elem.hasText() && !elem.ownText().equals(""))
			return;
		Paragraph para = achieveParagraph();
		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.text_strike, true);
		Attributes attr = elem.attributes();
		Fragment fragment = new TextFragment(elem.ownText());
		analyseTextFragmentStyle(attr, propertySet);
		inheritProperty(propertySet, para.getPropertySet());
		fragment.setPropertySet(propertySet);
		para.append(fragment);
	}

	/**
	 * Underline variant of the same pattern; a style attribute on the element can still add color,
	 * size or background.
	 */
	private void parseUnderline(Element elem) {
		if (!elem.hasText() && !elem.ownText().equals(""))
			return;
		Paragraph para = achieveParagraph();
		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.text_underline, true);
		Attributes attr = elem.attributes();
		Fragment fragment = new TextFragment(elem.ownText());
		analyseTextFragmentStyle(attr, propertySet);
		inheritProperty(propertySet, para.getPropertySet());
		fragment.setPropertySet(propertySet);
		para.append(fragment);
	}

	/**
	 * A br always starts a new paragraph, and later inline content joins it through
	 * achieveParagraph. Example: a div with "a<br>b" becomes spans around the br, putting "a" in
	 * the old paragraph and "b" in the new one.
	 */
	private void parseBr(Element elem) {
		Paragraph para = new Paragraph();
		PropertySet propertySet = new PropertySet();
		analyseParagraphStyle(elem.attributes(), propertySet);
		para.setPropertySet(propertySet);
		doc.append(para);
	}

	/**
	 * The 45x45 size is set first, so a style width or height replaces it;
	 * analysePictureFragmentStyle only falls back to full-screen sizes when a value is missing or
	 * not positive. The image is picked by the presence of a checked attribute, whatever its
	 * value.
	 */
	private void parseCheckbox(Element elem) {
		Paragraph para = achieveParagraph();
		PropertySet propertySet = new PropertySet();
		Attributes attr = elem.attributes();

		propertySet.put(PropertyId.picture_width, 45);
		propertySet.put(PropertyId.picture_height, 45);
		analysePictureFragmentStyle(attr, propertySet);
		inheritProperty(propertySet, para.getPropertySet());
		Fragment fragment = new PictureFragment(attr.hasKey("checked") ? "editor/checkbox_checked.png" : "editor/checkbox_unchecked.png");
		fragment.setPropertySet(propertySet);
		para.append(fragment);
	}

	/**
	 * Sources are tried in order: server resource id, local resource id, then a plain src. Ids go
	 * through Integer.parseInt, so a non-numeric id throws NumberFormatException out of read. If
	 * no resource is found, fragment stays null and nothing is appended.
	 */
	private void parseImage(Element elem) {
		Paragraph para = achieveParagraph();
		Fragment fragment = null;
		PropertySet propertySet = new PropertySet();
		Attributes attr = elem.attributes();
		if (attr.hasKey("ybjsrcid")) {
			int serverId = Integer.parseInt(attr.get("ybjsrcid"));
			Resource res = LogicCore.getInstance().getResourceByServerId(serverId);
			if (res != null) {
				if (ResourceType.isImage(res.type)) {
					fragment = new PictureFragment(res.path);
					// Each side of the natural size is capped on its own. Example: a 2000x900
					// image with widthPx 1080 and heightPx 1920 gets 1080x900. If the size cannot
					// be read (0 or less), no size is set and the style step falls back to widthPx
					// by heightPx.
					int[] WH = BitmapUtils.getImageWH(res.path);
					if (WH[0] > 0 && WH[1] > 0) {
						propertySet.put(PropertyId.picture_width, Math.min(WH[0], Define.widthPx));
						propertySet.put(PropertyId.picture_height, Math.min(WH[1], Define.heightPx));
					}
				} else {
					// A resource that is not an image is shown by its thumbnail, carrying the
					// resource id and name as extras. It is sized half the screen width by a
					// quarter of it; for widthPx 1080 that is 540x270.
					fragment = new PictureFragment(ThumbnailUtil.getThumbnailPath(res));
					HashMap<String, Object> linkExtra = new HashMap<String, Object>();
					linkExtra.put("id", res.id);
					linkExtra.put("text", res.name);
					propertySet.put(PropertyId.picture_extras, linkExtra);
					propertySet.put(PropertyId.picture_width, Define.widthPx / 2);
					propertySet.put(PropertyId.picture_height, Define.widthPx / 4);
				}
			}
		} else if (attr.hasKey("locsrcid")) {
			int localId = Integer.parseInt(attr.get("locsrcid"));
			Resource res = LogicCore.getInstance().getResource(localId);
			if (res != null) {
				if (ResourceType.isImage(res.type)) {
					fragment = new PictureFragment(res.path);
					int[] WH = BitmapUtils.getImageWH(res.path);
					if (WH[0] > 0 && WH[1] > 0) {
						propertySet.put(PropertyId.picture_width, Math.min(WH[0], Define.widthPx));
						propertySet.put(PropertyId.picture_height, Math.min(WH[1], Define.heightPx));
					}
				} else {
					fragment = new PictureFragment(ThumbnailUtil.getThumbnailPath(res));
					HashMap<String, Object> linkExtra = new HashMap<String, Object>();
					linkExtra.put("id", res.id);
					linkExtra.put("text", res.name);
					propertySet.put(PropertyId.picture_extras, linkExtra);
					propertySet.put(PropertyId.picture_width, Define.widthPx / 2);
					propertySet.put(PropertyId.picture_height, Define.widthPx / 4);
				}
			}
		} else if (attr.hasKey("src")) {
			fragment = new PictureFragment(attr.get("src"));
			// A src is looked up in a local cache file named by the MD5 of the src string under
			// resourcePath. When that file is missing, a 1x1 size is stored, which a style width
			// or height can still replace.
			String path = CloudNoteApp.getInstance().resourcePath + MD5Util.getMD5Str(((PictureFragment) fragment).getPicPath());
			if (new File(path).exists()) {
				int[] WH = BitmapUtils.getImageWH(path);
				Log.d("achieve", "width " + WH[0] + " height " + WH[1]);
				if (WH[0] > 0 && WH[1] > 0) {
					propertySet.put(PropertyId.picture_width, Math.min(WH[0], Define.widthPx));
					propertySet.put(PropertyId.picture_height, Math.min(WH[1], Define.heightPx));
				}
			} else {
				propertySet.put(PropertyId.picture_width, 1);
				propertySet.put(PropertyId.picture_height, 1);
			}
		}
		// Style runs after the source-based sizes, so explicit CSS wins over natural or default
		// dimensions.
		analysePictureFragmentStyle(attr, propertySet);
		inheritProperty(propertySet, para.getPropertySet());
		if (fragment != null) {
			fragment.setPropertySet(propertySet);
			para.append(fragment);
		}
	}

	/**
	 * Only the link's own text is kept; the href attribute is not read. The fixed color is set
	 * before style parsing, so an inline color replaces it. Underline is forced after style
	 * parsing, so it cannot be turned off. With no own text nothing is appended.
	 */
	private void parseHref(Element elem) {
		Paragraph para = achieveParagraph();
		PropertySet propertySet = new PropertySet();
		propertySet.put(PropertyId.text_color, 0xFF0000FF);
		Attributes attr = elem.attributes();
		if (elem.hasText() && !elem.ownText().equals("")) {
			Fragment frag = new TextFragment(elem.ownText());
			analyseTextFragmentStyle(attr, propertySet);
			propertySet.put(PropertyId.text_underline, true);
			inheritProperty(propertySet, para.getPropertySet());
			frag.setPropertySet(propertySet);
			para.append(frag);
		}
	}

	/**
	 * Every heading opens its own paragraph. The size for h1 to h6 is set after
	 * analyseTextFragmentStyle, so it overrides any inline font-size. Child elements are parsed
	 * afterwards and attach to this heading paragraph unless they open their own.
	 */
	private void parseHead(Element elem) {
		Paragraph para = new Paragraph();
		PropertySet propertySet = new PropertySet();
		analyseParagraphStyle(elem.attributes(), propertySet);
		para.setPropertySet(propertySet);
		doc.append(para);

		PropertySet textProperty = new PropertySet();
		Attributes attr = elem.attributes();
		analyseTextFragmentStyle(attr, textProperty);
		inheritProperty(textProperty, para.getPropertySet());
		if (elem.nodeName().equals("h1"))
			textProperty.put(PropertyId.text_size, EditorDefine.FONTSIZE_XXXXLARGE);
		else if (elem.nodeName().equals("h2"))
			textProperty.put(PropertyId.text_size, EditorDefine.FONTSIZE_XXXLARGE);
		else if (elem.nodeName().equals("h3"))
			textProperty.put(PropertyId.text_size, EditorDefine.FONTSIZE_XXLARGE);
		else if (elem.nodeName().equals("h4"))
			textProperty.put(PropertyId.text_size, EditorDefine.FONTSIZE_XLARGE);
		else if (elem.nodeName().equals("h5"))
			textProperty.put(PropertyId.text_size, EditorDefine.FONTSIZE_LARGE);
		else if (elem.nodeName().equals("h6"))
			textProperty.put(PropertyId.text_size, EditorDefine.FONTSIZE_MEDIUM);
		Fragment frag = new TextFragment(elem.ownText());
		frag.setPropertySet(textProperty);
		para.append(frag);
		Elements elements = elem.children();
		for (int i = 0; i < elements.size(); i++) {
			parse(elements.get(i));
		}
	}

	/**
	 * Splits the style attribute on ';' and checks "padding-" before "padding", so side-specific
	 * entries are not read as the shorthand. With the shorthand, one number sets all sides and two
	 * numbers put the first on left and right and the second on top and bottom. Four numbers are
	 * read as left, top, right, bottom; three are ignored. Example: "padding: 10px 20px" gives
	 * left/right 10 and top/bottom 20.
	 */
	private void analyseParagraphStyle(Attributes attr, PropertySet propertySet) {
		if (attr != null && attr.hasKey("style")) {
			String style = attr.get("style");
			String[] styles = style.split(";");
			for (String s : styles) {
				if (s.toLowerCase().contains("padding-")) {
					int value = getValue(s);
					if (s.contains("padding-left")) {
						propertySet.put(PropertyId.paragraph_margin_left, value);
					} else if (s.contains("padding-top")) {
						propertySet.put(PropertyId.paragraph_margin_top, value);
					} else if (s.contains("padding-right")) {
						propertySet.put(PropertyId.paragraph_margin_right, value);
					} else if (s.contains("padding-bottom")) {
						propertySet.put(PropertyId.paragraph_margin_bottom, value);
					}
				} else if (s.toLowerCase().contains("padding")) {
					int[] values = getValues(s);
					if (values.length == 1) {
						propertySet.put(PropertyId.paragraph_margin_left, values[0]);
						propertySet.put(PropertyId.paragraph_margin_top, values[0]);
						propertySet.put(PropertyId.paragraph_margin_right, values[0]);
						propertySet.put(PropertyId.paragraph_margin_bottom, values[0]);
					} else if (values.length == 2) {
						propertySet.put(PropertyId.paragraph_margin_left, values[0]);
						propertySet.put(PropertyId.paragraph_margin_top, values[1]);
						propertySet.put(PropertyId.paragraph_margin_right, values[0]);
						propertySet.put(PropertyId.paragraph_margin_bottom, values[1]);
					} else if (values.length == 4) {
						propertySet.put(PropertyId.paragraph_margin_left, values[0]);
						propertySet.put(PropertyId.paragraph_margin_top, values[1]);
						propertySet.put(PropertyId.paragraph_margin_right, values[2]);
						propertySet.put(PropertyId.paragraph_margin_bottom, values[3]);
					}
				} else if (s.toLowerCase().contains("line-height")) {
					String attr_value = s.substring(s.indexOf(":") + 1).trim();
					float lineHeight = getLineHeight(attr_value);
					if (lineHeight > 0) {
						propertySet.put(PropertyId.paragraph_line_height, lineHeight);
					}
				}
			}
		}
		// Missing margins count as 0, so left, right and top always end at least at the editor
		// minimums. The bottom margin is not raised.
		if (((Integer) propertySet.get(PropertyId.paragraph_margin_left, 0)).intValue() < EditorDefine.PARAGRAPH_MARGINLEFT) {
			propertySet.put(PropertyId.paragraph_margin_left, EditorDefine.PARAGRAPH_MARGINLEFT);
		}
		if (((Integer) propertySet.get(PropertyId.paragraph_margin_right, 0)).intValue() < EditorDefine.PARAGRAPH_MARGINRIGHT) {
			propertySet.put(PropertyId.paragraph_margin_right, EditorDefine.PARAGRAPH_MARGINRIGHT);
		}
		if (((Integer) propertySet.get(PropertyId.paragraph_margin_top, 0)).intValue() < EditorDefine.PARAGRAPH_MARGINTOP) {
			propertySet.put(PropertyId.paragraph_margin_top, EditorDefine.PARAGRAPH_MARGINTOP);
		}
	}

	/**
	 * "background-color" must be tested before "color" because it also contains "color".
	 * getColor's -1 result means no color, and nothing is stored. getFontSize never returns -1, so
	 * any font-size entry stores a size.
	 */
	private void analyseTextFragmentStyle(Attributes attr, PropertySet propertySet) {
		if (attr != null && attr.hasKey("style")) {
			String style = attr.get("style");
			String[] styles = style.split(";");
			for (String s : styles) {
				String attr_value = s.substring(s.indexOf(":") + 1).trim();

				if (s.toLowerCase().contains("background-color")) {
					int bgColor = getColor(attr_value);
					if (bgColor != -1) {
						propertySet.put(PropertyId.text_background, bgColor);
					}
				} else if (s.toLowerCase().contains("color")) {
					int textColor = getColor(attr_value);
					if (textColor != -1) {
						propertySet.put(PropertyId.text_color, textColor);
					}
				} else if (s.toLowerCase().contains("font-size")) {
					int textSize = getFontSize(attr_value);
					if (textSize != -1) {
						propertySet.put(PropertyId.text_size, textSize);
					}
				} else if (s.toLowerCase().contains("line-height")) {
					float lineHeight = getLineHeight(attr_value);
					if (lineHeight > 0) {
						propertySet.put(PropertyId.text_line_height, lineHeight);
					}
				}
			}
		}
	}

	/**
	 * "margin-" is tested before "margin" for the same reason as padding, and margins are mapped
	 * in the same way. Percent sizes scale the screen size. Example: width:50% with widthPx 1080
	 * gives 540. Missing or non-positive sizes then fall back to the full widthPx or heightPx.
	 */
	private void analysePictureFragmentStyle(Attributes attr, PropertySet propertySet) {
		if (attr != null && attr.hasKey("style")) {
			String style = attr.get("style");
			String[] styles = style.split(";");
			for (String s : styles) {
				if (s.toLowerCase().contains("margin-")) {
					int value = getValue(s);
					if (s.contains("margin-left")) {
						propertySet.put(PropertyId.picture_magin_left, value);
					} else if (s.contains("margin-right")) {
						propertySet.put(PropertyId.picture_magin_right, value);
					} else if (s.contains("margin-top")) {
						propertySet.put(PropertyId.picture_magin_top, value);
					} else if (s.contains("margin-bottom")) {
						propertySet.put(PropertyId.picture_magin_bottom, value);
					}
				} else if (s.toLowerCase().contains("margin")) {
					int[] values = getValues(s);
					if (values.length == 1) {
						propertySet.put(PropertyId.picture_magin_left, values[0]);
						propertySet.put(PropertyId.picture_magin_top, values[0]);
						propertySet.put(PropertyId.picture_magin_right, values[0]);
						propertySet.put(PropertyId.picture_magin_bottom, values[0]);
					} else if (values.length == 2) {
						propertySet.put(PropertyId.picture_magin_left, values[0]);
						propertySet.put(PropertyId.picture_magin_top, values[1]);
						propertySet.put(PropertyId.picture_magin_right, values[0]);
						propertySet.put(PropertyId.picture_magin_bottom, values[1]);
					} else if (values.length == 4) {
						propertySet.put(PropertyId.picture_magin_left, values[0]);
						propertySet.put(PropertyId.picture_magin_top, values[1]);
						propertySet.put(PropertyId.picture_magin_right, values[2]);
						propertySet.put(PropertyId.picture_magin_bottom, values[3]);
					}
				} else if (s.toLowerCase().contains("width")) {
					int value = getValue(s);
					if (value != -1) {
						if (s.contains("%"))
							propertySet.put(PropertyId.picture_width, (int) (value / 100f * Define.widthPx));
						else
							propertySet.put(PropertyId.picture_width, value);
					}
				} else if (s.toLowerCase().contains("height")) {
					int value = getValue(s);
					if (value != -1) {
						if (s.contains("%"))
							propertySet.put(PropertyId.picture_height, (int) (value / 100f * Define.heightPx));
						else
							propertySet.put(PropertyId.picture_height, value);
					}
				}
			}
		}

		if (!propertySet.contain(PropertyId.picture_width) || ((Integer) propertySet.get(PropertyId.picture_width)).intValue() <= 0) {
			propertySet.put(PropertyId.picture_width, Define.widthPx);
		}
		if (!propertySet.contain(PropertyId.picture_height) || ((Integer) propertySet.get(PropertyId.picture_height)).intValue() <= 0) {
			propertySet.put(PropertyId.picture_height, Define.heightPx);
		}
	}

	/**
	 * Returns the first run of digits as an int, or -1 if there is none. Examples: "padding-left:
	 * 12px" gives 12, "1.5em" gives 1 because '.' ends the run, and "-5px" gives 5 since the sign
	 * is not read. A very long run of digits makes parseInt throw.
	 */
	public int getValue(String s) {
		String value = "";
		boolean digitFlag = false;
		for (char c : s.toCharArray()) {
			if (digitFlag) {
				if (!Character.isDigit(c)) {
					return Integer.parseInt(value);
				}
			}
			if (Character.isDigit(c)) {
				digitFlag = true;
				value += String.valueOf(c);
			}
		}
		return digitFlag ? Integer.parseInt(value) : -1;
	}

	/**
	 * Collects every run of digits in order. A run ending at the last character is added by the
	 * index check, because no non-digit follows to flush it. Example: "rgb(10, 20, 30)" gives [10,
	 * 20, 30], and "padding: 4px 8px" gives [4, 8].
	 */
	public int[] getValues(String s) {
		ArrayList<String> array = new ArrayList<String>();
		boolean digitFlag = false;
		String value = null;
		int index = 0;
		for (char c : s.toCharArray()) {
			if (digitFlag && !Character.isDigit(c)) {
				array.add(value);
				digitFlag = false;
			} else if (Character.isDigit(c)) {
				if (digitFlag) {
					value += String.valueOf(c);
				} else {
					digitFlag = true;
					value = String.valueOf(c);
				}
				if (index == s.length() - 1)
					array.add(value);
			}
			index++;
		}
		int[] values = new int[array.size()];
		for (int i = 0; i < array.size(); i++) {
			values[i] = Integer.parseInt(array.get(i));
		}
		return values;
	}

	/**
	 * Handles #AARRGGBB (9 chars) and #RRGGBB (7 chars); other hex lengths such as #RGB leave -1.
	 * For rgb or rgba only the first three numbers are used, and fewer than three throw
	 * ArrayIndexOutOfBoundsException. Example: "#80FF0000" gives argb(128, 255, 0, 0). Anything
	 * else is passed to ColorUtil.nameToHex.
	 */
	private int getColor(String attr_value) {
		int value = -1;
		if (attr_value.equals("transparent") || attr_value.equals("inherit")) {
			value = -1;
		} else if (attr_value.startsWith("#")) {
			if (attr_value.length() == 9) {
				String a = attr_value.substring(1, 3);
				String r = attr_value.substring(3, 5);
				String g = attr_value.substring(5, 7);
				String b = attr_value.substring(7);
				value = Color.argb(Integer.parseInt(a, 16), Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16));
			} else if (attr_value.length() == 7) {
				String r = attr_value.substring(1, 3);
				String g = attr_value.substring(3, 5);
				String b = attr_value.substring(5);
				value = Color.rgb(Integer.parseInt(r, 16), Integer.parseInt(g, 16), Integer.parseInt(b, 16));
			}
		} else if (attr_value.startsWith("rgb")) {
			int[] colors = getValues(attr_value);
			value = Color.rgb(colors[0], colors[1], colors[2]);
		} else {
			value = ColorUtil.nameToHex(attr_value);
		}
		return value;
	}

	/**
	 * CSS size keywords map to editor constants. Any percentage becomes medium, and other values
	 * take their leading digits. Example: "14px" gives 14 and "1.2em" gives 1. A value with no
	 * digits also falls back to medium, so the result is never -1.
	 */
	private int getFontSize(String attr_value) {
		int textSize;
		if (attr_value.equals("xx-small")) {
			textSize = EditorDefine.FONTSIZE_XXSMALL;
		} else if (attr_value.equals("x-small")) {
			textSize = EditorDefine.FONTSIZE_XSMALL;
		} else if (attr_value.equals("small")) {
			textSize = EditorDefine.FONTSIZE_SMALL;
		} else if (attr_value.equals("medium")) {
			textSize = EditorDefine.FONTSIZE_MEDIUM;
		} else if (attr_value.equals("large")) {
			textSize = EditorDefine.FONTSIZE_LARGE;
		} else if (attr_value.equals("x-large")) {
			textSize = EditorDefine.FONTSIZE_XLARGE;
		} else if (attr_value.equals("xx-large")) {
			textSize = EditorDefine.FONTSIZE_XXLARGE;
		} else if (attr_value.contains("%")) {
			textSize = EditorDefine.FONTSIZE_MEDIUM;
		} else {
			textSize = getValue(attr_value);
		}
		if (textSize == -1) {
			textSize = EditorDefine.FONTSIZE_MEDIUM;
		}
		return textSize;
	}

	/**
	 * A bare number such as "1.5" is used directly as a multiplier. "150%" becomes 1.5. "24px"
	 * becomes 24 times DENSITY divided by the default paint's font height (descent minus ascent),
	 * giving a multiple of the default line. Other units stay -1, which callers ignore since they
	 * accept only positive values.
	 */
	private float getLineHeight(String attr_value) {
		float lineHeight = -1;
		try {
			lineHeight = Float.parseFloat(attr_value);
		} catch (NumberFormatException e) {
			if (attr_value.contains("%")) {
				lineHeight = getValue(attr_value) / 100f;
			} else if (attr_value.contains("px")) {
				float height = getValue(attr_value) * Define.DENSITY;
				Paint paint = new DefaultPaint();
				lineHeight = height / (paint.descent() - paint.ascent());
			}
		}
		return lineHeight;
	}

	/**
	 * The head's previous node is the tail of the circular paragraph list, which is where inline
	 * content is added; the result is null only while the document is empty.
	 */
	private Paragraph achieveParagraph() {
		return doc.getChildHead() != null ? (Paragraph) doc.getChildHead().previous() : null;
	}

	private boolean isParagraph(String nodeName) {
		return nodeName != null && nodeName.equals("p");
	}

	private boolean isPicture(String nodeName) {
		return nodeName != null && nodeName.equals("img");
	}

	private boolean isHead(String nodeName) {
		return nodeName != null && (nodeName.equals("h1") || nodeName.equals("h2") || nodeName.equals("h3") || nodeName.equals("h4") || nodeName.equals("h5") || nodeName.equals("h6"));
	}

	private boolean isBold(String nodeName) {
		return nodeName != null && (nodeName.equals("b") || nodeName.equals("strong"));
	}

	private boolean isItalic(String nodeName) {
		return nodeName != null && (nodeName.equals("i") || nodeName.equals("em"));
	}

	private boolean isStrike(String nodeName) {
		return nodeName != null && (nodeName.equals("strike") || nodeName.equals("s") || nodeName.equals("del"));
	}

	private boolean isUnderline(String nodeName) {
		return nodeName != null && (nodeName.equals("u"));
	}

	private boolean isInput(String nodeName) {
		return nodeName != null && nodeName.equals("input");
	}

	private boolean isBr(String nodeName) {
		return nodeName != null && nodeName.equals("br");
	}

	/**
	 * Copies only text_line_height from the parent set, and only when the child has none, so the
	 * fragment's own style value always wins.
	 */
	private void inheritProperty(PropertySet childPropertySet, PropertySet parentPropertySet) {
		if (!childPropertySet.contain(PropertyId.text_line_height) && parentPropertySet.contain(PropertyId.text_line_height)) {
			childPropertySet.put(PropertyId.text_line_height, parentPropertySet.get(PropertyId.text_line_height));
		}
	}
}
