package com.pv.cp.cache;

import java.lang.ref.WeakReference;

import com.pv.d.context.NmcContext;
import com.pv.bitmap.metadata.MetadataCache;
import com.pv.bitmap.fetch.Window;
import com.pv.bitmap.fetch.WindowFetcher;
import com.pv.bitmap.cache.MetadataRecord;
import com.pv.metrics.StatsRegistry;
import com.pv.metrics.StopWatch;

/**
 * Collects a subset of metadata from the device and caches the metadata in the in-memory cache.
 * 
 */
public final class MetadataFetcher
		extends WindowFetcher
{
	/**
	 * A weak reference to the cache to update.
	 */
	private WeakReference cacheRef = null;

	/**
	 * A weak reference to the context to read
	 */
	private WeakReference contextRef = null;

	/**
	 * Keys identifying metadata to fetch for each object.
	 */
	private String[] sortKeys;

	/*
	 * If TRUE, the fetcher delivers items individually at the index they were
	 * read. If FALSE, the fetcher delivers its entire window of items all at
	 * index -1.
	 */
	private boolean perItemFetch = true;

	/**
	 * Constructor; each item is delivered to the cache at its index.
	 * 
	 * @param window
	 *            The range of items to be fetched.
	 * @param sortedBy
	 *            The property names to fetch for each item.
	 * @param flags
	 *            Unused.
	 */
	public MetadataFetcher(Window window, String[] sortedBy, byte flags) {
		// Weak references mean a queued fetcher does not keep the cache or context alive. If
		// either has been collected, nothing is fetched and 0 is returned.
		super(window);
		sortKeys = sortedBy;
	}

	/**
	 * Constructor; items are appended to the cache.
	 * 
	 * @param window
	 *            The range of items to be fetched.
	 * @param sortedBy
	 *            The property names to fetch for each item.
	 */
	public MetadataFetcher(Window window, String[] sortedBy) {
		super(window);
		sortKeys = sortedBy;
		// perItemFetch false makes every record go to index -1, that is, through addItem().
		perItemFetch = false;
	}

	public final void setCacheRef(MetadataCache cache) {
		cacheRef = new WeakReference(cache);
	}

	public final void setContextRef(NmcContext context) {
		contextRef = new WeakReference(context);
	}

	@Override
	public final int resolve(Window w) {
		NmcContext ctx = null;
		if (contextRef != null)
			ctx = (NmcContext) contextRef.get();
		MetadataCache mc = null;
		if (cacheRef != null)
			mc = (MetadataCache) cacheRef.get();
		int actual = 0;
		if (ctx != null && mc != null)
			try {
				// Lock on the context because we are going to use it exclusively while we're in here.
				synchronized (ctx) {
					// Stops at the inclusive window end, on cancellation, or at the context's
					// count, whichever comes first. Start 100, end 149 and count 120 fetches 20
					// items.
					for (int index = w.getStart(); index <= w.getEnd() && !isCancelled() && index < ctx.getCount(); index++) {
						String msg = "MetadataFetcher " + this.hashCode() + " fetching at index " + index + ".";
						StatsRegistry.getInstance();
						StopWatch driftWatch = StatsRegistry.startTimer("MetadataFetcher.fetch (per item)").start();
						// getItemProperties() reads at the position set here, so the move and the
						// read must stay together under the lock.
						ctx.goToIndex(index);
						fetchMetadata(ctx, sortKeys, mc, perItemFetch ? index : -1);
						actual++;
						driftWatch.stop();
					}
				}
			} catch (Throwable e) {
				// Items read before the failure stay in the cache, and the return value counts
				// only those items.
				notifyError(e);
			}
		return actual;
	}

	public static void fetchMetadata(NmcContext ctx, String[] fetchKeys, MetadataCache mc, int index) {
		MetadataRecord values = ctx.getItemProperties(fetchKeys);
		// Null properties are skipped and leave that slot unfilled.
		if (values != null) {
			// The record is stamped through setDensity with the same index, which is -1 for
			// appended items.
			values.setDensity(index);
			if (index >= 0)
				mc.setItem(index, values);
			else
				mc.addItem(values);
		}
	}
}
