package com.selsario.cloudnote.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsario.cloudnote.R;

/**
 * Shows the Tencent Weibo authorize page given in "urlStr". When the page goes on to a URL that
 * carries oauth_verifier, the verifier is returned under "verifier" with result code 12. Back
 * leaves without a result.
 */
public class TencentOAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_oauth);

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return returnVerifier(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reached for a redirect that shouldOverrideUrlLoading did not see.
				returnVerifier(url);
			}
		});
		webview.loadUrl(getIntent().getExtras().getString("urlStr"));
	}

	/**
	 * Returns the verifier and finishes if the URL carries one.
	 */
	private boolean returnVerifier(String url) {
		Uri uri = Uri.parse(url);
		String verifier = uri.isHierarchical() ? uri.getQueryParameter("oauth_verifier") : null;
		if (verifier == null) {
			return false;
		}
		Intent data = new Intent();
		data.putExtra("verifier", verifier);
		setResult(12, data);
		finish();
		return true;
	}
}
