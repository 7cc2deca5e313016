/*
 * Waits for a server or renderer list cursor to finish loading for one request id. When ready, it
 * caches the cursor itself in loader.results and posts what=3 with arg1 0. On error, it posts arg1
 * 8 and caches nothing. In both cases it removes itself, so it fires only once.
 */
package com.pv.twonkyvideo.query;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.pv.b.b.CursorListener;
import com.pv.b.b.ImageCursor;

final class DeviceCursorObserver implements CursorListener {

	final BrowseLoader loader;

	private final int requestId;

	public DeviceCursorObserver(BrowseLoader browseloader, int i) {
		loader = browseloader;
		requestId = i;
	}

	@Override
	public final void onCursorError(ImageCursor imagecursor, Throwable throwable) {
		Log.e(BrowseLoader.TAG, "DeviceCursorObserver onError: " + throwable.toString());
		loader.handler.sendMessage(Message.obtain(loader.handler,
				3, 8, requestId, null));
		imagecursor.removeListener(this);
	}

	@Override
	public final void onCursorReady(ImageCursor imagecursor) {
		Cursor acursor[] = new Cursor[1];
		acursor[0] = imagecursor;
		loader.results.put(Integer.valueOf(requestId), new CachedCursor(acursor));
		loader.handler.sendMessage(Message.obtain(loader.handler,
				3, 0, requestId, null));
		imagecursor.removeListener(this);
	}
}
