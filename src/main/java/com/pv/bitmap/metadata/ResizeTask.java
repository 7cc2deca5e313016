package com.pv.bitmap.metadata;

import android.util.Log;

/**
 * Applied on the UI thread after resize has cancelled fetchers and suspended the cache.
 */
final class ResizeTask
implements Runnable {

	final int size;
	final MetadataCache cache;
	
	ResizeTask(MetadataCache cache, int size) {
		this.cache = cache;
		this.size = size;
	}
	
	@Override
	public final void run() {

		int oldSize = cache.size;
		
		// Clear cache
		if (cache.size > 0) {
    		String message = "Runnable " + hashCode() + " clearing cache " + cache.hashCode() + ".";

			cache.purgeAllBitmaps();
			cache.items.clear();
			cache.recentIndices.clear();
		}

		// Change size
		if (size != oldSize) {
			Log.i("MetadataCache", "Runnable " + hashCode() + " changing cache " + cache.hashCode() + " size from " + oldSize + " to " + size + ".");
			cache.size = size;
		}
		
		cache.suspended = false;
		
		// Notify user
		if (size != oldSize) {
			cache.notifySizeChanged(size);
		} else if (oldSize > 0) {
			// If items got cleared but the size stayed the same, notify the user that the
			// contents could be totally different.
			cache.notifyItemsInvalidated();
		}
	}
	
}
