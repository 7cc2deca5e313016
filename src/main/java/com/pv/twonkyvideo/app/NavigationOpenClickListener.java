/*
 * Navigation bar click handler that opens the Twonky home screen through Navigator, using the bar
 * widget's context.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class NavigationOpenClickListener implements View.OnClickListener {

    final NavigationBarWidget widget;

    NavigationOpenClickListener(NavigationBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        Navigator.openTwonkyHome(widget.getContext());
    }
}
