package com.pv.twonkyvideo.common;

import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * Base class used as a wrapper for a MatrixCursor recordset together with a bundle
 * of extra values.
 */
public abstract class CursorSource {
    private MatrixCursor cursor = null;
    private String[] columns = new String[]{};
    private Bundle extras = null;

    /**
     * Retrieves the MatrixCursor associated with this source or creates a new
     * empty MatrixCursor if none has been assigned.
     * @return
     *      A cursor that is guaranteed to not be NULL.
     */
    public final MatrixCursor getCursor() {
        return (cursor != null) ? cursor : (new MatrixCursor(columns));
    }

    public final Bundle getExtras() {
        return extras;
    }

    public boolean canLoadMore() {
        return false;
    }

    /**
     * Indicates if this class has any extra data in its bundle
     * @return True if present, false otherwise.
     */
    public final boolean hasExtras() {
        return extras != null;
    }

    /**
     * Stores a string value in the bundle.
     * @param key String token for this data element
     * @param val String value to be stored
     */
    protected final void putExtraString(String key, String val) {
        if (extras == null) {
            extras = new Bundle();
        }

        val = new String(val.getBytes());
        extras.putString(key, val);
    }
    
    /**
     * Stores an integer value in the bundle.
     * @param key String token for this data element
     * @param val Integer value to be stored
     */
    protected final void putExtraInt(String key, int val) {
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putInt(key, val);
    }    

    /**
     * Sets the cursor of this source.
     * @param value
     *        The cursor object.
     */
    protected final void setCursor(MatrixCursor value) {
        cursor = value;
    }
    
    /**
     * Sets the column set used when no cursor has been assigned.
     * 
     * @param value
     *        Array of column names.
     */
    protected final void setColumns(String[] value) {
        columns = value;
    }
}
