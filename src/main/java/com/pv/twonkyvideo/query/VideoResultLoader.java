/*
 * Serves local video query results by request id. updateItem queues a VideoQueryTask on a
 * five-thread pool, the task stores a merged cursor and a bundle under that id, and
 * VideoResultHandler notifies observers. Unlike ResultLoader, its maps belong to each instance,
 * are concurrent and unbounded, and are only created by init, so init must run before any lookup
 * or query. isItemSelected and isItemEnabled reserve and release cursors with RefCounter, and
 * refresh closes everything and shuts the pool down.
 */
package com.pv.twonkyvideo.query;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.pv.twonkyvideo.common.RefCounter;
import com.pv.twonkyvideo.ui.ItemDataSource;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoResultLoader extends ItemDataSource {


	private static final String logTag = VideoResultLoader.class.getSimpleName();

	Context context = null;
	private ExecutorService executor;
	final Handler handler = new VideoResultHandler(this);

	/**
	 * Package-visible so VideoQueryTask can append pages to a request's cursor and store its
	 * bundle.
	 */
	Map resultCursors;
	Map resultBundles;
	private Map refCounts;
	
	@Override
	public final void refresh() {
		if (executor != null) {
			executor.shutdown();			
		}		
		// Each cached cursor is closed through closeManagedCursor2, since CachedCursor.close does
		// nothing; reserved cursors are then closed too, even if still held.
		if (resultCursors != null) {
			for (Iterator itr = resultCursors.values().iterator(); itr.hasNext(); ) {
				((CachedCursor)itr.next()).closeManagedCursor2();
			}	
			resultCursors.clear();
		}
		if (refCounts != null) {
			for (Iterator itr = refCounts.values().iterator(); itr.hasNext();) {
				((RefCounter)itr.next()).clock.closeManagedCursor2();
			}			
			refCounts.clear();
		}
		// Bundles are cleared last; the executor is now shut down, so updateItem fails on execute
		// until init runs again.
		if (resultBundles != null) {
			resultBundles.clear();			
		}
	}

	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final Integer getItemId(int id) {
		// Returns the stored total, e.g. an amount of "42" gives 42; a missing bundle or key gives
		// 0 rather than null.
		Integer result = 0;
		Bundle b = getItemExtras(id);
		if (b != null) {
			String stotal = b.getString("com.pv.twonkyvideo.amount");
			if (stotal != null) {
				result = Integer.valueOf(stotal);
			}
		}
		return result;
	}

	@Override
	public final Bundle getItemExtras(int id) {
		// Before init the map is null, so this throws.
		return (Bundle) resultBundles.get(id);
	}
	
	@Override
	public final Cursor getItemCursor(int id) {
		return (Cursor) resultCursors.get(id);
	}

	@Override
	public final boolean updateItem(int id, final Bundle params) {
		boolean result = true;
		// A null context means init never ran, so nothing is queued and false is returned.
		if (context == null) {
			result = false;
		} else if (params != null) {

			VideoQueryTask t = new VideoQueryTask(this, id, params);

			// Returns true once queued; results arrive later through the handler.
			executor.execute(t);
		} else {
			result = false;
		}
		
		return result;

	}

	public final void init(Context context) {
		this.context = context;		
		executor = Executors.newFixedThreadPool(5);
		resultCursors = new ConcurrentHashMap();
		refCounts = new ConcurrentHashMap();
		resultBundles = new ConcurrentHashMap();
	}

	@Override
	public final boolean isItemSelected(int id) {
		
	  	boolean result = true;
	  	
	  	// The first reservation wraps the stored CachedCursor in a new RefCounter, and later ones
	  	// call acquire on it; an id with no cursor returns false.
	  	if (getItemCursor(id) != null) {
	  		
	  		if (refCounts.get(id) != null) {
	  			String message = "reserveStaticResult, id=" + id + ", increase refcount";
	        	((RefCounter) refCounts.get(id)).acquire();
	        	
	        } else {
	        	String message = "reserveStaticResult, id=" + id + ", add entry";
	        	refCounts.put(id, new RefCounter((CachedCursor) this.getItemCursor(id)));
	        	
	        }
	  		
	  	} else {
	  		result = false;
	  	}
	  	
		return result;
	}
	
	@Override	
    public final boolean isItemEnabled(int id) {
		
	  	boolean result = true;
    	// Release decrements the counter and removes the entry once it is idle; an id never
    	// reserved returns false.
    	RefCounter counter = (RefCounter) refCounts.get(id);
    	if (counter != null) {
    		String message = "releaseStaticResult, id=" + id + ", decrease refcount";
    		counter.release();
    		if (counter.isIdle()) {
    			String removeMessage = "releaseStaticResult, id=" + id + ", remove entry";
    			refCounts.remove(id);
    		}
    		
    	} else {
	  		result = false;
    	}
    	return result;
    }
	
}
