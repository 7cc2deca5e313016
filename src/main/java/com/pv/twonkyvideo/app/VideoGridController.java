/*
 * Operations a video grid screen uses to drive its grid: position, selection, touch state,
 * refresh, lifecycle and release.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

public interface VideoGridController {
    void setPosition(int position);

    void refresh();

    void onResume();

    void onPause();

    boolean isEmpty();

    void clearSelection();

    void setCurrentViewPressed(boolean pressed);

    void setTouchedView(View view);

    int getCount();
    View getSelectedView();

    void release();
}
