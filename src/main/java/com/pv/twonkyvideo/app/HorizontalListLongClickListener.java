/*
 * Long-click handler for a horizontal list's item views; it returns true whether or not a
 * long-click listener is registered, so the long press always counts as handled.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class HorizontalListLongClickListener implements View.OnLongClickListener
{
    final HorizontalList host;
    
    HorizontalListLongClickListener(HorizontalList host)
    {
        this.host = host;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        if (null != host.itemLongClickListenerRef)
        {
            // the listener is looked up but not invoked
            host.itemLongClickListenerRef.get();
        }
        return true;
    }
}
