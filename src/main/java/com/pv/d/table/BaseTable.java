/*
 * Abstract table base that passes its column names to CacheCursor.
 */
package com.pv.d.table;

import com.pv.b.b.CacheCursor;

public abstract class BaseTable extends CacheCursor {

    public BaseTable(final String[] pFields) {
        super(pFields);
    }

}
