package com.pv.twonkyvideo.ui;

import android.os.Bundle;

import com.pv.twonkyvideo.managers.ShareOption;

import java.util.Observable;

/**
 * Observable source of paged video lists; loadItems takes its query in a Bundle.
 */
public abstract class VideoListSource extends Observable {
	
	public abstract int loadItems(Bundle b);

	public abstract void clear();
	
	public abstract int getFirstIndex();

	public abstract int getTotalCount();

	public abstract ShareOption getFilter();

	/**
	 * Re-declared public so the share handlers of the query package can mark the source as
	 * changed.
	 */
	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}
}
