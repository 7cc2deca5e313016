/*
 * Navigation bar click handler that starts a search through Navigator from the widget's context,
 * passing 0 and a null extras bundle.
 */
package com.pv.twonkyvideo.app;

import android.os.Bundle;
import android.view.View;

final class NavigationNewSearchClickListener implements View.OnClickListener {

    final NavigationBarWidget widget;

    NavigationNewSearchClickListener(NavigationBarWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        Navigator.startSearch(widget.getContext(), 0, (Bundle) null);
    }
}
