package com.pv.twonkyvideo.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.pv.twonkyvideo.R;

/**
 * River adapter of a home row. Items are bound like VideoRiverAdapter binds them (tagged with
 * their _id, titled by "name"); their touches go to the row widget, whose river row callbacks open
 * them. The row binder shows the extra starter item after the data rows.
 */
public final class RiverCursorAdapter extends VideoRiverAdapter
{
    private final HomeRowWidget rowWidget;

    public RiverCursorAdapter(Context context, HomeRowWidget rowWidget)
    {
        // Mode 3: channel rows, whose titles are in "name". Item clicks are not used: taps reach
        // the widget through the river row.
        super(context, null, 3);
        this.rowWidget = rowWidget;
    }

    /**
     * The binder of the starter item ("-1" row).
     */
    public final void setRowBinder(CursorViewBinder binder)
    {
        setHeaderBinder(binder);
    }

    /**
     * Installs cursor with the starter row added and returns the adapter's new cursor.
     */
    public final Cursor updateCursor(Cursor cursor)
    {
        return applyHeaderRows(cursor);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor)
    {
        super.bindView(view, context, cursor);
        RiverRow river = (RiverRow) rowWidget.findViewById(R.id.included_river_row_home_screen);
        int[] ids = { R.id.item_video_river, R.id.tx_title_item_video_river, R.id.ibt_item_video_river };
        for (int id : ids)
        {
            View item = view.findViewById(id);
            if (item != null)
            {
                item.setClickable(false);
                item.setLongClickable(false);
                item.setOnTouchListener(new RiverTouchListener(rowWidget, river));
            }
        }
    }
}
