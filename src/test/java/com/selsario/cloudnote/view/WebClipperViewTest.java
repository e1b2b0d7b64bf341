/*
 * Robolectric tests of the new-note editor's web clipper. clipper() opens the editor and types one
 * character. It then starts the clipper from the menu, enters an address and fires the WebView's
 * page callbacks by hand. Each test either saves a screenshot or answers the injected script's
 * prompt, and back() passes the clipper's result to the editor before the note text is checked.
 * clipper() sets the fields note, request and page, so it must run before back() or any field
 * read.
 */
package com.selsario.cloudnote.view;

import static com.selsario.cloudnote.NoteHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.selsario.cloudnote.AppHost;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.SizedWebView;
import com.selsario.cloudnote.activity.NewNoteActivity;
import com.selsario.cloudnote.activity.WebClipperActivity;
import com.selsario.cloudnote.util.BitmapUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SizedWebView.class)
public class WebClipperViewTest {

	private NewNoteActivity note;
	private Intent request;
	private WebView page;

	@After
	public void leave() {
		close();
	}

	/** The editor's web item; the address typed and loaded, the page done as the WebView tells it. */
	private WebClipperActivity clipper() throws Exception {
		note = open(notebook(), -1);
		type("摘");
		menu(note.getWindow().getDecorView(), R.string.new_web);
		// The clipper is started for a result; its intent is kept so back() can deliver the result
		// against the same request.
		request = shadowOf(note).getNextStartedActivityForResult().intent;
		WebClipperActivity c = (WebClipperActivity) AppHost.follow(request);
		((EditText) c.findViewById(R.id.input_webaddr)).setText("news.example");
		click(c.getWindow().getDecorView(), R.id.btn_go);
		page = (WebView) c.findViewById(R.id.webview_clipper);
		assertEquals("http://news.example", shadowOf(page).getLastLoadedUrl());
		// Robolectric loads no pages, so the test calls the client's start and finish callbacks in
		// the order a real WebView would.
		shadowOf(page).getWebViewClient().onPageStarted(page, "http://news.example", null);
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://news.example");
		return c;
	}

	private void back(WebClipperActivity c) {
		assertTrue(c.isFinishing());
		// The clipper's result code and intent are handed to the editor as if the system returned
		// them.
		shadowOf(note).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		idle(300);
	}

	@Test
	public void aScreenshotClipGoesIntoTheNoteAsAPicture() throws Exception {
		WebClipperActivity c = clipper();
		click(c.getWindow().getDecorView(), R.id.btn_save);
		back(c);
		String shot = shadowOf(c).getResultIntent().getStringExtra("screenshot");
		assertEquals("摘[" + shot + "]", text());
		// A zero width would let the next check pass against a zero-width image, so the width must
		// be positive first.
		assertTrue(page.getWidth() > 0);
		assertEquals(page.getWidth(), BitmapUtils.getImageWH(shot)[0]);
	}

	@Test
	public void aContentClipRunsTheClipperScriptAndItsTextGoesIntoTheNote() throws Exception {
		WebClipperActivity c = clipper();
		String injected = shadowOf(page).getLastLoadedUrl();
		InputStream js = c.getAssets().open("webclipper/ybj_webclipper.js");
		assertTrue(injected.startsWith("javascript:window.Android={call:function(s){prompt('webclipper:call',s);}};"));
		// The "\A" delimiter makes Scanner return the whole asset as one token, so the injected
		// URL must end with the script's full text.
		assertTrue(injected.endsWith(new Scanner(js, "UTF-8").useDelimiter("\\A").next()));
		// the script's window.Android.call: the page's prompt, as the WebView hands it over
		JsPromptResult answer = new JsPromptResult(r -> { });
		// The reply stands in for the page's prompt. The expected note text shows the two lines
		// after the typed character, joined by "|" where the newline was.
		assertTrue(shadowOf(page).getWebChromeClient().onJsPrompt(page, "http://news.example", "webclipper:call", "标题\n第一段", answer));
		back(c);
		assertEquals("摘标题|第一段", text());
	}
}
