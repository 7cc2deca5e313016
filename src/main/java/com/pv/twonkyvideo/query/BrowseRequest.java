/*
 * Pairs a request type with the Bundle of arguments it was built from.
 */
package com.pv.twonkyvideo.query;

import android.os.Bundle;

final class BrowseRequest {

	final RequestType type;
	final Bundle args;

	public BrowseRequest(RequestType requesttype, Bundle bundle) {
		type = requesttype;
		args = bundle;
	}
}
