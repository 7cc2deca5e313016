/*
 * Contract for filling one view from the current cursor row under a caller-chosen type code.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.view.View;

public interface CursorViewBinder
{
    public boolean bind(final View view, final Cursor cursor, final int resourceType);
}
