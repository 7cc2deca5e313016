/*
 * Click listener that forwards any click to the servers screen's onItemClick with null and 0, the
 * same arguments ServerItemClickListener passes.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class ServersListClickListener implements
        android.view.View.OnClickListener {

    final MyCollectionServersListScreen screen;

    ServersListClickListener(MyCollectionServersListScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        screen.onItemClick(view, null, 0);
    }
}
