/*
 * Long-click handler for the starter row's thumbnail button; returning true tells the view the
 * long press was handled, so nothing else happens.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class ChannelStarterLongClickListener implements View.OnLongClickListener
{
    final ChannelStarterBinder binder;
    
    ChannelStarterLongClickListener(ChannelStarterBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public boolean onLongClick(View v)
    {
        // consume the long click without further action
        return true;
    }
}
