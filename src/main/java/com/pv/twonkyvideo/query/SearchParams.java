/*
 * Holds static name and value arrays for item type, data group, item, login and user requests,
 * several with empty values. It reports a count of 0, which subclasses such as BrowseParams2
 * override.
 */
package com.pv.twonkyvideo.query;

public class SearchParams extends ResultLoader {

	@SuppressWarnings("unused")
	private static final String logTag = SearchParams.class.getSimpleName();

	public static final String[] itemTypesParams = 
		{ 	"item_types",
			"1",
			"suggest",
			"false",
			"query",
			""
		};

	public static final String[] dataGroupsParams = 
		{ 	"data_groups",
			"all",
			"videoId",
			""
		};

	/**
	 * Four pairs, of which only itemTypeId has a preset value.
	 */
	public static final String[] itemParams = 
		{ 	"itemId",
			"",
			"itemTypeId",
			"1",
			"explicitMask",
			"",
			"flaggedField",
			""
		};

	public static final String[] loginParams = 
		{ 	"user_name",
			"",
			"password",
			""
		};

	public static final String[] userParams = 
		{ 	"user_name",
			""
		};
	
	@Override
	public int getCount() {
		return 0;
	}	
}
