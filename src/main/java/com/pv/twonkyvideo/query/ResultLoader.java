/*
 * Base for data sources that run queries on a five-thread pool and serve cursors and extras by
 * request id. Results and bundles live in static ten-entry maps shared by every instance, so one
 * loader's refresh clears results for all of them. Reserved cursors are tracked by reference
 * counters in a static access-ordered map. init must run before updateItem, because it creates the
 * executor and stores the context used for the server URL and for error messages.
 */
package com.pv.twonkyvideo.query;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.pv.twonkyvideo.app.TwonkyVideoApplication;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.RefCounter;
import com.pv.twonkyvideo.ui.ItemDataSource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ResultLoader extends ItemDataSource {


	static final String logTag = ResultLoader.class.getSimpleName();
	/**
	 * Static, so every instance shares the same ten most recently inserted results; inserting an
	 * eleventh drops the oldest.
	 */
	static final EvictingMap results = new EvictingMap();
	static final EvictingMap bundles = new EvictingMap();
	/**
	 * Maps request ids to RefCounter objects for cursors reserved through isItemSelected.
	 */
	private static final LinkedHashMap refs = new LruMap();
	
	Context context;
	private ExecutorService executor;
	final Handler handler = new ResultHandler(this);

	public final void init(Context context) {
		// Five threads let up to five queries run at once.
		executor = Executors.newFixedThreadPool(5);
		this.context = context;
	}

	@Override
	public final void refresh() {
		
		// After shutdown this executor rejects new tasks, so updateItem needs another init before
		// it can run queries.
		if (executor != null) {
			executor.shutdown();			
		}
		if (results != null) {
			
			// Locks the shared map while closing each cached cursor through closeManagedCursor2,
			// since CachedCursor's own close does nothing.
			synchronized (results) {
			
			for (Iterator itr = results.values().iterator(); itr.hasNext(); ) {
				Object next = itr.next();
				if (next instanceof CachedCursor) {
					((CachedCursor)next).closeManagedCursor2();
				}
			}		
			results.clear();
			}
			// Reserved cursors are closed too, even while still held, and all reservations are
			// dropped.
			if (refs != null) {
				for (Iterator itr = refs.values().iterator(); itr.hasNext();) {
					((RefCounter)itr.next()).clock.closeManagedCursor2();
				}			
				refs.clear();
			}
		}
		if (results != null) {			
			results.clear();			
		}
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public final Integer getItemId(int id) {
		Integer result = null;
		Object next = results.get(id);
		if (next instanceof Cursor) {
			Cursor c = (Cursor) next;
			// Moves the shared cursor to its first row and reads the total from it, trying
			// totalHits, then recordCount, then totalResults. For example, a row with no totalHits
			// but a recordCount of 25 yields 25. The result is null when no cursor is stored or
			// none of the three is found, and Integer.valueOf throws on a non-numeric value.
			c.moveToFirst();
			String stotal = CursorBinder.readCursorString(c, "totalHits", this.context);
			if (stotal != null) {
				result = Integer.valueOf(stotal);
			} else {
				String stotal2 = CursorBinder.readCursorString(c, "recordCount", this.context);
				if (stotal2 != null) {
					result = Integer.valueOf(stotal2);
				} else {
					String stotal3 = CursorBinder.readCursorString(c, "totalResults", this.context);
					if (stotal3 != null) {
						result = Integer.valueOf(stotal3);
					}					
				}
			}
		}		
		return result;
	}

	@Override
	public final Cursor getItemCursor(int id) {

		String message = "getResults() id " + id + " size " + results.size();  				
		// Only Cursor values are returned; an id with no entry, including one pushed out of the
		// ten-entry map, yields null.
		Object next = results.get(id);
		if (next instanceof Cursor) {
			return (Cursor) next;
		} else {
			return null;
		}
	}

	@Override
	public final Bundle getItemExtras(int id) {
		// Extras come from the separate static bundles map, which evicts on its own schedule, so a
		// cursor and its bundle can outlive each other.
		Object next = bundles.get(id);
		if (next instanceof Bundle) {
			return (Bundle) next;
		} else {
			return null;
		}		
	}	
	
	@Override
	public final boolean updateItem(int id, final Bundle params) {
		boolean result = true;
		if (params != null) {
			
	        // An output type set by the caller is kept, and JSON is only the default; the server
	        // URL is always overwritten with the application's current one.
	        if (!params.containsKey("com.pv.twonkyvideo.outputType")) {
	        	params.putString("com.pv.twonkyvideo.outputType", "json");	        
	        }
	        TwonkyVideoApplication app = (TwonkyVideoApplication) context.getApplicationContext();
			params.putString("com.pv.twonkyvideo.server", app.getHttpServerUrl());

			// Returns true once the query is queued, not when results arrive.
			QueryTask t = new QueryTask(this, id, params);
			executor.execute(t);
		} else {
			// A null bundle queues nothing and reports false.
			result = false;
		}
		return result;
	}

	@Override
	public final boolean isItemSelected(int id) {
		
	  	boolean result = true;
	  	
	  	// Reserving needs a stored cursor. The first reservation wraps it in a new RefCounter,
	  	// later ones call acquire on the existing counter, and the stored cursor must be a
	  	// CachedCursor or the cast throws.
	  	if (getItemCursor(id) != null) {
	  		
	  		if (refs.get(id) != null) {
	  			String message = "reserveStaticResult, id=" + id + ", increase refcount";
	        	((RefCounter) refs.get(id)).acquire();
	        	
	        } else {
	        	String message = "reserveStaticResult, id=" + id + ", add entry";
	        	refs.put(id, new RefCounter((CachedCursor) this.getItemCursor(id)));
	        	
	        }
	  		
	  	} else {
	  		result = false;
	  	}
	  	
		return result;
	}
	
	@Override	
    public final boolean isItemEnabled(int id) {
		
	  	boolean result = true;
    	// Release decrements the counter and removes the entry once isIdle reports it free; an id
    	// never reserved returns false.
    	RefCounter counter = (RefCounter) refs.get(id);
    	if (counter != null) {
    		String message = "releaseStaticResult, id=" + id + ", decrease refcount";
    		counter.release();
    		if (counter.isIdle()) {
    			String removeMessage = "releaseStaticResult, id=" + id + ", remove entry";
    			refs.remove(id);
    		}
    		
    	} else {
	  		result = false;
    	}
    	return result;
    }
	
}
