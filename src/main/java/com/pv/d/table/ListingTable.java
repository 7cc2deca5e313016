/*
 * Backs a table with a DeviceListCache; each new cache gets the table's stored conditions before
 * its fetchers start.
 */
package com.pv.d.table;

import com.pv.bitmap.metadata.MetadataCache;
import com.pv.cp.cache.DeviceListCache;

/**
 * Table backed by a device list cache.
 */
public final class ListingTable  extends ConditionTable {

    public ListingTable(final String[] pFields) {
        super(pFields);
    }

    @Override
    protected final MetadataCache createCache() {
        final DeviceListCache lList = new DeviceListCache(getColumnNames());
        // Conditions are added before startFetchers so they are in place when fetching begins.
        applyConditions(lList);
        lList.startFetchers();
        return lList;
    }

}
