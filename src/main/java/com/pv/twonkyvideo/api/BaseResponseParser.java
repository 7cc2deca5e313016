/*
 * Base for the JSON parsers that fill a CursorSource; its own parse only checks the reply's stat
 * field, and checkStatus is shared with subclasses.
 */
package com.pv.twonkyvideo.api;

import org.json.JSONException;
import org.json.JSONObject;

import com.pv.twonkyvideo.common.CursorSource;

public class BaseResponseParser extends CursorSource {

	public void parse(final String json) throws MFServerException, JSONException {
		JSONObject responseObj = new JSONObject(json);
		checkStatus(responseObj);
	}

	protected final static void checkStatus(final JSONObject responseObj) throws MFServerException, JSONException {
		// getString throws JSONException if stat is missing, and a "fail" value in any letter case
		// raises MFServerException before any data is read.
		String status = responseObj.getString("stat");
		if (status.equalsIgnoreCase("fail")) {
			throw new MFServerException(responseObj.optString("response@service"), responseObj.optString("response@method"),
					responseObj.optString("error_code"), responseObj.optString("error_msg"));
		}
	}

}
