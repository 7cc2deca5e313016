package com.pv.twonkyvideo.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<br/>
 * ----------------------------------------<br/>
 * Title: UserInfoResponseParser<br/>
 * <br/> 
 * getUserInfo gives us information on the current user
 *<p> 
 * 
 *</p>
 * <br/>
 * ----------------------------------------
   <br /><br /><br />
 * 
 */
public class UserInfoResponseParser extends BaseResponseParser {
	
	// root of object
	private JSONObject root;
	
	private static final String TAG = UserInfoResponseParser.class.getSimpleName();
	

	public UserInfoResponseParser() {
	}
	
	@Override
	public final boolean canLoadMore() {
		
		return true;
	}
	
	/**
	 * parse userinfo response 
	 * stores the user information as extras
	 * @param - configuration data in JSON format
	 */
	@Override
	public final void parse(String data) throws MFServerException, JSONException {

		JSONObject user = null;
		
		root = new JSONObject(data);
		
		checkStatus(root);

		// "user" is required. Missing username or id become "". enabled becomes 0 unless it is a
		// number or numeric string. Email, newsletter, zip code and birthday are put only when
		// present.
		user = root.getJSONObject("user");
		this.putExtraString("userInfoUserName",user.optString("username"));
		this.putExtraString("userId",user.optString("id"));
		this.putExtraInt("userInfoActive", user.optInt("enabled", 0));
		
		if (user.has( "email")) {
			this.putExtraString("userInfoEmail", user.optString("email"));
		}
		if (user.has( "newsletter")) {
			this.putExtraString("userInfoNewsletter", user.optString("newsletter"));
		}
		if (user.has( "zipCode")) {
			this.putExtraString("userInfoZipCode", user.optString("zipCode"));
		}
		if (user.has( "birthday")) {
			this.putExtraString("userBirthday", user.optString("birthday"));
		}
		
		return;
	}
}
