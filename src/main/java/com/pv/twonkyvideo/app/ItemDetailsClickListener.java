/*
 * Click listener for a video row's details button, created by WebVideoItemBinder, that forwards
 * the view, access mode and cursor position captured at bind time to
 * ItemActionListener.onItemMenuClick.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

import com.pv.twonkyvideo.ui.ItemActionListener;

final class ItemDetailsClickListener implements View.OnClickListener {

	final ItemActionListener listener;
	final String accessMode;
	/**
	 * Cursor row the button was bound at; it is fixed when the listener is built, and each bind
	 * creates a fresh listener.
	 */
	final int position;
    final WebVideoItemBinder adapter;

	ItemDetailsClickListener(WebVideoItemBinder adapter, ItemActionListener listener, String accessMode,
			int position) {
		this.listener = listener;
		this.accessMode = accessMode;
		this.position = position;
        this.adapter = adapter;
    }

	@Override
	public final void onClick(View view) {
		listener.onItemMenuClick(view, accessMode, position);
	}
}
