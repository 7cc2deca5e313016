/*
 * The contract for a page that shows a tag cloud, with show, hide and refresh callbacks.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

public interface TagCloudHost {
    void onShow();

    void onHide();

    String getName();

    int[] getColors();

    View getView();

    void onRefresh();
}
