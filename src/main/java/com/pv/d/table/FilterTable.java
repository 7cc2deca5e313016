package com.pv.d.table;

import com.pv.bitmap.metadata.CompositeComparator;
import com.pv.bitmap.metadata.MetadataCache;
import com.pv.cp.NmcException;
import com.pv.cp.cache.BrowseCache;

/**
 * The filter query combines a bookmark query with a sort field.
 *
 * The filter text is set with setFilter(), which also opens the table.
 * The table contents may be changed after creation with setSearchText().
 */
public final class FilterTable extends BaseTable {
    private String filterText = null;
    private CompositeComparator sortKey;

    /**
     * @param pFields List of columns to include in the results
     */
    public FilterTable(final String[] pFields) {
        super(pFields);
    }

    public final void setFilter(final String pFilter) throws NmcException {
        filterText = pFilter;
        super.open();
    }

    @Override
    protected final MetadataCache createCache() throws NmcException {
        final BrowseCache lList = new BrowseCache(getColumnNames());
        lList.openBookmark(filterText);
        if (null != sortKey) {
            lList.setSort(sortKey);
        }
        return lList;
    }

    public final void setSearchText(final String pText) {
        if (null != getFilterModel()) {
            getFilterModel().goToBookmark(pText);
        }
    }

    public final BrowseCache getFilterModel() {
        return (BrowseCache)((getCache() instanceof BrowseCache) ? getCache() : null);
    }

}
