/*
 * A web video cursor adapter that binds only the name column into each item's title view and hides
 * the source, duration and view count views.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.ui.ItemActionListener;

public final class WebVideoAdapter extends WebVideoCursorAdapter {
    public WebVideoAdapter(Context context1, ItemActionListener listener) {
        super(context1, listener);
    }

    @Override
    protected final void bindExtraViews(View itemView, Cursor cursor, Context context) {
        TextView author = (TextView) itemView.findViewById(R.id.tx_item_web_video_title);
        TextView website = (TextView) itemView.findViewById(R.id.tx_item_web_video_source);
        TextView duration = (TextView) itemView.findViewById(R.id.tx_item_web_video_duration);
        TextView viewCount = (TextView) itemView.findViewById(R.id.tx_item_web_video_viewed);

        CursorBinder.bindCursorField(author, "name", cursor, null, context);
        // GONE rather than INVISIBLE means the hidden views take no space in the row.
        website.setVisibility(View.GONE);
        duration.setVisibility(View.GONE);
        viewCount.setVisibility(View.GONE);
    }
}
