/*
 * Runs the bookmark edit screen's messages on the handler's thread. Message 1 exits the app.
 * Message 152 gathers the checked bookmark ids into a single delete query and registers the
 * screen's removal observer. Message 153, which that observer posts when the reply arrives,
 * unregisters it and refreshes the list.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Iterator;

final class BookmarksEditHandler extends Handler {
    final BookmarksEditScreen screen;

    BookmarksEditHandler(BookmarksEditScreen pScreen) {
        super();
        screen = pScreen;
    }

    public final void handleMessage(Message msg) {
        String logMessage = "handleMessage() " + msg.what;
        switch (msg.what) {
            case 1:
                Navigator.exit(screen.getApplication());
                break;
            case 152:
                // Deletes all checked bookmarks with a single query.
                ((BottomBar) screen.findViewById(R.id.listing_screen_bottom_bar)).setButtonVisibility(0, 4);
                Iterator iterator = ((CheckableWebVideoAdapter)screen.getListAdapter()).selectedIdIterator();
                String ids = "";

                while(iterator.hasNext()) {
                    String id = (String)iterator.next();
                    String infoMessage = "Id of a bookmark to be removed:" + id;
                    // Each id is prefixed with a comma, so the ids "a" and "b" give ",a,b".
                    ids = ids + "," + id;
                }

                SearchManager2.getInstance().addObserver(screen.bookmarksObserver);
                // The request id is stored in sortIndex so that BookmarkRemovalObserver can
                // recognise this delete's reply.
                screen.sortIndex = SearchManager2.getInstance().doQuery(QueryBuilder.buildBookmarkDelete(ids), 11);
                break;
            case 153:
                SearchManager2.getInstance().deleteObserver(screen.bookmarksObserver);
                screen.refresh();
                break;
            default:
                break;
        }

    }
}
