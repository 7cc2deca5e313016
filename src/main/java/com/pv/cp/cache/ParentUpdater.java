package com.pv.cp.cache;

import android.util.Log;

import com.pv.cp.NmcService;
import com.pv.d.context.NmcServerContext;

/**
 * Collects information about the parent folder of an item on a separate thread.
 * 
 */
final class ParentUpdater
		implements Runnable
{
	/**
	 * The owning cache instance.
	 */
	final BrowseCache owner;

	final String bookmark;

	/**
	 * @param cache
	 *            The cache whose parent metadata is updated.
	 * @param bookmark
	 *            The bookmark whose parent is read.
	 */
	ParentUpdater(BrowseCache cache, String bookmark)
	{
		owner = cache;
		this.bookmark = bookmark;
	}

	@Override
	public final void run()
	{
		try {
			// A separate context keeps this thread off the context that the fetchers lock.
			NmcServerContext pctx = new NmcServerContext();
			pctx.goToBookmark(bookmark, false);
			int ttl = pctx.getLevel();
			pctx.goToParent();
			// The result is kept only if goToParent() moved exactly one level up, for example from
			// 3 to 2. Otherwise parentMetadata keeps its previous value.
			if (pctx.getLevel() == ttl - 1) {
				// A parent at level 0 is read with the device properties, and any deeper parent
				// with the item properties.
				owner.parentMetadata = pctx.getItemProperties((pctx.getLevel() > 0) ? NmcService.itemFilter : NmcService.deviceFilter);
				String msg = "Updated parent metadata: "+owner.parentMetadata+".";
			} else
				Log.w("NMCBrowseCache", "Go to parent failure updating parent metadata.");
		} catch (Throwable ex) {
			Log.e("NMCBrowseCache", "Exception updating parent metadata.");
			ex.printStackTrace();
		}
	}
}
