/*
 * Runs one BrowseRequest on the loader's executor and posts what=3 with the request id and an arg1
 * status. The status is 0 when a complete cursor was cached at once, 7 when an observer was
 * attached to finish later, 5 when setFilter threw, and 8 when no cursor or argument was
 * available. The executor calls run directly, so the task runs on the executor's thread rather
 * than starting a thread of its own.
 */
package com.pv.twonkyvideo.query;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.pv.d.table.FilterTable;
import com.pv.d.table.ListingTable;
import com.pv.d.table.SummaryTable;
import com.pv.twonkyvideo.twonky.TmsCursorHelper;

final class RequestThread extends Thread {

	final BrowseLoader loader;
	private final int requestId;
	private BrowseRequest request;

	public RequestThread(BrowseLoader browseloader, int i,
			BrowseRequest browserequest) {
		super();
		loader = browseloader;
		requestId = i;
		request = browserequest;
	}

	@Override
	public final void run() {
		// Starts at 8, so a missing cursor, an empty argument or an unmatched type all end as
		// failure.
		int i = 8;
		String s = "handling request "
				+ request.toString();
		switch (request.type) {
		case GET_SERVERS: {
			SummaryTable summarytable = TmsCursorHelper.getServerCursor();
			if (summarytable != null) {
				// A complete server list is cached at once. Otherwise a DeviceCursorObserver
				// caches it when ready and sends its own message.
				if (summarytable.isComplete()) {
					Cursor acursor[] = new Cursor[1];
					acursor[0] = summarytable;
					loader.results.put(Integer.valueOf(requestId), new CachedCursor(acursor));
					i = 0;
				} else {
					summarytable.addListener(new DeviceCursorObserver(loader, requestId));
					i = 7;
				}
			}
			break;
		}
		case GET_VIDEOS: {
			String s1 = request.args
					.getString("com.pv.twonkyvideo.itemId");
			// The item id holds the server and folder joined by a comma, and BrowseCursorObserver
			// splits it.
			if (s1 != null && s1.length() > 0) {
				FilterTable filtertable1 = TmsCursorHelper.getBrowseCursor();
				if (filtertable1 != null) {
					BrowseCursorObserver browsecursorobserver = new BrowseCursorObserver(
							loader, requestId, request.type, s1, null);
					// The observer is attached before setFilter. If setFilter throws, it is
					// detached again and 5 is reported.
					filtertable1.addListener(browsecursorobserver);
					try {
						filtertable1.setFilter(s1);
						i = 7;
					} catch (Exception exception) {
						Log.e(BrowseLoader.TAG, "No video folder", exception);
						filtertable1.removeListener(browsecursorobserver);
						i = 5;
					}
				}
			}
			break;
		}
		case GET_RENDERERS: {
			ListingTable listingtable = TmsCursorHelper.getRendererCursor();
			if (listingtable != null) {
				if (listingtable.isComplete()) {
					Cursor acursor2[] = new Cursor[1];
					acursor2[0] = listingtable;
					loader.results.put(Integer.valueOf(requestId), new CachedCursor(
							acursor2));
					i = 0;
				} else {
					listingtable.addListener(new DeviceCursorObserver(loader, requestId));
					i = 7;
				}
			}
			break;
		}
		case SEARCH: {
			String s5 = request.args
					.getString("com.pv.twonkyvideo.server");
			if (s5 != null && s5.length() > 0) {
				FilterTable filtertable = TmsCursorHelper.getBrowseCursor();
				if (filtertable != null) {
					// SEARCH uses the server argument as the filter. Split at its comma, it also
					// gives the observer its server and folder, and searchKey becomes the title
					// query.
					BrowseCursorObserver browsecursorobserver1 = new BrowseCursorObserver(
							loader, requestId, request.type, s5, request.args
									.getString("com.pv.twonkyvideo.searchKey"));
					try {
						filtertable.addListener(browsecursorobserver1);
						filtertable.setFilter(s5);
						String s6 = "search results count "
								+ filtertable.getCount();
						i = 7;
					} catch (Exception exception1) {
						Log.e(BrowseLoader.TAG, "No video folder", exception1);
						filtertable.removeListener(browsecursorobserver1);
						i = 5;
					}
				}
			}
			break;
		}
		default:
			break;
		}
		loader.handler.sendMessage(Message.obtain(loader.handler,
				3, i, requestId, null));
		request = null;
	}
}
