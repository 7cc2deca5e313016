package com.pv.twonkyvideo.app;

import android.view.View;

/**
 * Home widget button. A tap while offline does nothing and gives no feedback.
 */
final class HomeWidgetSearchClick implements View.OnClickListener
{
    final HomeRiverWidget host;
    
    HomeWidgetSearchClick(HomeRiverWidget host)
    {
        this.host = host;
    }

    @Override
    public void onClick(View v)
    {
        // only open the search while the network is available
        if (NetworkBroadcastReceiver.isConnected())
            Navigator.openSearch(this.host.getContext());
    }
}
