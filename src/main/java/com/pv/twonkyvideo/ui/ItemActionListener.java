/*
 * Callbacks for list actions: item clicks and item menu clicks pass the item id and position,
 * while the other two pass only the view.
 */
package com.pv.twonkyvideo.ui;

import android.view.View;

public interface ItemActionListener {
    void onItemClick(View view, String itemId, int pos);

    void button2OnClick(View view);

    void onItemMenuClick(View view, String itemId, int pos);

    void onLongClick(View view);
}
