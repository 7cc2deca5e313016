/*
 * Backs a table with a BookmarkList; each new cache gets stored conditions before its fetchers
 * start.
 */
package com.pv.d.table;

import com.pv.bitmap.metadata.MetadataCache;
import com.pv.cp.cache.BookmarkList;

/**
 * Table backed by a bookmark list.
 */
public final class SummaryTable  extends ConditionTable {

    public SummaryTable(final String[] pFields) {
        super(pFields);
    }

    @Override
    protected final MetadataCache createCache() {
        final BookmarkList lList = new BookmarkList(getColumnNames());
        applyConditions(lList);
        lList.startFetchers();
        return lList;
    }

}
