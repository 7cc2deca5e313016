/*
 * Caches browse items as they appear and disappear: startFetchers marks the cache not ready and
 * queues a RootBrowseStep, each detected item queues a GoBookmarkAtStep that moves to its bookmark
 * and fetches its metadata, and a lost contact removes the row whose nmc:bookmark property
 * matches.
 */
package com.pv.cp.cache;

import com.pv.bitmap.fetch.Window;
import com.pv.bitmap.fetch.WindowFetcher;
import com.pv.cp.NmcException;
import com.pv.d.context.NmcContext;

/**
 * A list of Bookmarks.
 * 
 * To fetch update, call the startFetchers method.
 * 
 */
public final class BookmarkList extends BaseCache {

	public BookmarkList(String[] keepProperties) {
		super(keepProperties);
		
		keepPropertyIndex(1);
		keepProperty("nmc:bookmark");
	}

	/**
	 * Sets up the fetchers.
	 */
	public final void startFetchers() {
		markNotReady();
		enqueue(new RootBrowseStep(this));
	}

	@Override
	protected final WindowFetcher createDataFetcher(Window window,	String[] keys) {
		return null;
	}
	
	@Override
	public final void onContactLost(NmcContext context, String bookmark) {
		// A negative index means no row has this bookmark, so nothing is removed.
		int index = indexOfProperty("nmc:bookmark", bookmark);
		if(index >= 0)
			removeItem(index);
	}

	@Override
	public final void onItemDetected(NmcContext context, String bookmark) {
		enqueue(new GoBookmarkAtStep(this, bookmark));
	}
	
	@Override
	public final void onError(NmcException error) {
		notifyError(error);
	}
}
