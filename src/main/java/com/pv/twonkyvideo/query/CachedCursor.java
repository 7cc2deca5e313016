/*
 * Merges one or more cursors into a single cursor and ignores ordinary close calls, so the data
 * stays open until closeManagedCursor2 releases it.
 */
package com.pv.twonkyvideo.query;

import android.database.Cursor;
import android.database.MergeCursor;
import android.util.Log;

public class CachedCursor extends MergeCursor {

	private static final String logTag = CachedCursor.class.getSimpleName();
	private Cursor wrapped;
	
	public CachedCursor(Cursor cursors[]) {
		super(cursors);
		// Only a one-element array is remembered, so with two or more cursors getWrappedCursor2
		// returns null.
		if (cursors.length == 1) {
			this.wrapped = cursors[0];
		}		
	}
	
	public final Cursor getWrappedCursor2() {		
		Log.v(logTag, "getWrappedCursor()");
		return wrapped;	
	}
	
	// Closing is deferred to closeManagedCursor2()
	@Override
	public void close() {
		Log.v(logTag, "close()");
	}
	
	public final void closeManagedCursor2() {
		Log.v(logTag, "closeManagedCursor()");
		// super.close closes the merged cursors for real, and clearing wrapped afterwards drops
		// the last direct reference.
		super.close();
		wrapped = null;	
	}

}
