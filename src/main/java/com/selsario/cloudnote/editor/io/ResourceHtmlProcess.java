/*
 * Rewrites a note's stored HTML after one of its resources gets a resourceId. Each img that names
 * the resource by locsrcid or by its file path gets ybjsrcid set to that resourceId and an empty
 * src, and its locsrcid is removed. The note is then saved with status 2.
 */
package com.selsario.cloudnote.editor.io;

import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.Resource;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ResourceHtmlProcess {

	private Resource resource;
	
	public ResourceHtmlProcess(Resource resource) {
		this.resource = resource;
	}
	
	public void process() {
		if (resource != null) {
			Note note = LogicCore.getInstance().getNote(resource.noteId);
			Document xmlDocument = Jsoup.parseBodyFragment(note.content);
			
			Elements elements = xmlDocument.select("img[locsrcid=" + resource.id + "]");
			// An img matching both selectors is listed twice, and because the edits are the same
			// the second pass changes nothing.
			elements.addAll(xmlDocument.select("img[src=" + resource.path +"]"));
			
			for (int i = 0; i < elements.size(); i++) {
				Element elem = elements.get(i);
				
				elem.removeAttr("locsrcid");
				elem.attr("ybjsrcid", String.valueOf(resource.resourceId));
				elem.attr("src", "");
			}
			note.content = xmlDocument.html();
			note.status = 2;
			
			LogicCore.getInstance().modifyNote(note);
		}
	}
}
