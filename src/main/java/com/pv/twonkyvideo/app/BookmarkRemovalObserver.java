/*
 * Watches search replies for the bookmark delete request whose id is in the screen's sortIndex; on
 * a match it clears sortIndex to 0 and posts message 153 so the screen's handler stops observing
 * and refreshes the list.
 */
package com.pv.twonkyvideo.app;

import java.util.Observable;
import java.util.Observer;

import com.pv.twonkyvideo.common.MessageHelper;

final class BookmarkRemovalObserver implements Observer {
    final BookmarksEditScreen screen;

    BookmarkRemovalObserver(BookmarksEditScreen pScreen) {
        super();
        screen = pScreen;
    }

    public final void update(Observable observable, Object message) {
        if (MessageHelper.matchesMessageArg(message, screen.sortIndex)) {
            screen.sortIndex = 0;
            screen.dialogHandler.sendEmptyMessage(153);
        }

    }
}
