package com.selsario.cloudnote;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The part of the WebView engine that Robolectric's WebView lacks: the page takes the size its
 * layout gives it (without an engine it stays 0 x 0, and its drawing cache is empty).
 */
@Implements(WebView.class)
public class SizedWebView extends ShadowWebView {
	@RealObject
	private WebView page;

	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec) {
		Shadow.directlyOn(page, View.class, "onMeasure", from(int.class, widthSpec), from(int.class, heightSpec));
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return Shadow.directlyOn(page, View.class, "setFrame", from(int.class, left), from(int.class, top),
				from(int.class, right), from(int.class, bottom));
	}
}
