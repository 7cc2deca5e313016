/*
 * Provides a static query name and value pair and a fixed count of 7 on top of ResultLoader.
 */
package com.pv.twonkyvideo.query;

public class QueryParams extends ResultLoader {

	@SuppressWarnings("unused")
	private static final String logTag2 = QueryParams.class.getSimpleName();
	 
	public static final String[] queryParams = 
		{ 	"query",
			""	
		};	
	
	@Override
	public final int getCount() {
		return 7;
	}			
	
}
