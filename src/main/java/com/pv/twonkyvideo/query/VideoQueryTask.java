/*
 * Queries the device's external video MediaStore on a worker thread, either for all videos or for
 * titles matching a search key, optionally one page at a time. It first counts every match, then
 * fetches the page and converts rows through VideoRowProvider. The converted cursor is appended to
 * any cursor already cached for the same request id, so successive pages build one merged
 * CachedCursor. The total goes into a bundle stored in the owner and sent with a what=3 message
 * whose arg1 is the result code and arg2 the request id.
 */
package com.pv.twonkyvideo.query;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.pv.twonkyvideo.common.RowProvider;
import com.pv.twonkyvideo.common.VideoRowProvider;

final class VideoQueryTask implements Runnable {

    final VideoResultLoader owner;
    private final Integer requestId;
    private final Bundle params;

    public VideoQueryTask(VideoResultLoader owner, int requestId, Bundle params) {
    	this.owner = owner;
        this.requestId = requestId;
        this.params = params;
    }

    @Override
    public final void run() {

    	
    	Cursor mediaCursor = null;
    	final Bundle mediaBundle = new Bundle();
    	RowProvider p = null;
    	Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    	String firstItem = params.getString("com.pv.twonkyvideo.firstItem");
    	String amount = params.getString("com.pv.twonkyvideo.amount");
    	// Paging applies only when both firstItem and amount are given; e.g. 20 and 10 become the
    	// limit parameter "20, 10", read in SQL LIMIT form as 10 rows starting at offset 20.
    	if (firstItem != null && amount != null) {
        	uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
        	.appendQueryParameter("limit", firstItem + ", " + amount).build();
                           		
    	}

    	
		// queryType must be present or this line throws; any other type than the two recognized
		// ones leaves mediaCursor null and gives code 5.
		String queryType = params.getString("com.pv.twonkyvideo.queryType");
		Integer resultCount = 0;
		if (queryType.equalsIgnoreCase("com.pv.twonkyvideo.contentSearchQuery")) {
			p = new VideoRowProvider();
			// The count query ignores paging, so resultCount is the total number of videos, not
			// the page size.
			Cursor maxCursor = owner.context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID },
					null, null, null);
			// If the count query returns no cursor, the page query is skipped and the result is
			// code 5.
			if (maxCursor != null) {
				resultCount = maxCursor.getCount();
				maxCursor.close();
				mediaCursor = owner.context.getContentResolver().query(
						uri,
						VideoRowProvider.projection, 
						null, null, null);
			}		                               		
		} else if (queryType.equalsIgnoreCase("com.pv.twonkyvideo.genericSearchQuery")) {
			p = new VideoRowProvider();
			// Wraps the key in percent signs for a substring LIKE match, e.g. "cat" becomes
			// "%cat%", and passes it as a bound argument; a missing key becomes "%null%".
			String k = String.format("%%%s%%", params.getString("com.pv.twonkyvideo.searchKey"));
			Cursor maxCursor = owner.context.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE },
					MediaStore.Video.Media.TITLE + " LIKE ?",
					new String[] {k}, null);
			if (maxCursor != null) {
				resultCount = maxCursor.getCount();
				maxCursor.close();
				mediaCursor = owner.context.getContentResolver().query(
						uri,
						VideoRowProvider.projection, 
						MediaStore.Video.Media.TITLE + " LIKE ?",
						new String[] {k}, null);
			}		                               		
        }

		params.toString();

		int resultCode;
		if (mediaCursor != null) {
			
			// The total is stored as a string even when the page is empty.
			mediaBundle.putString("com.pv.twonkyvideo.amount", resultCount.toString());
			
			// A non-empty page gives code 0 even if conversion yields no rows, in which case
			// nothing is cached; an empty page gives 29.
			if (mediaCursor.getCount() > 0) {
				
				p.fillCursor(mediaCursor, this.owner.context);

				Cursor result = p.getCursor();
				if (result != null && result.getCount() > 0) {
					
					CachedCursor cachedCursor;
                   	// Locking the shared map makes the read, merge and put for one request id a
                   	// single step relative to other pool threads running this block.
                   	synchronized (this.owner.resultCursors) {
                   	if (this.owner.resultCursors.containsKey(requestId)) {
                   	                  		        
                   		// A later page is merged after the earlier CachedCursor, so positions
                   		// continue across pages; e.g. two 10-row pages give one 20-row cursor.
                   		cachedCursor = new CachedCursor(new Cursor[]{(Cursor)this.owner.resultCursors.get(requestId), result});	                    		

                   	} else {
                   	                    		    
                   		cachedCursor = new CachedCursor(new Cursor[]{result});	                    		
                   	
                   	}
                   	this.owner.resultCursors.put(requestId, cachedCursor);
                   	}
				}

				resultCode = 0;
				
			} else {				
				resultCode = 29;
			}
			
			// The raw MediaStore cursor is closed whenever it was obtained; only the converted
			// cursor from the provider is kept.
			mediaCursor.close();
		
		} else {
			resultCode = 5;
		}

		// The bundle is stored before the message is sent, so a receiver calling getItemExtras
		// finds it.
		owner.resultBundles.put(requestId, mediaBundle);
		
		Message m = Message.obtain(owner.handler, 3, 
				resultCode, requestId.intValue(), mediaBundle);
		owner.handler.sendMessage(m);

	}

}
