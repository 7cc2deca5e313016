/*
 * Click handler for the starter row's views other than the thumbnail button; like the button's
 * handler, it opens the activity's search.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class ChannelStarterSearchClick implements View.OnClickListener
{
    final ChannelStarterBinder binder;
    
    ChannelStarterSearchClick(ChannelStarterBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public void onClick(View v)
    {
        this.binder.activity.onSearchRequested();
    }
}
