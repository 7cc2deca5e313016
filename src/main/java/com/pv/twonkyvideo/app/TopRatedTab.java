/*
 * A view factory for the top rated list. Both count methods build a sorted search from order,
 * direction and the second string argument and pass it to SearchManager2 with code 4. The first
 * sends it as a new query; the second appends it using the extra int. The other arguments are not
 * used.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class TopRatedTab implements ViewFactory {
    @Override
    public final int countItemsByName(String query, String searchText, int order, int direction, String sorting, String filterRating, String filterLanguage) {
        return ((SearchManager2.getInstance().doQuery(QueryBuilder.buildSortedSearch(order, direction, searchText), 4)));
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.str_bt_top_rated_button_label);
    }

    @Override
    public final CursorAdapter createAdapter(Context context, ItemActionListener listener) {
        return new WebVideoAdapter2(context, listener);
    }

    @Override
    public final int countItems(String query, String searchText, int order, int direction, String sorting, String filterLanguage, int exclude) {
        return ((SearchManager2.getInstance().doAppendQuery(QueryBuilder.buildSortedSearch(order, direction, searchText), 4, exclude)));
    }

    @Override
    public final void attachBottomBar(BottomBar bar) {
        // The bar is cleared first, so only the search button remains on it.
        bar.clearButtons();
        bar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
    }
}
