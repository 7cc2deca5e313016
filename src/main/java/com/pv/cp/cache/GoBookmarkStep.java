/*
 * Fetch step for a DeviceListCache that moves the supplied context to one stored bookmark, without
 * collecting thumbnails, then reads that item's metadata through the cache's projection into the
 * given MetadataCache.
 */
package com.pv.cp.cache;

import com.pv.bitmap.metadata.MetadataCache;
import com.pv.cp.NmcException;
import com.pv.d.context.NmcContext;

final class GoBookmarkStep extends AbstractFetcher {

	final DeviceListCache session;
	final String bookmark;
		
	GoBookmarkStep(DeviceListCache cache, String bookmark) {
		this.session = cache;
		this.bookmark = bookmark;
	}
	
	@Override
	public final void fetch(NmcContext context, MetadataCache cache) throws NmcException {
		context.goToBookmark(bookmark, false);
		MetadataFetcher.fetchMetadata(context, session.getProjection(), cache, -1);
	}

}
