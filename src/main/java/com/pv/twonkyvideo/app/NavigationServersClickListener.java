/*
 * Navigation bar click handler that opens My Collection through Navigator with argument 1 in the
 * widget's context.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class NavigationServersClickListener implements View.OnClickListener {

    final NavigationBarWidget widget;

    NavigationServersClickListener(NavigationBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        Navigator.openMyCollection(widget.getContext(), 1);
    }
}
