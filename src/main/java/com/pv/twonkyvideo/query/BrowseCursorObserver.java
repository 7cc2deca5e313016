/*
 * Watches a browse cursor for a GET_VIDEOS or SEARCH request and turns the result into a cached
 * cursor plus a completion message on the loader's handler. The first ready callback starts the
 * actual browse or search. A later ready callback wraps the cursor and stores it in loader.results
 * under the request id. Errors with certain server codes retry on another folder before failure is
 * reported. Each final path sends what=3, with arg1 set to 0 for success or 8 for failure, and
 * then detaches the observer.
 */
package com.pv.twonkyvideo.query;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;
import com.pv.bitmap.metadata.CompositeComparator;
import com.pv.cp.NmcException;
import com.pv.d.context.Query;
import com.pv.d.table.FilterTable;
import com.pv.twonkyvideo.common.ProjectionColumns;
import com.pv.twonkyvideo.twonky.TmsCursorWrapper;

final class BrowseCursorObserver implements CursorListener {

	final BrowseLoader loader;

	private final int requestId;
	private final RequestType type;
	private final String server;
	private final String searchKey;
	private String folder;
	private String filter;
	private boolean started;
	private boolean usedFallback;

	public BrowseCursorObserver(BrowseLoader browseloader, int i,
			RequestType requesttype, String s, String s1) {
		loader = browseloader;
		usedFallback = false;
		searchKey = s1;
		requestId = i;
		type = requesttype;
		// The incoming string is split at its first comma. The part before it becomes the server,
		// and the folder keeps the comma, so "srv,video" gives server "srv" and folder ",video". A
		// string with no comma makes indexOf return -1, and substring then throws.
		server = s.substring(0, s.indexOf(','));
		folder = s.substring(s.indexOf(','), s.length());
		filter = ",video/all";
	}

	@Override
	public final void onCursorError(ImageCursor imagecursor, Throwable throwable) {
		Log.e(BrowseLoader.TAG, "BrowseCursorObserver onError: " + throwable.toString());
		// Only NmcException codes 402, 701 and 501 are retried. Any other error goes straight to
		// the failure message.
		if ((throwable instanceof NmcException)
				&& (((NmcException) throwable).getErrorCode() == 402
						|| ((NmcException) throwable).getErrorCode() == 701 || ((NmcException) throwable)
						.getErrorCode() == 501))
			switch (type) {
			case GET_VIDEOS:
				// GET_VIDEOS falls back in two steps. First ",video" is retried as ",video/all".
				// Then ",video/all", when reached through that fallback, is retried as ",0".
				// usedFallback is cleared at the second step, so a further error on ",0" is
				// reported as failure.
				if (folder.equals(",video")) {
					usedFallback = true;
					folder = ",video/all";
					((FilterTable) imagecursor).setSearchText(server + folder);
					return;
				}
				if (folder.equals(",video/all") && usedFallback) {
					usedFallback = false;
					folder = ",0";
					((FilterTable) imagecursor).setSearchText(server + folder);
					return;
				}
				break;
			case SEARCH:
				// The first search uses ",video/all". SEARCH retries once on the request's own
				// folder when that differs. Once filter equals folder, the next error is reported.
				if (!folder.equals(filter)) {
					filter = folder;
					((FilterTable) imagecursor).getFilterModel().search(
							server + filter,
							new Query("dc:title", "contains", searchKey),
							(new CompositeComparator("ObjectType", "-"))
									.thenBy("Title", "+"));
					return;
				}
				break;
			case GET_RENDERERS:
				break;
			}
		loader.handler.sendMessage(Message.obtain(loader.handler,
				3, 8, requestId, null));
		imagecursor.removeListener(this);
	}

	@Override
	public final void onCursorReady(ImageCursor imagecursor) {
		// The first ready callback only means the cursor can accept a query. It starts the browse
		// or search, and results arrive with the next ready callback.
		if (!started) {
			started = true;
			String s = "serverBookmark: " + server;
			String s1 = "folderBookmark: " + folder;
			switch (type) {
			case GET_VIDEOS:
				// A root folder of ",0" is browsed as ",video" instead, which also puts the error
				// fallback at the start of its chain.
				if (folder.equals(",0")) {
					folder = ",video";
				}
				((FilterTable) imagecursor).setSearchText(server + folder);
				break;
			case SEARCH:
				filter = ",video/all";
				((FilterTable) imagecursor).getFilterModel().search(
						server + filter,
						new Query("dc:title", "contains", searchKey),
						(new CompositeComparator("ObjectType", "-"))
								.thenBy("Title", "+"));
				break;
			case GET_RENDERERS:
				break;
			}
		} else {
			Object obj;
			// arg1 defaults to 2 and becomes 0 for video and search results. Any other type stores
			// a CachedCursor around a null cursor and reports 2.
			int i = 2;
			Cursor cursor;
			switch (type) {
			case GET_VIDEOS:
			case SEARCH:
				obj = new TmsCursorWrapper((FilterTable) imagecursor,
						ProjectionColumns.searchColumns);
				i = 0;
				break;
			default:
				obj = null;
				break;
			}
			cursor = ((Cursor) (obj));
			Cursor acursor[] = new Cursor[1];
			acursor[0] = cursor;
			loader.results.put(Integer.valueOf(requestId), new CachedCursor(
					acursor));
			loader.handler.sendMessage(Message.obtain(loader.handler,
					3, i, requestId, null));
			imagecursor.removeListener(this);
		}
	}
}
