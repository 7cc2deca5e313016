/*
 * Supplies one list tab, with WebVideoAdapter2 for its rows and SearchManager2 queries over
 * QueryBuilder.buildFeaturedVideos(offset, items) for its counts, using code 8. Neither count
 * method reads query, sortField, queryLabel or entityType; they are accepted only to match the
 * ViewFactory signature.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;
import com.pv.twonkyvideo.managers.SearchManager2;

public final class FeaturedTabProvider implements ViewFactory {
    @Override
    public final CursorAdapter createAdapter(Context context, ItemActionListener listener) {
        return new WebVideoAdapter2(context, listener);
    }

    @Override
    public final int countItems(String query, String sortField, int offset, int items, String queryLabel, String entityType, int limit) {
        // Same builder input as countItemsByName; 8 is passed to SearchManager2, and limit only
        // reaches the append query.
        return SearchManager2.getInstance().doAppendQuery(QueryBuilder.buildFeaturedVideos(offset, items), 8, limit);
    }

    /**
     * The name argument is not read, and doQuery runs without a limit. So a name lookup returns
     * the same value as a fresh query with the same offset and items.
     */
    @Override
    public final int countItemsByName(String query, String sortField, int offset, int items, String queryLabel, String entityType, String name) {
        return SearchManager2.getInstance().doQuery(QueryBuilder.buildFeaturedVideos(offset, items), 8);
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.str_bt_featured_videos_button_label);
    }

    @Override
    public final void attachBottomBar(BottomBar bar) {
        bar.clearButtons();
        bar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
    }
}
