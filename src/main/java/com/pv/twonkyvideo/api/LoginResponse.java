package com.pv.twonkyvideo.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<br/>
 * ----------------------------------------<br/>
 * Title: LoginResponse<br/>
 * <br/> 
 * Parses the JSON Object converts it to values
 * and returns the parsed values<br/>
 *<p> 
 * 
 *</p>
 * <br/>
 * ----------------------------------------
   <br /><br /><br />
 * 
 */
public final class LoginResponse {
	
	public String authenticationUrl;
	public String authorizationUrl;
	public String callbackUrl;
	public String username;
	public String realName;
	private JSONObject root;
	
	/**
	 * parseResponse
	 * @param data the JSON response
	 * @return 1 if the response carries social network authentication urls, 0 otherwise
	 */
	public final int parseResponse(String data) throws MFServerException, JSONException {
		
		// Returns 1 only for stat "fail" with exception code 1. callbackUrl is optional and keeps
		// any earlier value when absent. Other failures throw MFServerException from top-level
		// fields. Any other stat returns 0.
		int success = 0;
		root = new JSONObject(data);
		String status = root.getString("stat");
		
		if (status.equalsIgnoreCase("fail")) {
			
			JSONObject exception = root.getJSONObject("exception");
			String msg = "JSON: " + exception.toString();

			// getString coerces numbers, so code 1 and "1" both match.
			if (exception.getString("code").equalsIgnoreCase(Integer.toString(1))) {
				JSONObject token = exception.getJSONObject("token");
				authenticationUrl = token.getString("authenticationUrl");
				authorizationUrl = token.getString("authorizationUrl");
				if (token.has("callbackUrl")) {
					callbackUrl = token.getString("callbackUrl");
				}
				success = 1;
			}
			else {
			throw new MFServerException(root.optString("response@service"), root.optString("response@method"), 
										root.optString("error_code"), root.optString("error_msg"));
												
			}
		}
		else {
			if (root.has("socialNetworkUser")) {
				JSONObject authProvider = root.getJSONObject("socialNetworkUser");
 				username = authProvider.getString("username");
				realName = authProvider.getString("realName");
			} 
			
			success = 0;
		}	
		return success;
	}
}
