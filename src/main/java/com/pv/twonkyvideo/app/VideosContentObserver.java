package com.pv.twonkyvideo.app;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

/**
 * Content observer for the videos screen that logs the cursor count and the fetch state on each
 * change. Once the screen's twonkyAdapter reports ready, it dismisses the progress dialog and
 * reconfigures the navigation bar.
 */
final class VideosContentObserver extends ContentObserver {
    final MyCollectionVideosListScreen screen;

    VideosContentObserver(MyCollectionVideosListScreen screen, Handler handler) {
        super(handler);
        this.screen = screen;
    }

    @Override
    public final void onChange(boolean selfChange) {

        super.onChange(selfChange);

        // screen.mCursor must be non-null whenever the observer fires.
        Log.d(MyCollectionVideosListScreen.TAG,
                "ContentObserver cursor count " + screen.mCursor.getCount());
        Log.d(MyCollectionVideosListScreen.TAG, "Still fetching " +
                        !screen.twonkyAdapter.isReady());

        if (screen.twonkyAdapter.isReady()) {
            // configureNavbar runs only on this path, when a progress dialog exists at the moment
            // the adapter is ready.
            if (screen.mProgressDialog != null) {
                screen.mProgressDialog.dismiss();
                screen.configureNavbar();
            }
        }
    }

}
