package com.pv.twonkyvideo.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<br/>
 * ----------------------------------------<br/>
 * Title: UpdateResponseParser<br/>
 * <br/> 
 *<p> 
 * 
 *</p>
 * <br/>
 * ----------------------------------------
   <br /><br /><br />
 * 
 */
public class UpdateResponseParser extends BaseResponseParser {
	
	private static final String TAG = UpdateResponseParser.class.getSimpleName();
	
	/**
	 * update response 
	 * stores the install url of a mandatory update, or marks the update as ready
	 * 
	 * @param - configuration data in JSON format
	 */
	@Override
	public final void parse(String data) throws MFServerException, JSONException {

		// Exactly one extra is set: updateMandatory with installUrl ("" if absent) when the first
		// mandatory entry's command is exactly "install" or "update", otherwise updateReady. Only
		// entry 0 is read, and without command it throws JSONException.
		JSONObject root = new JSONObject(data);
		
		root.toString();
		checkStatus(root);
		JSONObject directives = root.optJSONObject("directives");
		if (directives != null) {
			if (directives.has("mandatory")) {
				JSONArray mandatory = directives.optJSONArray("mandatory");
				if (mandatory != null) {
					JSONObject reqUpdate = mandatory.optJSONObject(0);
					if (reqUpdate != null) {

						String command = reqUpdate.getString("command");
						
						if (("install".contentEquals(command)) || ("update".contentEquals(command))) {
							String url = reqUpdate.optString("installUrl");
							this.putExtraString("com.pv.twonkyvideo.updateMandatory", url);
							return;
						}
					}
				}
			}
		}
		this.putExtraString("com.pv.twonkyvideo.updateReady", "");
		return;
	}
}
