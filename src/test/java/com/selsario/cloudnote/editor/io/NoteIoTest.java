/*
 * Round-trips note markup through NoteReader and NoteWriter and checks that each kind of content
 * comes back as written. Resources that the markup names by id are first made as real files and
 * rows through LogicCore.
 */
package com.selsario.cloudnote.editor.io;

import static org.junit.Assert.assertEquals;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.core.LogicCore;
import com.selsario.cloudnote.model.Resource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteIoTest {

	/**
	 * The style the writer puts on text elements when the input gives none, as the last check
	 * shows.
	 */
	private static final String STYLE = "style=\"color:#ff000000;background-color:#ffffffff;font-size:20px;\"";

	/** What NoteWriter writes, read back by NoteReader and written again. */
	private static String again(String html) {
		return new NoteWriter(1).getContent(new NoteReader().read(html));
	}

	/**
	 * Writes an 80 by 40 PNG for image types, or a small text file otherwise, registers it with
	 * the given server id, and returns its local id, looked up by path.
	 */
	private static int resource(String name, String type, int serverId) throws Exception {
		String path = CloudNoteApp.getInstance().resourcePath + name;
		new File(path).getParentFile().mkdirs();
		if (type.startsWith("image")) {
			ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "png", new File(path));
		} else {
			new FileWriter(path).append("text").close();
		}
		LogicCore.getInstance().createResource(new Resource(-1, serverId, 1, -1, 1L, 1L, path, name, type, 2, 4));
		return LogicCore.getInstance().getResourceByResPath(path).id;
	}

	@Test
	public void emptyLinesStay() {
		String html = "<p><span " + STYLE + ">a</span></p>\n<p><emptychar " + STYLE + "></emptychar></p>\n<p><span " + STYLE + ">b</span></p>";
		// Two rounds must give the same markup, so the empty-line element survives being read back
		// twice.
		assertEquals(html, again(again(html)));
	}

	@Test
	public void everyKindOfMarkupReadsBackTheSame() throws Exception {
		// The second resource is there only to supply server id 77, which ybjsrcid names below.
		int picture = resource("p.png", "image/png", -1);
		resource("s.png", "image/png", 77);
		int file = resource("f.txt", "text/plain", -1);
		String[] kinds = {
				"<p><span " + STYLE + ">span</span><b " + STYLE + ">b</b><i " + STYLE + ">i</i><strike " + STYLE + ">s</strike><u " + STYLE + ">u</u></p>",
				"<p><span style=\"color:#ffff0000;background-color:#ff00ff00;font-size:30px;line-height:1.5;\">styled</span></p>",
				"<ol>\n <li><span " + STYLE + ">one</span></li>\n <li><span " + STYLE + ">two</span></li>\n</ol>",
				"<ul>\n <li><span " + STYLE + ">dot</span></li>\n</ul>",
				"<p><input type=\"checkbox\"><input type=\"checkbox\" checked><span>\uE001</span></p>",
				"<p><img style=\"width:80px;height:40px;\" locsrcid=\"" + picture + "\"><img style=\"width:80px;height:40px;\" ybjsrcid=\"77\"></p>",
				"<p><img style=\"width:160px;height:80px;\" locsrcid=\"" + file + "\"><img style=\"width:100px;height:50px;\" src=\"http://cloudnote.example/a.png\"></p>"};
		for (String html : kinds) {
			assertEquals(html, again(html));
		}
		// Text around a child, down to a last single character, keeps its place
		assertEquals("<p><span " + STYLE + ">a</span><b " + STYLE + ">b</b><span " + STYLE + ">c</span></p>", again("<p>a<b>b</b>c</p>"));
	}
}
