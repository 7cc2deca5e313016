/*
 * Holds fixed parameter arrays for browse-style requests, laid out as alternating names and
 * default values, and reports a count of 11.
 */
package com.pv.twonkyvideo.query;

public final class BrowseParams extends ResultLoader {
    public static final String IDS_PARAMS[] = {
        "ids", ""
    };
    public static final String ITEM_DETAILS_PARAMS[] = {
        "itemId", "", "itemTypeId", "1", "tags", "", "name", ""
    };
    /**
     * Six pairs: dataGroups defaults to all and itemTypeId to 1, and the rest are empty.
     */
    public static final String BROWSE_PARAMS[] = {
        "dataGroups", "all", "itemTypeId", "1", "start_item", "", "max_items", "", "orderBy", "", 
        "orderDirection", ""
    };

    public BrowseParams() {
    }

    public static final String ITEM_TYPE_PARAMS[] = {
        "itemId", "", "itemTypeId", "1"
    };

    @Override
    public final int getCount() {
        return 11;
    }

}
