/*
 * A web search result list that shows dialog 21 when empty and ignores long clicks.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

public class WebSearchListScreen extends BaseVideoListScreen {

    @Override
    public final void onEmptyResults() {
        this.showDialog(21);
    }

    @Override
    public void onLongClick(View view) {

    }
}
