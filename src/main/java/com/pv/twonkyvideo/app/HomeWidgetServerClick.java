/*
 * Click handler on the home river widget that asks Navigator for destination 8, passing the
 * widget's context, only while NetworkBroadcastReceiver reports a connection.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class HomeWidgetServerClick implements View.OnClickListener
{
    final HomeRiverWidget host;
    
    HomeWidgetServerClick(HomeRiverWidget host)
    {
        this.host = host;
    }

    @Override
    public void onClick(View v)
    {
        // only navigate while the network is available
        if (NetworkBroadcastReceiver.isConnected())
            Navigator.navigate(this.host.getContext(), 8);
    }
}
