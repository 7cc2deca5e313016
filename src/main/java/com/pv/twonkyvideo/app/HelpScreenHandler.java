package com.pv.twonkyvideo.app;

import android.os.Handler;
import android.os.Message;

final class HelpScreenHandler extends Handler
{
    final HelpScreen helpScreen;
    
    HelpScreenHandler(HelpScreen screen)
    {
        this.helpScreen = screen;
    }

    @Override
    public void handleMessage(Message msg)
    {
    	switch (msg.what)
    	{
    	// Posted by HelpWebViewClient.onReceivedError. Shows the error, then asks the screen to
    	// load its help page again: the local one, which showLoadError chose.
    	case 26:
    		// the help page failed to load
    		HelpScreen.showLoadError(helpScreen);
    		helpScreen.loadHelpUrl();
    		break;
    	}
    }
}
