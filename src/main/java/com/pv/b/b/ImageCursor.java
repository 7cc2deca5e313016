/*
 * Extends the Android Cursor with lookup of a string by column name, cursor listeners, access to
 * the whole record and bitmap or drawable fetches at a given size for the current row.
 */
package com.pv.b.b;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pv.bitmap.cache.MetadataRecord;

public interface ImageCursor extends Cursor
{
	public abstract String getStringByName(String col);

	public abstract void addListener(CursorListener listener);

	public abstract void removeListener(CursorListener listener);

	public abstract void clearListeners();

	public abstract MetadataRecord getItem();

	public abstract Bitmap getBitmap(int index, int x, int y);

	public abstract Drawable getDrawable(int index, int x, int y);
}
