/*
 * A view factory for the items of one smart list. Both count methods build the same smart list
 * query from the id, order and direction and hand it to SearchManager2 with code 10. The first
 * sends it as a new query; the second appends it using the extra int argument. The returned int is
 * whatever the manager returns, and the other string arguments are ignored.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class SmartListTab implements ViewFactory {
    @Override
    public final int countItemsByName(String Query, String smartlist, int order, int direction, String keywordText, String id, String viewedThumbsUps) {
        return ((SearchManager2.getInstance().doQuery(QueryBuilder.buildSmartlistItems(smartlist, order, direction), 10)));
    }

    @Override
    public final void attachBottomBar(BottomBar bottomBar) {
        // The bar is cleared first so these three buttons do not stack on buttons another tab
        // added.
        bottomBar.clearButtons();
        bottomBar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
        bottomBar.addButtonFromResources(R.string.str_bt_edit_channel, R.drawable.selector_btn_rename);
        bottomBar.addButtonFromResources(R.string.str_bt_show_tags, R.drawable.selector_btn_refine_channel);
    }

    @Override
    public final int countItems(String Query, String smartlistId, int order, int direction, String keywordText, String viewedThumbsUps, int accumulator) {
        return ((SearchManager2.getInstance().doAppendQuery(QueryBuilder.buildSmartlistItems(smartlistId, order, direction), 10,
                accumulator)));
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.str_title_smartlist_items);
    }

    @Override
    public final CursorAdapter createAdapter(Context context, ItemActionListener listener) {
        // A new adapter is created on every call, so callers do not share an instance.
        return new WebVideoAdapter2(context, listener);
    }


}
