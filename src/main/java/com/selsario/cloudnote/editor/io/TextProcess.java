/*
 * Works out which of a note's resources its HTML never references and adds an img for each to
 * note.content. The constructor loads the note's resources, and textProcess parses the body and
 * calls parse on it, which recurses through every element and uses remove to drop each resource an
 * img refers to. The resources left over are appended as img tags carrying ybjsrcid. note.content
 * is changed in memory only.
 */
package com.selsario.cloudnote.editor.io;

import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TextProcess {
	
	private Note note;
	
	private ArrayList<Resource> resourceList;
	
	public TextProcess(Note note) {
		this.note = note;
		this.resourceList = LogicCore.getInstance().getResources(note.id);
	}
	
	public void textProcess() {
		org.jsoup.nodes.Document xmlDocument = 
			Jsoup.parseBodyFragment(note.content);
		Elements elements = xmlDocument.getElementsByTag("body");
		
		Element elem = elements.get(0);
		
		parse(elem);
		
		// append resources not referenced in the text
		for (Resource resource : resourceList) {
			// The tags are added to the original content string and not to the parsed document.
			note.content = note.content + 
				String.format("<img src=\"\" ybjsrcid=\"%1$s\" />", resource.resourceId);
		}
	}
	
	private void parse(Element elem) {
		if (elem.nodeName().equals("img")) {
			if (elem.hasAttr("ybjsrcid")) {
				// parseInt throws NumberFormatException when the attribute is not a number.
				int resId = Integer.parseInt(elem.attr("ybjsrcid"));
				remove(resId);
			} else if (elem.hasAttr("locsrcid")) {
				int resId = Integer.parseInt(elem.attr("locsrcid"));
				remove(resId);
			} else {
				Resource resource = LogicCore.getInstance().getResourceByResPath(elem.attr("src"));
				if (resource != null) {
					remove(resource.id);
				}
			}
		}
		
		Elements elements = elem.children();
		// Recursing over the children reaches img elements at any depth.
		for (int j = 0; j < elements.size(); j++) {
			Element element = elements.get(j);
			parse(element);
		}
	}
	
	private void remove(int resId) {
		Resource result = null;
		for (Resource resource : resourceList) {
			// An id matches either resourceId or the local id, because an img carries one or the
			// other; ybjsrcid 42 removes the first resource whose resourceId or id is 42.
			if (resource.resourceId == resId || resource.id == resId) {
				result = resource;
				break;
			}
		}
		if (result != null) {
			resourceList.remove(result);
		}
	}
	
}
