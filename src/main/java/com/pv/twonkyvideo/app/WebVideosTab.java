/*
 * A view factory for the web videos tab. Both count methods build a term search from order,
 * direction and the second string argument and pass it to SearchManager2 with code 4, either as a
 * new query or appended using the extra int. The other string arguments are not used.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.view.View;
import android.widget.CursorAdapter;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.ui.ItemActionListener;
import com.pv.twonkyvideo.ui.ViewFactory;

public final class WebVideosTab implements ViewFactory {
    @Override
    public final CursorAdapter createAdapter(Context context, ItemActionListener listener) {
        return new WebVideoAdapter2(context, listener);
    }

    @Override
    public final int countItemsByName(String query, String resources, int order, int direction, String searchText, String id, String starsLow) {
        return ((SearchManager2.getInstance().doQuery(QueryBuilder.buildTermSearch(order, direction, resources), 4)));
    }

    @Override
    public final int countItems(String query, String resources, int order, int direction, String searchText, String starsLow, int requestId) {
        return ((SearchManager2.getInstance().doAppendQuery(QueryBuilder.buildTermSearch(order, direction, resources), 4, requestId)));
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.str_tv_tab_web_videos);
    }

    @Override
    public final void attachBottomBar(BottomBar bar) {
        bar.clearButtons();
        bar.addButtonFromResources(R.string.str_bt_new_search_twonky, R.drawable.selector_btn_search);
        bar.addButton("", null);
        // Index 1 is the blank button just added, so the save button ends up at index 2 with an
        // invisible placeholder before it.
        bar.setButtonVisibility(1, View.INVISIBLE);
        bar.addButtonFromResources(R.string.str_bt_save_channel, R.drawable.selector_btn_save_as_channel);
    }
}
