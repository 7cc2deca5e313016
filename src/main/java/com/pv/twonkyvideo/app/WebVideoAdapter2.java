/*
 * List adapter for web videos that extends WebVideoCursorAdapter and fills four text fields of
 * each row from the current cursor row: the video name, the service name, the duration and the
 * source view count. Each field is written through CursorBinder.bindCursorField, which takes the
 * text view, the column name, the cursor, one extra string and the context.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.ui.ItemActionListener;

public final class WebVideoAdapter2 extends WebVideoCursorAdapter {

    public WebVideoAdapter2(final Context context,
            final ItemActionListener listener) {
        super(context, listener);
    }

    @Override
    protected void bindExtraViews(final View view, final Cursor cursor, final Context context) {
        // Each lookup expects the row layout to contain these four ids.
        TextView video_title = (TextView) view.findViewById(R.id.tx_item_web_video_title);
        TextView video_source = (TextView) view.findViewById(R.id.tx_item_web_video_source);
        TextView video_duration = (TextView) view.findViewById(R.id.tx_item_web_video_duration);
        TextView video_views = (TextView) view.findViewById(R.id.tx_item_web_video_viewed);

        CursorBinder.bindCursorField(video_title, "videoName", cursor, null, context);
        CursorBinder.bindCursorField(video_source, "serviceName", cursor, null, context);
        CursorBinder.bindCursorField(video_duration, "duration", cursor, null, context);
        // Only this field passes an extra string, the str_views text; the other three pass null.
        CursorBinder.bindCursorField(video_views, "sourceViewCount", cursor,
                context.getText(R.string.str_views).toString(), context);
    }

}
