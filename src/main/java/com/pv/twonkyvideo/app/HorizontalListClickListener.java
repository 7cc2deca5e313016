/*
 * Forwards a click on a horizontal list's item view to the list's item-click listener. The
 * listener is read from a reference on each click, and the click is dropped if the reference or
 * its target is null.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class HorizontalListClickListener implements View.OnClickListener
{
    final HorizontalList host;
    
    HorizontalListClickListener(HorizontalList host)
    {
        this.host = host;
    }

    @Override
    public final void onClick(View v)
    {
        OnItemClickListener listener = null;
        
        if (null != host.itemClickListenerRef)
        {
            listener = host.itemClickListenerRef.get();
            if (null != listener)
            {
                listener.onItemClick(v);
            }
        }
    }
}
