/*
 * SearchParams subtype whose defaultParams ask for up to 100 items ordered by sourceViewCount in
 * reverse; getCount gives 5.
 */
package com.pv.twonkyvideo.query;

public class SortedListQuery extends SearchParams {
	private static final String tag = SortedListQuery.class.getSimpleName();
	
	public static final String [] defaultParams = {
		"max_items", "100",
		"item_types", "1",
		"suggest", "false",
		"orderBy", "sourceViewCount",
		"orderDirection", "reverse",
		"query", ""
	};

	public SortedListQuery() {
	}

	@Override
	public final int getCount() {
		return 5;
	}

}
