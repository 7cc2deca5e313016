/*
 * Binds a metadata cache to one NMC context. Each fetcher passed to enqueue gets weak references
 * to this cache and the current context before it is queued. setContext moves this cache's
 * listener registration from the old context to the new one, and dispose destroys the context
 * after the base cleanup.
 */
package com.pv.cp.cache;

import android.graphics.drawable.Drawable;

import com.pv.cp.NmcException;
import com.pv.d.context.BrowseListener;
import com.pv.d.context.NmcContext;
import com.pv.bitmap.metadata.MetadataCache;
import com.pv.bitmap.fetch.Fetcher;
import com.pv.imagecache.BitmapCache;
import com.pv.bitmap.cache.MetadataRecord;

/**
 * An instance of MetadataCache that provides access to the NMC layer.
 * 
 */
public abstract class BaseCache
		extends MetadataCache
		implements BrowseListener
{
	private NmcContext context = null;

	public BaseCache(String[] filter) {
		super(filter);
	}
	
	@Override
	public final void enqueue(Fetcher event) {
		// References are taken at enqueue time, so a fetcher queued while the context is null
		// keeps a null context.
		if (event instanceof AbstractFetcher) {
			((AbstractFetcher) event).setCacheRef(this);
			((AbstractFetcher) event).setContextRef(context);
		} else if (event instanceof MetadataFetcher) {
			((MetadataFetcher) event).setCacheRef(this);
			((MetadataFetcher) event).setContextRef(context);
		}
		super.enqueue(event);
	}

	/**
	 * Sets the cache context used by the cache.
	 * 
	 * @param context
	 *            The context to be used by the cache.
	 */
	protected void setContext(NmcContext context) {
		// Passing the current context again is a no-op, so the listener is never added twice.
		if (context != this.context) {
			if (this.context != null) {
				this.context.removeListener(this);
				this.context = null;
			}
			this.context = context;
			if (this.context != null)
				this.context.addListener(this);
		}
	}

	protected final NmcContext reprioritize() {
		return context;
	}
	
	@Override
	protected final void notifyReady() {
		super.notifyReady();
	}
	
	@Override
	public void dispose() throws NmcException {
		super.dispose();
		if (this.context != null) {
			// Nulled afterwards, so a second dispose skips destroy.
			context.destroy();
			context = null;
		}
	}
	
	@Override
	public final Drawable getDrawable(int index, String iconKey, int maxAge, int expectedSize) {
		Drawable result = null;
		// Unloaded indexes show the fallback cache's "Loading" drawable, or null if there is no
		// fallback.
		if (!isLoaded(index)) {
			BitmapCache cache = MetadataRecord.getFallback();
			if (cache != null)
				result = cache.getDrawable("Loading");
		} else
			result = super.getDrawable(index, iconKey, maxAge, expectedSize);
		return result;
	}
}
