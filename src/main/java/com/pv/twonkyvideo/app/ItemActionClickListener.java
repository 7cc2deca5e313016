/*
 * Click listener for one list row. It forwards each click to ItemActionListener.onItemClick with
 * the key and index that were fixed at construction.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

import com.pv.twonkyvideo.ui.ItemActionListener;

final class ItemActionClickListener implements View.OnClickListener {
    final WebVideoCursorAdapter owner;
    final ItemActionListener callback;
    final String key;
    final int index;

    /**
     * A recycled row view keeps reporting these values until it is given a new listener.
     */
    ItemActionClickListener(WebVideoCursorAdapter adapter, ItemActionListener listener, String s, int i) {
        owner = adapter;
        callback = listener;
        key = s;
        index = i;
    }

    @Override
    public final void onClick(View view) {
        callback.onItemClick(view, key, index);
    }
}
