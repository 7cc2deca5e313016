/*
 * Click listener for server rows; it reaches the adapter's ItemActionListener through the binder
 * and calls onItemClick with a null access mode and position 0, and the view it passes carries the
 * BookmarkTag set in ServerItemViewBinder.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

final class ServerItemClickListener implements View.OnClickListener {

	/**
	 * The view binder
	 */
	final ServerItemViewBinder binder;

	ServerItemClickListener(ServerItemViewBinder binder)
    {
		this.binder = binder;
	}

	@Override
	public final void onClick(View view) {
		binder.adapter.listener.onItemClick(view, null, 0);
	}
}
