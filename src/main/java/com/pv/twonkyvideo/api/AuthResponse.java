/*
 * Turns an authentication JSON reply into public fields and a state number: 0 for a normal reply,
 * 1 when the server's failure carries a token to authorize with, and 42 for failure code 3. Any
 * other failure becomes an MFServerException built from the reply's service, method, error_code
 * and error_msg entries. On a normal reply, a socialNetworkUser object, when present, fills
 * profileUrl and realName.
 */
package com.pv.twonkyvideo.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse {

	public String authorizationUrl;
	public String token;
	public String callbackUrl;
	public String realName;
	public String userId;
	public String profileUrl;
	private JSONObject response;

	private static final String TAG = AuthResponse.class.getSimpleName();

	public final int parse(final String json) throws MFServerException,
			JSONException {
		Log.v("JSON", json);
		response = new JSONObject(json);
		// The state keeps 0 unless a failure branch below changes it.
		int state = 0; // Normal Response.
		if (response.getString("stat").equalsIgnoreCase("fail")) {
			JSONObject exception = response.getJSONObject("exception");
			Log.d(TAG, "JSON: " + exception.toString());
			String exceptionCode = exception.getString("code");
			// The code is compared as text, so "1" matches but "01" does not.
			if (exceptionCode.equalsIgnoreCase(Integer.toString(1))) {
				JSONObject token = exception.getJSONObject("token");
				// The extra display parameter is joined with an ampersand, so the stored URL is
				// not exactly the one the server sent.
				authorizationUrl = token.getString("authorizationUrl")
						+ "&display=touch";
				this.token = token.getString("token");
				if (token.has("callbackUrl")) {
					callbackUrl = token.getString("callbackUrl");
				}
				state = 1;
			} else if (exceptionCode.equalsIgnoreCase(Integer.toString(3))) {
				state = 42;
			} else {
				throw new MFServerException(response
						.optString("response@service"), response
						.optString("response@method"), response
						.optString("error_code"), response
						.optString("error_msg"));
			}
		} else if (response.has("socialNetworkUser")) {
			JSONObject socialNetworkUser = response
					.getJSONObject("socialNetworkUser");
			profileUrl = socialNetworkUser.getString("profileUrl");
			realName = socialNetworkUser.getString("realName");
		}
		return state;
	}
}
