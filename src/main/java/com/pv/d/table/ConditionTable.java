package com.pv.d.table;

import com.pv.bitmap.metadata.ColumnFilter;
import com.pv.bitmap.metadata.MetadataCache;

import java.util.LinkedList;

/**
 * This abstract class adds support for conditions on tables.
 *
 * Conditions can be added before the table is opened, or afterwards, in which case
 * they are also applied to the open cache.
 */
public abstract class ConditionTable extends BaseTable {
    LinkedList<ColumnFilter> conditions = new LinkedList<ColumnFilter>();

    public ConditionTable(final String[] pFields) {
        super(pFields);
    }

    /**
     * Add a condition to this table
     */
    public final void addCondition(final ColumnFilter pFilter) {
        conditions.add(pFilter);
        if (null != getCache()) {
            getCache().addFilter(pFilter);
        }
    }

    protected final void applyConditions(final MetadataCache pList) {
        if (null != pList) {
            for (final ColumnFilter condition : conditions) {
                pList.addFilter(condition);
            }
        }
    }

}
