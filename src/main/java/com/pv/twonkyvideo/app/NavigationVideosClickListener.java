/*
 * Navigation bar click handler for videos; it makes the same Navigator.openMyCollection call with
 * 1 as the servers handler.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class NavigationVideosClickListener implements android.view.View.OnClickListener {

    final NavigationBarWidget widget;

    NavigationVideosClickListener(NavigationBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        Navigator.openMyCollection(widget.getContext(), 1);
    }
}
