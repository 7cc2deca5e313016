package com.pv.twonkyvideo.common;

import android.content.Context;
import android.database.Cursor;

/**
 * Abstract cursor source whose rows are filled from another cursor.
 */
public abstract class RowProvider extends CursorSource {
    /**
     * Fills the cursor of this source with rows read from another cursor.
     * 
     * @param sqlCursor
     *        The cursor from an embedded recordset.
     * @param ctx
     *        A context for the application.
     */
    public abstract void fillCursor(Cursor sqlCursor, Context ctx);
}
