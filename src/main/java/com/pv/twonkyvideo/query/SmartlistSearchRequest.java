/*
 * SearchParams subtype with a no-argument constructor that reports a fixed count of 9.
 */
package com.pv.twonkyvideo.query;

public class SmartlistSearchRequest extends SearchParams {
	private static final String tag = SmartlistSearchRequest.class.getSimpleName();

	public SmartlistSearchRequest() {
	}

	@Override
	public final int getCount() {
		return 9;
	}
}
