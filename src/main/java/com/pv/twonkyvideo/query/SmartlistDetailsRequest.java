/*
 * SearchParams subtype that reports a fixed count of 4 from getCount.
 */
package com.pv.twonkyvideo.query;

public class SmartlistDetailsRequest extends SearchParams {
	private static final String tag = SmartlistDetailsRequest.class.getSimpleName();

	@Override
	public final int getCount() {
		return 4;
	}
}
