/*
 * Long-click handler for the starter row's non-thumbnail views; it returns true so the long press
 * counts as handled without any action.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class ChannelStarterSearchLongClick implements View.OnLongClickListener
{
    final ChannelStarterBinder binder;
    
    ChannelStarterSearchLongClick(ChannelStarterBinder binder)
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
