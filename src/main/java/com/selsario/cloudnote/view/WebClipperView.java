/*
 * Provides an in-app browser that clips web content into a note. The typed address is loaded in a
 * JavaScript-enabled WebView, and after each page finishes a small bridge defining
 * window.Android.call is injected together with the clipper script from assets. The script's
 * call(s) arrives as a marked prompt, which onJsPrompt routes to JavaScriptInterface. Both ways
 * out end the activity with result code 17: a clip returns text under "content", while the save
 * button writes the WebView's drawing cache to a PNG and returns its path under "screenshot".
 * loadFinish, set by page start and finish, gates saving.
 */
package com.selsario.cloudnote.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selsario.cloudnote.ActivityController;
import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.util.BitmapUtils;
import com.selsario.cloudnote.view.base.BaseView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebClipperView extends BaseView {

	private WebView webview_clipper;
	private ProgressBar progress;
	private ActivityController context;

	/**
	 * Starts false and is true only between onPageFinished and the next onPageStarted; while it is
	 * false, save shows a loading toast instead of capturing.
	 */
	private boolean loadFinish;

	/**
	 * Marker text for prompt(): the bridge passes it as the message and the payload as the default
	 * value, so onJsPrompt can tell clipper calls apart from ordinary page prompts.
	 */
	private static final String CLIPPER_CALL_PROMPT = "webclipper:call";
	private static final String CLIPPER_BRIDGE_JS = "window.Android={call:function(s){prompt('" + CLIPPER_CALL_PROMPT + "',s);}};";

	public WebClipperView(final ActivityController context) {
		super(context);

		this.context = context;

		// 加载布局
		addView(LayoutInflater.from(context).inflate(R.layout.webclipper, null), new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setBackgroundDrawable(CloudNoteApp.getInstance().backgroundImage);

		initWebview();
		initialize();
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	private void initWebview() {
		webview_clipper = (WebView) findViewById(R.id.webview_clipper);
		// Needed so that getDrawingCache in the save handler can return a bitmap of the rendered
		// page.
		webview_clipper.setDrawingCacheEnabled(true);	// 启用绘图缓冲

		WebSettings settings = webview_clipper.getSettings();
		settings.setJavaScriptEnabled(true);				// 启用javascript支持

		webview_clipper.setWebChromeClient(new WebChromeClient() {

			// Alerts are confirmed at once and logged instead of shown, so page scripts never wait
			// on a dialog.
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				result.confirm();
				Log.d("webclipper", message);
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				// Only prompts carrying the marker are consumed, and their payload comes in
				// defaultValue; all other prompts get the default handling.
				if (CLIPPER_CALL_PROMPT.equals(message)) {
					result.confirm();
					new JavaScriptInterface().call(defaultValue);
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

		});

		webview_clipper.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error the typed text is treated as a search: for example, the input
				// "cloud note" is URL-encoded to wd=cloud+note in a Baidu query, and utf-8 is
				// always supported.
				super.onReceivedError(webview_clipper, errorCode, description, failingUrl);

				try {
					EditText input_webaddr = (EditText) findViewById(R.id.input_webaddr);

					String input = input_webaddr.getText().toString();
					String searchQueryUrl = "http://www.baidu.com/s?rsv_bp=0&f=8&wd=" + URLEncoder.encode(input, "utf-8");

					webview_clipper.loadUrl(searchQueryUrl);
				}
				catch (UnsupportedEncodingException e) {
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				refreshButton(); // 每次页面加载完毕刷新按钮
				// The bridge comes before the clipper script in one javascript: URL so the script
				// can use window.Android; if the asset can't be read, only the bridge is injected.
				webview_clipper.loadUrl("javascript:" + CLIPPER_BRIDGE_JS + loadWebClipperJs());

				loadFinish = true;
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadFinish = false;
				progress.setVisibility(View.VISIBLE);
			}

		});
	}

	private void initialize() {
		progress = (ProgressBar) findViewById(R.id.progress_webclipper);

		final EditText input_webaddr = (EditText) findViewById(R.id.input_webaddr);

		Button btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String input = input_webaddr.getText().toString();
				if (!input.startsWith("http://") && !input.startsWith("https://")) {
					input = "http://" + input;
				}

				webview_clipper.loadUrl(input);
				context.hideSoftKey(WebClipperView.this);
			}

		});

		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.hideSoftKey(WebClipperView.this);
				context.movePrevious();
			}

		});

		ImageButton btn_previous = (ImageButton) findViewById(R.id.btn_previous);
		ImageButton btn_next = (ImageButton) findViewById(R.id.btn_next);

		btn_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webview_clipper.goBack();
				// Reads the history right after the navigation call; onPageFinished refreshes the
				// buttons again once the page has loaded.
				refreshButton();
			}

		});
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webview_clipper.goForward();
				refreshButton();
			}

		});

		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadFinish) {
					Bitmap bitmap = webview_clipper.getDrawingCache();
					if (bitmap != null) {
						// The file name is the current time in milliseconds plus .png, placed
						// under the app's resource path.
						String filePath = CloudNoteApp.getInstance().resourcePath + System.currentTimeMillis() + ".png";
						BitmapUtils.saveBitmap(bitmap, filePath);

						// The result is returned only when the file exists, so a failed save
						// leaves the view open without a message.
						if (new File(filePath).exists()) {
							Intent intent = new Intent();
							Bundle data = new Bundle();
							data.putString("screenshot", filePath);
							intent.putExtras(data);
							context.setResult(17, intent);

							context.finish();
						}
					}
				}
				else {
					Toast.makeText(context, R.string.clipper_loading, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Enables back and forward only when the WebView's history allows that move.
	 */
	private void refreshButton() {
		ImageButton btn_previous = (ImageButton) findViewById(R.id.btn_previous);
		ImageButton btn_next = (ImageButton) findViewById(R.id.btn_next);

		btn_previous.setEnabled(webview_clipper.canGoBack());
		btn_next.setEnabled(webview_clipper.canGoForward());
	}

	/**
	 * 加载webclipper.js资源
	 * @return JS剪裁脚本
	 */
	private String loadWebClipperJs() {
		// Fallback returned when the asset can't be opened or read, which leaves onPageFinished
		// injecting the bridge alone.
		String s = "";

		try {
			InputStream is = context.getAssets().open("webclipper/ybj_webclipper.js");
			StringBuilder js = new StringBuilder();
			byte buffer[] = new byte[1024];

			while (true) {
				int count = is.read(buffer, 0, buffer.length);
				if (count == -1) {
					break;
				}
				// Reads 1024-byte chunks until read returns -1 at end of stream, decoding each
				// chunk with the platform default charset.
				js.append(new String(buffer, 0, count));
			}

			return js.toString();
		}
		catch (IOException e) {
		}

		return s;
	}

	/**
	 * Syncs the navigation buttons with the history whenever the view is shown.
	 */
	@Override
	public void load() {
		refreshButton();
	}

	/**
	 * Handles the clipper script's payload: null or empty strings are ignored, and anything else
	 * ends the activity with result 17 and the text under "content".
	 */
	private class JavaScriptInterface {

		public void call(String str) {
			if (str != null && !str.equals("")) {
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("content", str);
				intent.putExtras(data);

				context.setResult(17, intent);
				context.finish();
			}
		}

	}

}
