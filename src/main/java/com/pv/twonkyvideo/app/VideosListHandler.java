/*
 * Handler for the videos screen's messages: 1 exits the app and 34 clears the dialog. 130 shows
 * the no-videos text in info_text, 35 opens a new search prefilled from the screen and then
 * finishes, 38 finishes, and any other code is logged as a warning.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

final class VideosListHandler extends Handler {

    final MyCollectionVideosListScreen screen;

    VideosListHandler(MyCollectionVideosListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Navigator.exit(screen.getApplication());
                break;

            case 34:
                screen.clearDialog();
                break;

            case 130:
                // no videos on the Twonky source
                TextView txtInfo = (TextView) screen.findViewById(R.id.info_text);
                txtInfo.setText(screen.getString(R.string.str_tv_no_videos_twonky_source));
                txtInfo.setVisibility(View.VISIBLE);
                break;

            case 35:
                Log.d(MyCollectionVideosListScreen.TAG,
                        "ResultHandler: MESSAGE_NO_SEARCH_RESULTS_DIALOG_NEW_SEARCH");
                // Extras pass the screen's searchKey, mServer and mBookmark under package-prefixed
                // keys, and startSearch receives 1 rather than the 0 used by the navigation bar.
                Bundle extras = new Bundle();
                extras.putString("com.pv.twonkyvideo.searchKey", screen.searchKey);
                extras.putString("com.pv.twonkyvideo.server", screen.mServer);
                extras.putString("com.pv.twonkyvideo.itemId", screen.mBookmark);
                Navigator.startSearch(screen.getApplicationContext(), 1,
                        extras);
                // Finishing after starting the search means back navigation from the search does
                // not return to this results screen.
                screen.finish();
                break;

            case 38: {
                screen.finish();
            }
            break;
            default: {
                Log.w(MyCollectionVideosListScreen.TAG, "another message");
            }
            break;
        }
    }
}
