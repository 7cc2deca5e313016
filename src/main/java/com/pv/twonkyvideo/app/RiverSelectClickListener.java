package com.pv.twonkyvideo.app;

import android.view.View;

/**
 * Triggered when the thumbnail button of a river item is clicked.
 */
final class RiverSelectClickListener implements View.OnClickListener
{
    final RiverViewBinder binder;

    RiverSelectClickListener(RiverViewBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public final void onClick(View v)
    {
        // Passes the same fixed "35" and 0 as the detail listener; only the host method differs.
        this.binder.adapter.host.onItemClick(v, "35", 0);
    }
}
