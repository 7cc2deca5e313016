/*
 * Supplies one list tab, with WebVideoAdapter for its rows and SearchManager2 queries over
 * QueryBuilder.buildSmartlists(offset, items) for its counts. Neither count method reads query,
 * sortField, queryLabel or entityType; they are accepted only to match the ViewFactory signature.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;
import com.pv.twonkyvideo.managers.SearchManager2;

public final class ChannelsTabProvider implements ViewFactory {
    @Override
    public final CursorAdapter createAdapter(Context context, ItemActionListener listener) {
        return new WebVideoAdapter(context, listener);
    }

    @Override
    public final int countItems(String query, String sortField, int offset, int items, String queryLabel, String entityType, int limit) {
        // Same builder input as countItemsByName; 3 is passed to SearchManager2, and limit only
        // reaches the append query.
        return SearchManager2.getInstance().doAppendQuery(QueryBuilder.buildSmartlists(offset, items), 3, limit);
    }

    /**
     * The name argument is not read, and a plain doQuery runs instead of an append. So a name
     * lookup returns the same value as a fresh query over the same offset and items.
     */
    @Override
    public final int countItemsByName(String query, String sortField, int offset, int items, String queryLabel, String entityType, String name) {
        return SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlists(offset, items), 3);
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.str_bt_my_channels_button_label);
    }

    @Override
    public final void attachBottomBar(BottomBar bar) {
        bar.clearButtons();
        bar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
    }
}
