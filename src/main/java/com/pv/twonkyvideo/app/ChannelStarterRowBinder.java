/*
 * Binds the channel-starter row of a river grid. Each view is tagged "-1" and gets a touch
 * listener built from the grid controller and the row. The thumbnail and title get a fixed
 * create-channel image and string. The cursor and bind value are unused, so every row bound this
 * way looks the same.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;

public final class ChannelStarterRowBinder implements CursorViewBinder
{
    private VideoGridController host;
    private RiverRow row;

    public ChannelStarterRowBinder(final VideoGridController host, final RiverRow row)
    {
        this.host = host;
        this.row = row;
    }

    @Override
    public final boolean bind(View view, Cursor cursor, int bindValue)
    {
        boolean result = false;

        view.setTag("-1"); // mark this as the "special" row...
        view.setOnTouchListener(new RiverTouchListener(host, row));

        if (view.getId() == R.id.ibt_item_video_river)
        {
            ImageView imageView = (ImageView) view;
            imageView.setImageResource(R.drawable.selector_ic_create_channel);
        }
        else if (view.getId() == R.id.tx_title_item_video_river)
        {
            TextView textView = (TextView) view;
            textView.setText(R.string.str_tv_title_channel_starter_frame);
        }
        result = true;

        return result;
    }
}
