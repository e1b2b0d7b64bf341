package com.selsario.cloudnote.define;

import android.net.Uri;

/**
 * The uris of DataProvider: one path segment per table, under the authority that the manifest
 * registers the provider with.
 */
public class ContentProviderUris {
	public static final String AUTHORITY = "com.selsario.cloudnote.provider";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	public static final Uri CONTENT_URI_MEMBER = Uri.withAppendedPath(CONTENT_URI, "member");
	public static final Uri CONTENT_URI_NOTEBOOK = Uri.withAppendedPath(CONTENT_URI, "notebook");
	public static final Uri CONTENT_URI_NOTE = Uri.withAppendedPath(CONTENT_URI, "note");
	public static final Uri CONTENT_URI_RESOURCE = Uri.withAppendedPath(CONTENT_URI, "resource");
	public static final Uri CONTENT_URI_OPERATION = Uri.withAppendedPath(CONTENT_URI, "operation");
	public static final Uri CONTENT_URI_STATE = Uri.withAppendedPath(CONTENT_URI, "state");
}
