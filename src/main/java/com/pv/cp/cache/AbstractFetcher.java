package com.pv.cp.cache;

import java.lang.ref.WeakReference;

import com.pv.cp.NmcException;
import com.pv.d.context.NmcContext;
import com.pv.bitmap.metadata.MetadataCache;
import com.pv.bitmap.fetch.Fetcher;

/**
 * Base class for tasks that perform fetches in the context of a metadata
 * cache.
 * 
 */
public abstract class AbstractFetcher
		extends Fetcher
{
	/**
	 * A weak reference to the cache to update.
	 */
	private WeakReference cacheRef = null;

	/**
	 * A weak reference to the context to read, may be null if client to be
	 * instantiated
	 */
	private WeakReference contextRef = null;

	/**
	 * Default constructor.
	 */
	public AbstractFetcher() {
	}

	public final void setCacheRef(MetadataCache cache) {
		cacheRef = new WeakReference(cache);
	}

	public final void setContextRef(NmcContext context) {
		contextRef = new WeakReference(context);
	}

	@Override
	public final void load() {
		NmcContext ctx = null;
		if (contextRef != null)
			ctx = (NmcContext) contextRef.get();
		MetadataCache mc = null;
		if (cacheRef != null)
			mc = (MetadataCache) cacheRef.get();
		try {
			// Runs only while the cache is still reachable and the fetcher is not cancelled. The
			// context may be null, in which case subclasses create one.
			if (mc != null && !isCancelled()) {
				fetch(ctx, mc);
			}
		} catch (Throwable e) {
			// Every failure, including runtime errors, goes to notifyError() instead of reaching
			// the queue's thread.
			notifyError(e);
		}
	}

	/**
	 * The context may be null when none was attached at queue time.
	 */
	public abstract void fetch(NmcContext context, MetadataCache cache) throws NmcException;
}
