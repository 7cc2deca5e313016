/*
 * Binds the views of the channel-starter row on the MyChannels screen. The title gets a fixed
 * string, the thumbnail button gets a fixed create-channel image, and each view gets click and
 * long-click listeners. Those listeners keep this binder so they can reach the activity. The
 * cursor and bind value are never read.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

public final class ChannelStarterBinder implements CursorViewBinder
{
    /**
     * Read by the click listeners, which call onSearchRequested on it.
     */
    final MyChannels activity;
    
    public ChannelStarterBinder(MyChannels activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean bind(View view, Cursor cursor, int bindValue)
    {
        boolean result = false;

        // every view of the starter row opens the search
        if (view.getId() == R.id.ibt_item_video_river)
        {
            view.setOnClickListener(new ChannelStarterClickListener(this));
            view.setOnLongClickListener(new ChannelStarterLongClickListener(this));
        }
        else
        {
            view.setOnClickListener(new ChannelStarterSearchClick(this));
            view.setOnLongClickListener(new ChannelStarterSearchLongClick(this));
        }

        // Content is chosen only by view id, so every bound row shows the same text and image.
        // Views that are neither the title nor the button, such as the container, get listeners
        // only.
        if (view.getId() == R.id.tx_title_item_video_river)
        {
            TextView textView = (TextView) view;
            textView.setText(this.activity.getString(R.string.str_tv_title_channel_starter_frame)
                    );
        }
        else if (view.getId() == R.id.ibt_item_video_river)
        {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.selector_ic_create_channel);
        }
        // Always true, because no view is rejected.
        result = true;

        return result;
    }
}
