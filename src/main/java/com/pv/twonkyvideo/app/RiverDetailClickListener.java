package com.pv.twonkyvideo.app;

import android.view.View;

/**
 * Triggered when the title or the row of a river item is clicked.
 */
final class RiverDetailClickListener implements View.OnClickListener
{
    final RiverViewBinder binder;

    RiverDetailClickListener(RiverViewBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public final void onClick(View v)
    {
        // Same arguments as the thumbnail listener; the host tells them apart by the method
        // called.
        this.binder.adapter.host.onItemMenuClick(v, "35", 0);
    }
}
