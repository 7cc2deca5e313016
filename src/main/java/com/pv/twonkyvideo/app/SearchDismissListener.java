/*
 * Finishes BaseSearchActivity as soon as the system search UI reports that it was dismissed.
 */
package com.pv.twonkyvideo.app;

import android.app.SearchManager;

final class SearchDismissListener implements SearchManager.OnDismissListener {


    final BaseSearchActivity activity;

    SearchDismissListener(BaseSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        activity.finish();
    }
}
