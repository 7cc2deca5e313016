package com.pv.twonkyvideo.app;

import android.view.View;

/**
 * Forwards long clicks on a river item to the adapter's host.
 */
final class RiverLongClickListener implements View.OnLongClickListener
{
    final RiverViewBinder binder;
    
    RiverLongClickListener(final RiverViewBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        this.binder.adapter.host.onLongClick(v);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
