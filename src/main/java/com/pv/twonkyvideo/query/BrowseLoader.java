/*
 * Serves cursors for numbered requests described by Bundles. updateItem maps the bundle to a
 * RequestType, records a BrowseRequest under the caller's id, and runs a RequestThread on a
 * single-thread executor. That task, or a cursor observer it attaches, later stores a CachedCursor
 * in results and posts a completion message through handler, whose LoaderHandler notifies
 * observers. getItemCursor reads results back, while isItemSelected and isItemEnabled keep a
 * per-id reference count on a result. initialize must be called before updateItem, because it
 * creates the executor and the maps.
 */
package com.pv.twonkyvideo.query;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.twonkyvideo.common.RefCounter;
import com.pv.twonkyvideo.twonky.TmsCursorHelper;
import com.pv.twonkyvideo.twonky.TmsCursorWrapper;
import com.pv.twonkyvideo.ui.ItemDataSource;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrowseLoader extends ItemDataSource {

	static final String TAG = BrowseLoader.class.getSimpleName();
	/**
	 * Maps request id to CachedCursor. It is written by RequestThread on the executor and by the
	 * cursor observers, and read by getItemCursor.
	 */
	ConcurrentHashMap results;
	/**
	 * Maps request id to RefCounter, for results a caller has reserved through isItemSelected.
	 */
	private ConcurrentHashMap refCountedResults;
	private ExecutorService executor;
	private Map requests;
	private MetadataRecord listener;
	/**
	 * Built with the loader, so it binds to the looper of the thread that constructs the loader;
	 * completion messages are handled on that thread.
	 */
	final Handler handler = new LoaderHandler(this);

	public final void initialize() {
		executor = Executors.newSingleThreadExecutor();
		requests = new ConcurrentHashMap();
		results = new ConcurrentHashMap();
		refCountedResults = new ConcurrentHashMap();
	}

	@Override
	public final void refresh() {
		// The executor is shut down, not replaced. Calling updateItem after refresh without
		// another initialize makes execute throw RejectedExecutionException.
		if (executor != null) {
			executor.shutdown();
		}
		if (results != null) {
			for (CachedCursor cachedcursor : (Collection<CachedCursor>) results
					.values()) {
				// Every cached cursor is closed and the map cleared. Together with clearing
				// requests, this makes getItemCursor return null until new results arrive.
				cachedcursor.closeManagedCursor2();
			}
			results.clear();
		}
		if (refCountedResults != null) {
			for (RefCounter refcounter : (Collection<RefCounter>) refCountedResults
					.values()) {
				refcounter.clock.closeManagedCursor2();
			}
			refCountedResults.clear();
		}
		if (requests != null) {
			requests.clear();
		}
		TmsCursorHelper.reset();
	}

	@Override
	public final int getCount() {
		// Always reports one item, no matter how many requests exist.
		return 1;
	}

	@Override
	public final Integer getItemId(int i) {
		return null;
	}

	@Override
	public final Cursor getItemCursor(int i) {
		Cursor cursor;
		// A cursor is returned only when a request with this id was recorded and a result has been
		// cached. When the wrapped cursor is a TmsCursorWrapper, the CachedCursor itself is
		// returned; otherwise the inner cursor is returned.
		BrowseRequest browserequest = (BrowseRequest) requests
				.get(Integer.valueOf(i));
		if (browserequest != null) {
			CachedCursor cachedcursor = (CachedCursor) results
					.get(Integer.valueOf(i));
			if (cachedcursor != null) {
				cursor = cachedcursor.getWrappedCursor2();
				if (cursor instanceof TmsCursorWrapper) {
					cursor = cachedcursor;
				}
			} else {
				cursor = null;
			}
		} else {
			cursor = null;
		}
		return cursor;
	}

	@Override
	public final Bundle getItemExtras(int i) {
		return null;
	}

	@Override
	public final boolean updateItem(int i, Bundle bundle) {
		boolean flag;
		if (bundle != null) {
			String s = "query" + bundle.toString();
			// Dispatches on queryType, then on method. dlnaQuery takes getServers, getVideos or
			// getRenderers, and termSearchQuery becomes SEARCH. A missing queryType or method
			// gives null, and the equals call throws NullPointerException. An unknown value
			// records nothing but still returns true.
			if (bundle.getString("com.pv.twonkyvideo.queryType").equals(
					"com.pv.twonkyvideo.dlnaQuery")) {
				if (bundle.getString("com.pv.twonkyvideo.method").equals(
						"getServers")) {
					BrowseRequest browserequest = new BrowseRequest(
							RequestType.GET_SERVERS, bundle);
					// A new request with the same id replaces the old entry. Any result already
					// cached under that id stays in results until it is overwritten.
					requests.put(Integer.valueOf(i), browserequest);
					runRequest(i, browserequest);
				} else if (bundle.getString("com.pv.twonkyvideo.method").equals(
						"getVideos")) {
					BrowseRequest browserequest1 = new BrowseRequest(
							RequestType.GET_VIDEOS, bundle);
					requests.put(Integer.valueOf(i), browserequest1);
					runRequest(i, browserequest1);
				} else if (bundle.getString("com.pv.twonkyvideo.method").equals(
						"getRenderers")) {
					BrowseRequest browserequest2 = new BrowseRequest(
							RequestType.GET_RENDERERS, bundle);
					requests.put(Integer.valueOf(i), browserequest2);
					runRequest(i, browserequest2);
				}
			} else if (bundle.getString("com.pv.twonkyvideo.queryType").equals(
					"com.pv.twonkyvideo.termSearchQuery")) {
				BrowseRequest browserequest3 = new BrowseRequest(
						RequestType.SEARCH, bundle);
				requests.put(Integer.valueOf(i), browserequest3);
				runRequest(i, browserequest3);
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	private void runRequest(int i, BrowseRequest browserequest) {
		String s = "runRequest" + browserequest.toString();
		executor.execute(new RequestThread(this, i, browserequest));
	}

	public final void setListener(MetadataRecord metadatarecord) {
		listener = metadatarecord;
	}

	public final MetadataRecord getListener() {
		return listener;
	}

	@Override
	public final boolean isItemSelected(int i) {
		boolean flag;
		// A reservation needs a current cursor. The first reservation wraps the cached result in a
		// new RefCounter, and each later one calls acquire.
		if (getItemCursor(i) != null) {
			RefCounter refcounter = (RefCounter) refCountedResults
					.get(Integer.valueOf(i));
			if (refcounter != null) {
				String s = "reserveStaticResult, id=" + i + ", increase refcount";
				refcounter.acquire();
			} else {
				String s1 = "reserveStaticResult, id=" + i + ", add entry";
				refCountedResults.put(Integer.valueOf(i), new RefCounter(
						(CachedCursor) results.get(Integer.valueOf(i))));
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public final boolean isItemEnabled(int i) {
		RefCounter refcounter;
		boolean flag;
		// Releasing calls release and removes the entry once isIdle reports true. It returns false
		// when the id was never reserved or has already been removed.
		refcounter = (RefCounter) refCountedResults.get(Integer.valueOf(i));
		if (refcounter != null) {
			String s = "releaseStaticResult, id=" + i + ", decrease refcount";
			refcounter.release();
			if (refcounter.isIdle()) {
				String s1 = "releaseStaticResult, id=" + i + ", remove entry";
				refCountedResults.remove(Integer.valueOf(i));
			}
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}
}
