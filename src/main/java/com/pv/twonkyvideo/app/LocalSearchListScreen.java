package com.pv.twonkyvideo.app;

import android.view.View;

/**
 * Shows local search results as a {@link BaseVideoListScreen}.
 */
public class LocalSearchListScreen extends BaseVideoListScreen {
    @Override
    public final void onEmptyResults() {
        // Empty results open the dialog with id 24.
        showDialog(24);
    }

	@Override
	public void onLongClick(View view) {
		// long clicks are ignored
	}
}
