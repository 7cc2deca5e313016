package com.pv.cp.cache;

import com.pv.cp.NmcException;
import com.pv.d.context.NmcContext;
import com.pv.bitmap.fetch.Window;
import com.pv.bitmap.fetch.WindowFetcher;
import com.pv.bitmap.cache.MetadataRecord;

/**
 * An instance of MetadataCache that lists the digital media players, keyed by
 * bookmark.
 * 
 */
public final class DeviceListCache
		extends BaseCache
{
	/**
	 * Constructor, creates an empty cache.
	 * 
	 * @param projection
	 *          The properties to fetch.
	 */
	public DeviceListCache(String[] projection) {
		super(projection);
		// One item per window, with players identified by their nmc:bookmark value.
		this.setWindowSize(1);
		this.setUniqueKey("nmc:bookmark");
	}

	public final void startFetchers() {
		markNotReady();
		enqueue(new DeviceListFetcher(this));
	}

	
	@Override
	public final void addItem(MetadataRecord item) {
		// The icon is handed to the fallback cache before the record is stored.
		if (item.hasKey("nmc:icon"))
			MetadataRecord.getFallback().cacheIcon(item, "nmc:icon");
		super.addItem(item);
	}
	
	@Override
	protected final WindowFetcher createDataFetcher(Window window, String[] filter) {
		// No windowed fetching is used, because DeviceListFetcher reads the whole list in one
		// pass.
		return null;
	}

	@Override
	public final void onContactLost(NmcContext context, String bookmark) {
		// A bookmark not in the list is ignored. A known one is removed.
		int index = indexOfProperty("nmc:bookmark", bookmark);
		if (index >= 0)
			removeItem(index);
	}

	@Override
	public final void onItemDetected(NmcContext context, String bookmark) {
		// Each detected player queues its own step for that bookmark.
		enqueue(new GoBookmarkStep(this, bookmark));
	}

	@Override
	public final void onError(NmcException e) {
		notifyError(e);
	}
}
