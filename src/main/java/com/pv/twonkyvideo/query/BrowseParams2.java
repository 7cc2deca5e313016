/*
 * Supplies a static browse parameter array of four name and value pairs, and a fixed count of 8.
 */
package com.pv.twonkyvideo.query;

public final class BrowseParams2 extends SearchParams {

	public static final String[] pageParams = 
		{ 	"start_item",
			"",
			"max_items",
			"",
			"data_groups",
			"all",
			"item_types",
			"1"
		};

	@Override
	public final int getCount() {
		return 8;
	}
	
}
