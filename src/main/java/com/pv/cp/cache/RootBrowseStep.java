/*
 * First step queued by BookmarkList.startFetchers: it walks every index of the context's current
 * list, fetching each item's metadata into the cache, then flushes the list's queue.
 */
package com.pv.cp.cache;

import com.pv.bitmap.metadata.MetadataCache;
import com.pv.cp.NmcException;
import com.pv.d.context.NmcContext;
import com.pv.d.context.NmcServerContext;

/**
 * First step in a bookmark list fetching sequence.
 */
final class RootBrowseStep extends AbstractFetcher {
	
	final BookmarkList list;
	
	RootBrowseStep(BookmarkList list) {
		this.list = list;
	}

	@Override
	public final void fetch(NmcContext nmcContext, MetadataCache metadataCache) throws NmcException {
		NmcContext context = nmcContext;
		// With no context supplied, a new NmcServerContext is created and set both on this step
		// and on the cache, which must be a BookmarkList or the cast throws.
		if(context == null) {
			context = new NmcServerContext();
			setContextRef(context);
			BookmarkList list = (BookmarkList)metadataCache;
			list.setContext(context);
		}
		list.setUniqueKeyAsync(context.getTitle());
		// getCount is called again on each pass of the loop.
		for(int i = 0; i < context.getCount(); i++) {
			context.goToIndex(i);
			MetadataFetcher.fetchMetadata(context, metadataCache.getProjection(), metadataCache, -1);
		}
		list.flushQueue();
	}
}
