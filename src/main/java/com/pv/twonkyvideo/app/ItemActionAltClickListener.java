/*
 * Click listener for one list row. It forwards each click to ItemActionListener.onItemMenuClick
 * with the key and index that were captured when the listener was built.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

import com.pv.twonkyvideo.ui.ItemActionListener;

final class ItemActionAltClickListener implements View.OnClickListener {
    final WebVideoCursorAdapter owner;
    final ItemActionListener callback;
    final String key;
    final int index;

    /**
     * Key and index are fixed here, so a reused row view must get a new listener, or its clicks
     * will report the earlier item.
     */
    ItemActionAltClickListener(WebVideoCursorAdapter adapter, ItemActionListener listener, String s, int i) {
        owner = adapter;
        callback = listener;
        key = s;
        index = i;
    }

    @Override
    public final void onClick(View view) {
        callback.onItemMenuClick(view, key, index);
    }
}
