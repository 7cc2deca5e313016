package com.pv.cp.cache;

import com.pv.cp.NmcException;
import com.pv.d.context.NmcContext;
import com.pv.d.context.RendererContext;
import com.pv.bitmap.metadata.MetadataCache;

final class DeviceListFetcher extends AbstractFetcher {
	/**
	 * The owning cache instance.
	 */
	final DeviceListCache owner;
	
	/**
	 * Constructor.
	 * 
	 * @param cache The cache to update.
	 */
	DeviceListFetcher(DeviceListCache cache) {
		this.owner = cache;
	}
	
	@Override
	public final void fetch(NmcContext context, MetadataCache cache) throws NmcException {
		// Open the media player listing context on first use.
		if (context == null) {
			context = new RendererContext();
			this.setContextRef(context);
			((DeviceListCache) cache).setContext(context);
		}

		owner.setUniqueKeyAsync("Digital Media Players");
		// The count is re-read on every pass, so players that appear or vanish during the loop
		// change where it stops.
		for (int i = 0; i < context.getCount(); i++) {
			context.goToIndex(i);
			// An index of -1 appends each player through addItem(), which also caches its icon.
			MetadataFetcher.fetchMetadata(context, cache.getProjection(), cache, -1);
		}
		
		// Flush the queue.
		owner.flushQueue();
	}
}
