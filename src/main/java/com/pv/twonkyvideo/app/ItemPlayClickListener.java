/*
 * Click listener that WebVideoItemBinder sets on both a video row's thumbnail and its row layout;
 * it passes the view, access mode and bound cursor position to ItemActionListener.onItemClick, so
 * both targets trigger the same action.
 */
package com.pv.twonkyvideo.app;

import android.view.View;

import com.pv.twonkyvideo.ui.ItemActionListener;

final class ItemPlayClickListener implements View.OnClickListener {

	final ItemActionListener listener;
	final String accessMode;
	final int position;
    final WebVideoItemBinder adapter;

	ItemPlayClickListener(WebVideoItemBinder adapter, ItemActionListener listener, String accessMode,
			int position) {
		this.listener = listener;
		this.accessMode = accessMode;
		this.position = position;
        this.adapter = adapter;
    }

	@Override
	public final void onClick(View view) {
		listener.onItemClick(view, accessMode, position);
	}
}
