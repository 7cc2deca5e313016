/*
 * Immutable pair of a bookmark identifier and a friendly name; ServerItemViewBinder sets it as a
 * view tag so click handling can read both.
 */
package com.pv.twonkyvideo.app;

public final class BookmarkTag {

	private final String bookmark;
	private final String friendlyName;

	public BookmarkTag(String bookmark, String friendlyName)
    {
		this.bookmark = bookmark;
		this.friendlyName = friendlyName;
	}

	public final String getBookmark() {
		return bookmark;
	}

	public final String getFriendlyName() {
		return this.friendlyName;
	}
}
