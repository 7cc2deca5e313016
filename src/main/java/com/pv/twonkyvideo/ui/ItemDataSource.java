package com.pv.twonkyvideo.ui;

import android.database.Cursor;
import android.os.Bundle;

import java.util.Observable;

/**
 * Position-based item source; as an Observable it can notify registered observers when items
 * change.
 */
public abstract class ItemDataSource extends Observable {

	public abstract int getCount();

	public abstract Bundle getItemExtras(int pos);

	public abstract Integer getItemId(int pos);
	
	public abstract void refresh();

	public abstract Cursor getItemCursor(int pos);

	public abstract boolean updateItem(int pos, Bundle extras);

	public abstract boolean isItemSelected(int pos);

	public abstract boolean isItemEnabled(int pos);

	/**
	 * Re-declared public so the result handlers of the query package can mark the source as
	 * changed.
	 */
	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}


}
