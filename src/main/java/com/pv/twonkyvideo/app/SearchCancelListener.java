package com.pv.twonkyvideo.app;

import android.app.SearchManager;

/**
 * Finishes the activity when the search is cancelled.
 */
final class SearchCancelListener implements SearchManager.OnCancelListener
{
    final BaseSearchActivity activity;
    
    SearchCancelListener(BaseSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel()
    {
        // Cancelling the search closes the whole activity rather than returning to it.
        this.activity.finish();
    }
}
