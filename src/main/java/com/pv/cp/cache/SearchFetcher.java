package com.pv.cp.cache;

import android.util.Log;

import com.pv.cp.NmcException;
import com.pv.cp.NmcService;
import com.pv.d.context.BrowseContext;
import com.pv.d.context.NmcContext;
import com.pv.d.context.NmcServerContext;
import com.pv.d.context.Query;
import com.pv.bitmap.metadata.CompositeComparator;
import com.pv.bitmap.metadata.MetadataCache;
import com.pv.bitmap.fetch.Window;
import com.pv.metrics.StatsRegistry;
import com.pv.metrics.StopWatch;
import com.pv.nmc.tm_dms_cp_j;

/**
 * Searches the specified context, collects a "snapshot" of metadata, and caches
 * the metadata in the cache.
 * 
 */
final class SearchFetcher
		extends AbstractFetcher
{
	/**
	 * The owning cache instance.
	 */
	final BrowseCache owner;

	/**
	 * (Optional) The bookmark to fetch to.
	 */
	final String searchBookmark;

	/**
	 * The search query.
	 */
	final Query query;
	
	final CompositeComparator sortOrder;
	
	/**
	 * @param cache
	 *            The cache to fill.
	 * @param bookmark
	 *            The browse point.
	 * @param query
	 *            The search query.
	 * @param comp
	 *            The sort order, may be null.
	 */
	SearchFetcher(BrowseCache cache, String bookmark, Query query, CompositeComparator comp)
	{
		owner = cache;
		this.searchBookmark = bookmark;
		this.query = query;
		this.sortOrder = comp;
	}

	@Override
	public final void fetch(NmcContext context, MetadataCache cache) throws NmcException {
		String msg = "NMCFetcher " + this.hashCode() + " searching.";
		if (searchBookmark != null)
			msg += " Bookmark = " + searchBookmark;
		if (query != null)
			msg += " Query = " + query.toString();
		if (sortOrder != null)
			msg += " Sort = " + sortOrder.toString();

		Log.i("NMCFetcher", msg);

		StatsRegistry.getInstance();
		StopWatch fetchWatch = StatsRegistry.startTimer("NMCBrowseCache.search").start();

		// Search results are keyed by each item's hash property.
		cache.setUniqueKey("nmc:hashCode");
		if (sortOrder != null)
			cache.setComparator(sortOrder);
				
		// A null bookmark searches from the context's current position. A bookmark given here is
		// entered without drilling down.
		if (searchBookmark != null) // if necessary
			((BrowseContext)context).goToBookmark(searchBookmark, false);

		NmcServerContext serverContext = (BrowseContext) context;
		Query filter = query;

		StatsRegistry.getInstance();
		StopWatch searchWatch = StatsRegistry.startTimer("tm_dmscp_search_jni").start();
		// A non-zero code is thrown with the exception, so its toString() names the code.
		int rcode = tm_dms_cp_j.tm_dmscp_search_jni(serverContext.getHandle(), filter.toString());
		if (rcode != 0)
			throw new NmcException("Search failed.", rcode);
		searchWatch.stop();
		cache.setUniqueKeyAsync("Search Results");

		owner.post(new SizeUpdater(owner, context.getLevel())); // record the new level

		// One fetcher is queued per window. With 120 results and a window of 50, windows start at
		// 0, 50 and 100, and each fetcher stops at the context's count.
		int size = context.getCount(); // retrieve the search cardinality
		int window = owner.getWindowSize();
		int start = 0;
		while (start < size) {
			// The two-argument constructor appends the results rather than placing them at their
			// index.
			owner.enqueue(new MetadataFetcher(new Window(start, window), NmcService.itemFilter));
			start += window;
		}
		
		cache.flushQueue(); // force queue flush

		fetchWatch.stop();
	}
}
