/*
 * Smartlist items screen built on BaseVideoListScreen that handles its three top-bar buttons
 * (search, a dialog with the smartlist name, tags) and shows dialog 22 when a query returns no
 * items.
 */
package com.pv.twonkyvideo.app;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;



import java.util.Observer;

public class SmartlistItemsScreen extends BaseVideoListScreen implements
		AbsListView.OnScrollListener, ListItemClickListener, Observer {
	
	private static final String TAG = SmartlistItemsScreen.class.getSimpleName();

	@Override
	public void onLongClick(View view) {
		// Nothing to do...
	}

	@Override
	public final void onItemClick2(int itemId, View view) {
		// Item 0 starts search, 1 opens dialog 19 with the smartlist name in its extras, and 2
		// opens tags; other ids do nothing.
		switch (itemId) {
		case 0: // Search button
			Log.i(TAG, "onClick() left button");
			this.onSearchRequested();
			break;
		case 1: // Dialog with the current smartlist name
			Log.i(TAG, "onClick() center button");
			Bundle extras = new Bundle();
			extras.putString("com.pv.twonkyvideo.smartlistName",
					this.getSmartlistName());
			Dialog addSmartlistDialog = this.onCreateDialog(19, extras);
			addSmartlistDialog.show();
			break;
		case 2:
			Log.i(TAG, "onClick() right button");
			// Without a smartlist id there is nothing to show tags for, so the click is ignored.
			if (this.getSmartlistId() != null) {
				Navigator.showTags(this, this.getSmartlistId());
			}
			break;
		}
	}

	@Override
	public final void onEmptyResults() {
		// Called when results come back empty; the dialog is shown by id 22 through the standard
		// showDialog path.
		this.showDialog(22);
	}

}
