/*
 * SearchParams subtype that reports a fixed count of 6 from getCount.
 */
package com.pv.twonkyvideo.query;

public final class SimpleQuery extends SearchParams {

	public SimpleQuery() {
	}

	@Override
	public final int getCount() {
		return 6;
	}
}
