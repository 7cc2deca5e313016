/*
 * Binds the ordinary data rows of the video river. Each view is tagged with the row's _id and
 * given click and long-click listeners that reach the adapter's host through this binder. Each
 * view is then filled by its id. The title comes from the name column for type 3 and from
 * videoName otherwise. The thumbnail starts as a placeholder and is then loaded through the shared
 * ImageCache, keyed by the id for type 2 or by the image column for types 3, 4, 5, 8 and 9.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CursorBinder;
import com.pv.twonkyvideo.common.ImageCache;

public final class RiverViewBinder implements CursorViewBinder
{
    final VideoRiverAdapter adapter;

    public RiverViewBinder(VideoRiverAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final boolean bind(View view, Cursor cursor, int resourceType)
    {
        boolean result = false;

        // A null view or cursor binds nothing and returns false.
        if (view != null && cursor != null)
        {
            // extract the ID, this is useful...
            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            view.setTag(id);

            // A click on the thumbnail calls the host's onItemClick, and a click on any other view
            // calls onItemMenuClick. Every view shares the long-click handler.
            if (view.getId() == R.id.ibt_item_video_river)
            {
                view.setOnClickListener(new RiverSelectClickListener(this));
            }
            else
            {
                view.setOnClickListener(new RiverDetailClickListener(this));
            }

            view.setOnLongClickListener(new RiverLongClickListener(this));

            if (view.getId() == R.id.tx_title_item_video_river)
            {
                if (resourceType == 3)
                    CursorBinder.bindCursorField(view, "name", cursor, null, adapter.context);
                else
                    CursorBinder.bindCursorField(view, "videoName", cursor, null, adapter.context);

            }
            else if (view.getId() == R.id.ibt_item_video_river && view instanceof ImageView)
            {
                // this is our thumbnail, use the ImageCache on it...
                ImageCache cache = ImageCache.getInstance();
                ImageView imageView = (ImageView) view;
                // The placeholder is set first so a recycled view does not keep the previous row's
                // image. For types not listed below, the placeholder stays.
                imageView.setImageResource(R.drawable.ic_video_placeholder);

                switch (resourceType)
                {
                case 2:
                    // For type 2 the row id itself is the image key.
                    cache.setImageFromUri(imageView, id, id);
                    break;
                case 3:
                case 4:
                case 5:
                case 8:
                case 9:
                    // get the value found in the image column as a String
                    String imageKey = CursorBinder.readCursorString(cursor, "image", adapter.context);
                    // The row id is the second argument in both branches; only the first, the
                    // image key, differs.
                    cache.setImageFromUri(imageView, imageKey, id);
                    break;
                default:
                    break;
                }
            }
            result = true;
        }

        return result;
    }
}
