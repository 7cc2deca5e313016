/*
 * Runs MyChannels screen actions keyed by message code. A message can finish the screen, exit the
 * application, remove the current channel, load channel details once a user id arrives, or show
 * tags. Removal and detail loading both register the screen as an observer of SearchManager2 and
 * store the returned query id on the screen. Unknown codes are only logged.
 */
package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;

final class MyChannelsHandler extends Handler
{
    final MyChannels channels;
    
    MyChannelsHandler(MyChannels channels)
    {
        // The no-argument Handler constructor ties the handler to the looper of the creating
        // thread, so every message runs there.
        super();
        this.channels = channels;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 42:
            channels.finish();
            break;
        case 1:
            Navigator.exit(channels.getApplication());
            break;
        // Code 23 is accepted and ignored, which keeps it out of the default warning log.
        case 23:
        {
            break;
        }
        case 10:
        {
            // a channel is being removed: refresh the list
            SearchManager2 manager = SearchManager2.getInstance();
            manager.addObserver(channels);
            // The list is emptied and a spinner shown before the removal query is sent; the
            // returned id goes into refreshQueryId.
            channels.clearAdapter();
            ControlsHelper.showLoading(channels, SpinnerSize.MEDIUM);
            channels.refreshQueryId = manager.doQuery(QueryBuilder.buildSmartlistRemove(channels.channelId),
                    3);
            ToastHelper.makeText(channels.getApplicationContext(), R.string.str_toast_channel_being_removed,
                    1).show();
            break;
        }
        case 33:
        {
            // msg.obj must be non-null; its string form becomes userId before the details query
            // for the current channelId is sent.
            channels.userId = msg.obj.toString();
            SearchManager2 manager = SearchManager2.getInstance();
            manager.addObserver(channels);
            channels.detailQueryId = manager.doQuery(QueryBuilder.buildSmartlistDetails(channels.channelId),
                    3);
            break;
        }
        case 41:
        {
            channels.showTags();
            break;
        }
        default:
        {
            Log.w(MyChannels.TAG, "another message");

            break;
        }
        }
    }
}
