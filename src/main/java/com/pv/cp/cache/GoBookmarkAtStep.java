package com.pv.cp.cache;

import com.pv.bitmap.metadata.MetadataCache;
import com.pv.cp.NmcException;
import com.pv.d.context.NmcContext;

/**
 * Browses to the item whose bookmark is supplied and fetches its metadata.
 */
final class GoBookmarkAtStep extends AbstractFetcher {

	final BookmarkList list;
	final String bookmark;
		
	GoBookmarkAtStep(BookmarkList list, String bookmark) {
		this.list = list;
		this.bookmark = bookmark;
	}
	
	@Override
	public final void fetch(NmcContext context, MetadataCache cache) throws NmcException {
		// If goToBookmark throws, the exception propagates and no metadata is fetched.
		context.goToBookmark(bookmark, false);
		MetadataFetcher.fetchMetadata(context, list.getProjection(), cache, -1);
	}
}
