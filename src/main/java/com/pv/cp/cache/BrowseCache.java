package com.pv.cp.cache;

import android.util.Log;

import com.pv.cp.NmcException;
import com.pv.d.context.BookmarkListener;
import com.pv.d.context.NmcContext;
import com.pv.d.context.NmcServerContext;
import com.pv.d.context.Query;
import com.pv.bitmap.metadata.CompositeComparator;
import com.pv.bitmap.fetch.Window;
import com.pv.bitmap.fetch.WindowFetcher;
import com.pv.bitmap.cache.MetadataRecord;

import java.util.Timer;

/**
 * An instance of MetadataCache that provides content browsing (via bookmarks
 * and drill-down) and searching over a list of media items. Media metadata is
 * fetched in windows and cached internally.
 * 
 * Each fetcher that reads from the NMC context synchronizes on that context.
 * 
 */
public final class BrowseCache
		extends BaseCache
		implements BookmarkListener
{
	/**
	 * The refresh timer, cancelled when the cache is disposed.
	 */
	private Timer refreshTimer = null;
	
	/**
	 * The metadata associated with the parent folder of the current bookmark. 
	 */
	MetadataRecord parentMetadata = null;
	
	/**
	 * The level recorded by the last bookmark or search fetch.
	 */
	int currentIndex = -1;
	
	/**
	 * While true, size-change notifications resize the cache to the context's new count. Each new
	 * bookmark or search sets it back to true.
	 */
	private boolean trackSize = true;
	
	/**
	 * Constructor, creates an empty cache.
	 * 
	 * @param filter
	 *          The properties to fetch.
	 */
	public BrowseCache(String[] filter) {
		super(filter);
		// A window of 50 items, which is also passed to the server context as its item cache size
		// once a context is attached.
		this.setWindowSize(50);
		limitItems();
	}

	@Override
	protected final WindowFetcher createDataFetcher(Window window, String[] filter) {
		return new MetadataFetcher(window, filter, (byte) 0);
	}

	@Override
	public final void setWindowSize(int windowSize) {
		super.setWindowSize(windowSize);
		// Without a context there is nothing to configure yet. setContext() applies the size when
		// one is attached.
		if (reprioritize() != null) {
			try {
				((NmcServerContext) reprioritize()).setItemCache(windowSize);
			} catch (NmcException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Sets the cache context used by the cache.
	 * 
	 * @param context
	 *            The context to be used by the cache.
	 */
	@Override
	public final void setContext(NmcContext context) {
		super.setContext(context);
		// The window size may have been set before this context existed, so it is reapplied to
		// every newly attached context.
		if (reprioritize() != null)
			try {
				((NmcServerContext) reprioritize()).setItemCache(getWindowSize());
			} catch (NmcException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Opens the item at the specified bookmark.
	 * 
	 * @param bookmark
	 *            The bookmark for the item to open
	 */
	public final void openBookmark(String bookmark)
	{
			goToBookmark(bookmark);
	}
	
	@Override
	public final void dispose() throws NmcException {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		super.dispose();
	}
	
	/**
	 * Browse to the specified bookmark.
	 */
	public final void goToBookmark(String bookmark)
	{
		// A null or empty bookmark is ignored and leaves the current contents in place.
		if (bookmark != null && bookmark.length() > 0) {
			// The cache is cleared and marked not ready before the fetcher is queued, so readers
			// do not see the old listing while the fetch runs.
			clear();
			markNotReady();
			trackSize = true;
			this.enqueue(new BookmarkFetcher(this, bookmark));
		}
	}
	
	/**
	 * The bookmark may be null, which searches from the current position. The query must not be
	 * null, because the fetcher passes its toString() to the native search.
	 */
	public final void search(String bookmark, Query query, CompositeComparator comp) {
		clear();
		markNotReady();
		trackSize = true;
		this.enqueue(new SearchFetcher(this, bookmark, query, comp));
	}

	/*
	 * NOTIFICATION HANDLERS
	 */
	
	/**
	 * A notification handler to recover gracefully if there is network difficulty.
	 * 
	 * @param context
	 *            The context where the event occurred.
	 * @param bookmark
	 *            The bookmark associated with the event.
	 */
	@Override
	public final void onContactLost(NmcContext context, String bookmark) {
		Log.w("NMCBrowseCache", "Contact lost notification received for context "+context.getHandleValue()+", bookmark "+bookmark);
		try {
			// Only if the reset fails are the items cleared and the error passed on. A successful
			// reset keeps the loaded items.
			context.reset();
		} catch (NmcException ex) {
			Log.w("NMCBrowseCache", "Context reset failed.");
			clear();
			notifyError(ex);
		}
	}

	@Override
	public final void onItemDetected(NmcContext context, String bookmark) {
		String msg = "Detected notification received for context "+context.getHandleValue()+", bookmark "+bookmark;
	}

	@Override
	public final void onBookmarkChanged(NmcServerContext context, String bookmark) {
		String msg = "Context updated notification received for context "+context.getHandleValue()+", bookmark "+bookmark;
		try {
			// The size is read before the reset, so the comparison is against what the cache held.
			int oldSize = getSize();
			context.reset();
			if (trackSize) {
				int newSize = context.getCount();
				// The cache is resized only on a change, so 120 becoming 118 resizes it to 118. An
				// equal count leaves the loaded items untouched.
				if (newSize != oldSize) {				
					Log.w("NMCBrowseCache", "Cache "+this.hashCode()+" detected size change in context "+context.getHandleValue()+": old size = "+oldSize+", new size = "+newSize+".");
					resize(newSize);
				}
			}
		} catch (Throwable e) {
			Log.e("NMCBrowseCache", "Cache "+this.hashCode()+" encountered Exception resetting context "+context.getHandleValue()+"." );
			clear();
			notifyError(e);
		}
	}

	@Override
	public final void onError(NmcException e) {
		notifyError(e);
	}

	public final void setSort(CompositeComparator comp) throws NmcException {
		// With no context attached, the sort is not applied and no error is raised.
		if (reprioritize() != null)
			((NmcServerContext) reprioritize()).setSortOption(comp);
	}
}
