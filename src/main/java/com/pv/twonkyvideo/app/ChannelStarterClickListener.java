/*
 * Click handler for the starter row's thumbnail button; it opens the activity's search through the
 * binder it was given.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class ChannelStarterClickListener implements View.OnClickListener
{
    final ChannelStarterBinder binder;
    
    ChannelStarterClickListener(ChannelStarterBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public void onClick(View v)
    {
        this.binder.activity.onSearchRequested();
    }
}
