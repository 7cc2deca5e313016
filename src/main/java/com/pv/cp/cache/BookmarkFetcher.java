package com.pv.cp.cache;

import android.util.Log;

import com.pv.cp.NmcException;
import com.pv.d.context.BrowseContext;
import com.pv.d.context.NmcContext;
import com.pv.d.context.NmcServerContext;
import com.pv.bitmap.metadata.MetadataCache;
import com.pv.metrics.StatsRegistry;
import com.pv.metrics.StopWatch;

/**
 * Jumps to the specified bookmark in the specified context, collects a
 * "snapshot" of metadata, and caches the metadata in the cache.
 * 
 */
final class BookmarkFetcher extends AbstractFetcher {
	/**
	 * The owning cache instance.
	 */
	final BrowseCache owner;
	
	/**
	 * The bookmark to fetch to.
	 */
	final String bookmark;
	
	/**
	 * Whether or not to drill down. If this is set to true and the bookmark
	 * represents a folder or device, drill-down will occur. Otherwise, a 
	 * go to bookmark would occur with no drill-down.
	 */
	final boolean drillDown;

	/**
	 * @param cache The cache to fill.
	 * @param bookmark The bookmark to fetch to.
	 */
	BookmarkFetcher(BrowseCache cache, String bookmark) {
		owner = cache;
		this.bookmark = bookmark;
		this.drillDown = true;
	}

	/**
	 * Always builds a fresh BrowseContext and ignores the one passed in. Attaching it moves the
	 * owner's listener from the previous context to this one.
	 */
	@Override
	public final void fetch(NmcContext context, MetadataCache cache) throws NmcException {
		Log.i("NMCFetcher","NMCFetcher " + this.hashCode() + " fetching bookmark "+bookmark+", drillDown="+drillDown);

		StatsRegistry.getInstance();
		StopWatch fetchWatch = StatsRegistry.startTimer("NMCBrowseCache.fetchBookmark").start();
		
		StatsRegistry.getInstance();
		StopWatch gotoWatch = StatsRegistry.startTimer("NMCBrowseCache.fetchBookmark (go to bookmark)").start();
		context = new BrowseContext();
		this.setContextRef(context);
		((BrowseCache) cache).setContext(context);
		((BrowseContext)context).goToBookmark(bookmark, drillDown);
		gotoWatch.stop();

		StatsRegistry.getInstance();
		StopWatch setupWatch = StatsRegistry.startTimer("NMCBrowseCache.fetchBookmark (setup name, level and count)").start();
		int level = ((NmcServerContext)context).getLevel();
		// A level of zero or below means the jump landed nowhere. It is reported with code 7,
		// which prints as CP_ERR_BAD_RESPONSE.
		if (level <= 0)
			throw new NmcException("Invalid level "+level+" after goToBookmark().", 7);

		// At level 1 the context is on a device, so its friendly name keys the cache. Deeper
		// levels use the folder title.
		if (level == 1) {
			String deviceName = context.getProperty("friendlyName"); // fetch the device friendly name
			cache.setUniqueKeyAsync(deviceName);
		} else {
			cache.setUniqueKeyAsync(context.getTitle()); // the name of the folder
		}
		
		// The level reaches the owner through post() rather than being written directly from this
		// thread.
		owner.post(new SizeUpdater(owner, level)); // record the new level
		cache.setSize(context.getCount()); // the number of objects in the folder
		
		cache.flushQueue(); // force queue flush
		setupWatch.stop();

		fetchWatch.stop();
		
		// Update the parent meta data on a separate thread.
		try {
			// This is the context attached above, so its bookmark is the one just opened.
			// ParentUpdater opens its own context, so this fetch never waits for the parent
			// lookup.
			BrowseContext ctx = (BrowseContext) owner.reprioritize();
			if (ctx != null) {
				String owningFolderBookmark = ctx.getBookmark();
				Thread updateMetaThread = new Thread(new ParentUpdater(owner, owningFolderBookmark));
				updateMetaThread.start();
			}
		} catch (Throwable ex) {
			Log.e("NMCBrowseCache", "Exception updating parent metadata.");
			ex.printStackTrace();
		}
	}
}
