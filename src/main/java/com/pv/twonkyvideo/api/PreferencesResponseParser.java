package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<br/>
 * ----------------------------------------<br/>
 * Title: PreferencesResponseParser<br/>
 * <br/> 
 * Parses the JSON getPrefDefinition object.
 * It is not considered a big object and it is parsed
 * straight to a cursor
 * 
 *<p> 
 * 
 *</p>
 * <br/>
 * ----------------------------------------
   <br /><br /><br />
 * 
 */
public class PreferencesResponseParser extends BaseResponseParser {
	
	// root of object
	private JSONObject root;
	/**
	 * False until a getPrefDefinitions, getApplicationID or getPrefValues response is parsed, and
	 * never reset.
	 */
	private boolean resultReady;
	
	private static final String TAG = PreferencesResponseParser.class.getSimpleName();
	

	public PreferencesResponseParser() {
		
		setColumns(com.pv.twonkyvideo.common.ProjectionColumns.preferenceColumns);
		this.setCursor(new MatrixCursor(com.pv.twonkyvideo.common.ProjectionColumns.preferenceColumns));
	}
	
	// result ready setter: has to be true when was given the results
	@Override
	public final boolean canLoadMore() {
		
		return resultReady;
	}
	
	/**
	 * parse preferences response 
	 * @param - configuration data in JSON format
	 */
	@Override
	public final void parse(String data) throws MFServerException, JSONException {

		JSONObject sources = null;
		
		root = new JSONObject(data);
		
		checkStatus(root);
		
		String options = root.optString("response@method");
		
		// Any other method adds nothing and leaves resultReady unchanged. getApplicationID yields
		// extras only, no rows.
		if (options.contentEquals("getPrefDefinitions")) {
			buildPreferenceDefinitions();
			return;
		} else if (options.contentEquals("getApplicationID")) {
			resultReady = true;
			sources = root.getJSONObject("applicationID");
			this.putExtraString("appId", sources.getString("appId"));
			this.putExtraString("appName", sources.getString("appName"));
			this.putExtraString("description", sources.getString("description"));
		} else if (options.contentEquals("getPrefValues")) {
			buildPreferenceValues();
		}

		return;
	}
	
	/**
	 * Build result in cursor from parsed JSON values
	 * @throws JSONException 
	 */
	private void buildPreferenceDefinitions() throws JSONException {
		
		JSONArray sources;
		
		resultReady = true;
		sources = root.getJSONArray("PreferenceDefinitions");

		for (int i=0; i< sources.length(); i++) {
			JSONObject arrayElement = sources.getJSONObject(i);
	
			if (arrayElement != null) {
				// Seven values fill the first seven columns, and later columns stay null. _id is
				// the array index, so ids restart at 0 on every parse.
				getCursor().newRow().add(
						Integer.valueOf(i)).add(
						arrayElement.getString("appId")).add(
						arrayElement.getString("dataType")).add(
						arrayElement.getString("defaultValue")).add(
						arrayElement.getString("description")).add(
						arrayElement.getString("prefId")).add(
						arrayElement.getString("prefName"));
			}			
		}
	}	
	
	/**
	 * Build result in cursor from parsed JSON values
	 * @throws JSONException 
	 */
	private void buildPreferenceValues() throws JSONException {
		
		JSONArray sources;
		
		resultReady = true;
		sources = root.getJSONArray("PreferenceValues");

		for (int i=0; i< sources.length(); i++) {
			JSONObject arrayElement = sources.getJSONObject(i);
	
			if (arrayElement != null) {
				// Ten values, so preferenceColumns needs at least ten columns. appId and prefId
				// sit in the same positions as in definition rows.
				getCursor().newRow().add(
						Integer.valueOf(i)).add(
						arrayElement.getString("appId")).add(
						null).add(
						null).add(
				        null).add(
						arrayElement.getString("prefId")).add(
						null).add(
				        null).add(
						arrayElement.getString("prefValue")).add(
						arrayElement.getString("userId"));
			}			
		}
	}	
}
