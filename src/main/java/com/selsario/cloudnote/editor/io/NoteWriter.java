/*
 * Converts an editor Document into an HTML body fragment with jsoup and keeps the note's stored
 * resources in step with it. getContent walks the paragraphs, parseParagraph walks each
 * paragraph's fragments, and the parse overloads write text as styled inline tags and pictures as
 * img, emoji, checkbox or plain src elements. resourceIds holds every resource id written so far;
 * a picture whose resource is already in it is copied to a new file with a new resource record, so
 * each img refers to its own resource. Once the whole tree has been written, deleteResources
 * deletes or updates the note's resources that were never referenced.
 */
package com.selsario.cloudnote.editor.io;

import android.graphics.Color;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.editor.core.Document;
import com.selsario.cloudnote.editor.core.Fragment;
import com.selsario.cloudnote.editor.core.Paragraph;
import com.selsario.cloudnote.editor.core.PictureFragment;
import com.selsario.cloudnote.editor.core.TextFragment;
import com.selsario.cloudnote.editor.style.PropertyId;
import com.selsario.cloudnote.editor.style.PropertySet;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class NoteWriter {
	
	private int noteId;
	
	private ArrayList<Integer> resourceIds;
	
	public NoteWriter(int noteId) {
		this.noteId = noteId;
		resourceIds = new ArrayList<Integer>();
	}
	
	public String getContent(Document document) {
		// A document of length 1 whose fragment at cp 1 is the '\0' placeholder counts as empty
		// and gives "".
		if (document != null && document.getChildHead() != null) {
			if (document.length() == 1) {
				Fragment fragment = document.getFragmentContainCp(1);
				if (fragment != null && 
					fragment instanceof TextFragment && 
					((TextFragment)fragment).getText().equals(String.valueOf('\0'))) {
					return "";
				}
			}
			
			
			// Parsing an empty fragment gives a document with an empty body to append to.
			org.jsoup.nodes.Document xmlDocument = Jsoup.parseBodyFragment("");
			Element body = xmlDocument.body();
			Paragraph paragraph = (Paragraph) document.getChildHead();
			
			// list holds the open ol or ul while paragraphs of the same list kind follow one
			// another; a plain paragraph resets it, so num, num, plain, num gives ol(li, li), p,
			// ol(li).
			Element list = null;
			do {
				// A paragraph with no fragments writes nothing and leaves list as it is, so list
				// items on either side of it share one list.
				if (paragraph.getChildHead() != null) {
					Element p = null;
					// The numbered flag is tested first, so a paragraph with both flags goes into
					// an ol.
					if ((Boolean) paragraph.getPropertySet().get(PropertyId.paragraph_list_num, false)) {
						if (list == null || !list.tagName().equals("ol")) {
							list = body.appendElement("ol");
						}
						p = list.appendElement("li");
					} else if ((Boolean) paragraph.getPropertySet().get(PropertyId.paragraph_list_symbol, false)) {
						if (list == null || !list.tagName().equals("ul")) {
							list = body.appendElement("ul");
						}
						p = list.appendElement("li");
					} else {
						list = null;
						p = body.appendElement("p");
					}
					parseParagraph(paragraph, p);
				}
				// The paragraphs form a circular list, so the walk stops when it gets back to the
				// head.
				paragraph = (Paragraph) paragraph.next();
			} while (paragraph != document.getChildHead());
			
			// delete unused resources
			deleteResources();
			
			// body.html() returns only what is inside body, without the body tag itself.
			return body.html();
		} else {
			return "";
		}

	}
	
	private void parseParagraph(Paragraph paragraph, Element p) {
		if (paragraph != null && paragraph.getChildHead() != null) {
			Fragment fragNode = paragraph.getChildHead();
			
			do {
				if (fragNode instanceof TextFragment) {
					parse((TextFragment)fragNode, p);
				} else if (fragNode instanceof PictureFragment) {
					parse((PictureFragment)fragNode, p);
				}
				fragNode = fragNode.next();
				
			} while (fragNode != paragraph.getChildHead());
		}
	}
	
	private void parse(TextFragment fragment, Element p) {
		// Null or empty text produces no element. An empty line's '\0' is written as <emptychar>,
		// which NoteReader turns back into '\0'.
		if (fragment != null && fragment.getText() != null && !(fragment.getText()).equals("")) {
			// Only one tag is chosen, using getFitTag's order, and a null tag falls back to span.
			String tag = fragment.getText().equals(String.valueOf('\0'))
					? "emptychar" : getFitTag(fragment.getPropertySet());
			Element node;
			if (tag == null) {
				node = p.appendElement("span");
			} else {
				node = p.appendElement(tag);
			}
			
			parseTextAttr(node, fragment.getPropertySet());
			if (!"emptychar".equals(tag)) {
				// appendText adds a text node, so jsoup escapes markup characters in the text on
				// output.
				node.appendText(fragment.getText());
			}
		}
	}
	
	private void parse(PictureFragment fragment, Element p) {
		if (fragment != null) {
			Element node;
			// A non-null resource means the picture path belongs to a stored resource of the note.
			Resource resource = LogicCore.getInstance().getResourceByResPath(fragment.getPicPath());
			if (resource != null) {
				// A second use of the same resource in this document copies the file and records
				// the copy as a new resource with status 3, so the two img elements do not share
				// an id.
				if (resourceIds.contains(resource.id)) {
					// The count of ids so far keeps copies made in the same millisecond apart.
					String newPath = 
						CloudNoteApp.getInstance().resourcePath +
						System.currentTimeMillis() + "_" + resourceIds.size() + ".png";
					FileUtil.copyFile(resource.path, newPath);
					
					File file = new File(newPath);
					// If the copy did not produce a file, no img is written for this fragment.
					if (file.exists()) {
						Resource newResource = new Resource(-1, -1, resource.noteId, -1, 
								System.currentTimeMillis(), System.currentTimeMillis(), newPath, 
								resource.name, resource.type, 3, file.length());
						
						LogicCore.getInstance().createResource(newResource);
						// The new record is looked up again by its path to learn the id it was
						// given, because it was built with -1.
						newResource = LogicCore.getInstance().getResourceByResPath(newPath);
						
						if (newResource != null) {
							resourceIds.add(newResource.id);
							
							node = p.appendElement("img");
							parsePictureAttr(node, fragment.getPropertySet());
							node.attr("locsrcid", String.valueOf(newResource.id));
						}
					}
				} else {
					resourceIds.add(resource.id);
					
					node = p.appendElement("img");
					parsePictureAttr(node, fragment.getPropertySet());
					// A resourceId of -1 means the img refers to the resource by its local id;
					// otherwise it uses resourceId, and ResourceHtmlProcess later swaps locsrcid
					// for ybjsrcid.
					if (resource.resourceId == -1) {
						node.attr("locsrcid", String.valueOf(resource.id));
					} else {
						node.attr("ybjsrcid", String.valueOf(resource.resourceId));
					}
				}
				
			} else if (fragment.getPicPath().startsWith("emoji/emoji-")) {
				// The prefix and the last four characters are cut and the rest is read as hex:
				// "emoji/emoji-263a.png" gives "263a", which becomes the char 0x263A.
				String emojiCode = fragment.getPicPath().
					substring("emoji/emoji-".length(), fragment.getPicPath().length() - 4);
				node = p.appendElement("span");
				node.text(String.valueOf((char) Integer.parseInt(emojiCode, 16)));
				
			} else if (fragment.getPicPath().startsWith("editor/checkbox")) {
				node = p.appendElement("input");
				node.attr("type", "checkbox");
				
				// Only checkbox_checked.png adds the checked attribute; any other checkbox path
				// writes an unchecked box.
				if (fragment.getPicPath().equals("editor/checkbox_checked.png")) {
					node.attr("checked", "checked");
				}
				
			} else if (fragment.getPicPath().startsWith("image/note_icon")) {
				// A note icon is written only when picture_extras holds an "id" whose resource
				// exists; otherwise the fragment yields nothing.
				if (fragment.getPropertySet().contain(PropertyId.picture_extras)) {
					HashMap<String, Object> map = (HashMap<String, Object>) fragment.getPropertySet().get(PropertyId.picture_extras);
					if (map.containsKey("id")) {
						int res_id = (Integer) map.get("id");
						Resource iconResource = LogicCore.getInstance().getResource(res_id);
						
						if (iconResource != null) {
							if (resourceIds.contains(res_id)) {
								File file = new File(iconResource.path);
								if (file.exists()) {
									// This copy's path has no file extension, unlike the picture
									// copy above.
									String newPath = 
										CloudNoteApp.getInstance().resourcePath +
										System.currentTimeMillis() + "_" + resourceIds.size();
									FileUtil.copyFile(iconResource.path, newPath);
									
									file = new File(newPath);
									if (file.exists()) {
										Resource newResource = new Resource(-1, -1, iconResource.noteId, -1, 
												System.currentTimeMillis(), System.currentTimeMillis(), newPath, 
												iconResource.name, iconResource.type, 3, file.length());
										
										LogicCore.getInstance().createResource(newResource);
										newResource = LogicCore.getInstance().getResourceByResPath(newPath);
										
										if (newResource != null) {
											resourceIds.add(newResource.id);
											
											node = p.appendElement("img");
											parsePictureAttr(node, fragment.getPropertySet());
											node.attr("locsrcid", String.valueOf(newResource.id));
										}
									}
								}
							} else {
								resourceIds.add(res_id);
								
								node = p.appendElement("img");
								parsePictureAttr(node, fragment.getPropertySet());
								if (iconResource.resourceId == -1) {
									node.attr("locsrcid", String.valueOf(iconResource.id));
								} else {
									node.attr("ybjsrcid", String.valueOf(iconResource.resourceId));
								}
							}
						}
					}
 				}
				
			} else {
				// Any other picture path is written as its own src, with no resource bookkeeping.
				node = p.appendElement("img");
				parsePictureAttr(node, fragment.getPropertySet());
				node.attr("src", fragment.getPicPath());
			}
		}
	}
	
	/**
	 * Bold wins over italic, then strike, then underline, so bold plus italic gives "b" only.
	 */
	private String getFitTag(PropertySet propertySet) {
		if (propertySet == null) {
			return null;
		} else if ((Boolean) propertySet.get(PropertyId.text_bold, false)) {
			return "b";
		} else if ((Boolean) propertySet.get(PropertyId.text_italic, false)) {
			return "i";
		} else if ((Boolean) propertySet.get(PropertyId.text_strike, false)) {
			return "strike";
		} else if ((Boolean) propertySet.get(PropertyId.text_underline, false)) {
			return "u";
		} else {
			return null;
		}
	}
	
	private void parseTextAttr(Element node, PropertySet propertySet) {
		// common text attributes
		StringBuilder sb = new StringBuilder(node.attr("style"));
		// Text color defaults to black and background to white when the property set has none.
		sb.append("color:" + getColor((Integer) propertySet.get(PropertyId.text_color, Color.BLACK)) + ";");
		sb.append("background-color:" + getColor((Integer) propertySet.get(PropertyId.text_background, Color.WHITE)) + ";");
		// Font size defaults to 20 and is written in px, while line-height is written with no
		// unit.
		sb.append("font-size:" + propertySet.get(PropertyId.text_size, 20) + "px;");
		if (propertySet.contain(PropertyId.text_line_height)) {
			sb.append("line-height:" + propertySet.get(PropertyId.text_line_height) + ";");
		}
		node.attr("style", sb.toString());
	}
	
	private void parsePictureAttr(Element node, PropertySet propertySet) {
		// picture attributes
		StringBuilder sb = new StringBuilder(node.attr("style"));
		// Width and height have no defaults and are written just as the property set returns them.
		sb.append("width:" + propertySet.get(PropertyId.picture_width) + "px;");
		sb.append("height:" + propertySet.get(PropertyId.picture_height) + "px;");
		node.attr("style", sb.toString());
	}
	
	private String getColor(int color) {
		// toHexString keeps the alpha byte, so Color.BLACK becomes "#ff000000", with eight digits.
		return "#" + Integer.toHexString(color);
	}
	
	private void deleteResources() {
		ArrayList<Resource> resources = LogicCore.getInstance().getResources(noteId);
		// Each resource of the note not referenced in this write is deleted if its status is 3 and
		// otherwise is set to status 0 and saved.
		for (Resource res : resources) {
			if (!resourceIds.contains(res.id)) {
				if (res.status == 3) {
					LogicCore.getInstance().deleteResource(res);
				} else {
					res.status = 0;
					LogicCore.getInstance().updateResource(res);
				}
			}
		}
	}
	
}
