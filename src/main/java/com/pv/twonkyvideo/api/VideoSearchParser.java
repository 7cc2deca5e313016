/*
 * Converts a video search response into MatrixCursor rows shaped by the shared search projection,
 * one row per hit in every result group, and records the total hit count as an extra. Hit-level
 * values come straight from each hit object, the rest from its name/value metadata list; the
 * fields hold one hit at a time and are cleared after its row is written. canLoadMore always
 * reports true.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<br/>
 * ----------------------------------------<br/>
 * Title: VideoSearchParser - manage search<br/>
 * <br/>
 * 
 * ----------------------------------------
   <br /><br /><br />
 * 
 */
public class VideoSearchParser extends BaseResponseParser {
	
	private static String TAG = VideoSearchParser.class.getSimpleName();
	
	private JSONObject root; 
	private String explicit;
	private String videoName;
	private String imageUrl;
	private String metadataName;
	private String metadataValue;
	private String hitId;
	private String serviceName;
	private String score;
	private String itemTypeId;
	private String type;
	private String defaultFlag;
	private String totalHits;
	private String sourceViewCount;
	private String sourceRating;
    private String duration;
	
	
	public VideoSearchParser() {
		
		// The same array defines both the declared columns and the cursor, so the add calls in
		// parse must follow its order exactly.
		setColumns(com.pv.twonkyvideo.common.ProjectionColumns.searchColumns);
		this.setCursor(new MatrixCursor(com.pv.twonkyvideo.common.ProjectionColumns.searchColumns)); 
		resetFields();
	}

	@Override
	public final boolean canLoadMore() {
		return true;
	}
	
	
	@Override
	public final void parse(String json) throws MFServerException, JSONException {		
		
		root = new JSONObject(json);
		checkStatus(root);
		
		JSONArray resultGroups = root.getJSONArray("resultGroupList");
		
		// Read once per response and repeated in every row, which is why resetFields leaves it
		// untouched.
		totalHits = root.getString("totalHits");
		this.putExtraString("totalHits",totalHits);
		
		for (int i=0; i< resultGroups.length(); i++) {
			JSONObject arrayElement = resultGroups.getJSONObject(i);
			
			if (arrayElement != null) { 
				arrayElement.getString("type");
				
				JSONArray hitList = arrayElement.getJSONArray("hitList");
				
				hitList.toString();
				
				for (int j = 0; j< hitList.length(); j++) {
					JSONObject hitListObject = hitList.getJSONObject(j);
					// optString turns missing keys into empty strings, while a missing
					// metadataList throws JSONException and stops the whole parse.
					hitId = hitListObject.optString("id");
					serviceName = hitListObject.optString("serviceName");
					score = hitListObject.optString("score");
					itemTypeId = hitListObject.optString("itemTypeId");
					type = hitListObject.optString("type");
					// Every row gets the string "false" for this column; it is set per hit, so
					// resetFields does not need to clear it.
					defaultFlag = Boolean.FALSE.toString();
					
					JSONArray metadataList = hitListObject.getJSONArray("metadataList");
					
					for (int k = 0; k< metadataList.length(); k++) {
						JSONObject metadataListObject = metadataList.getJSONObject(k);
						
						metadataName = metadataListObject.getString("name");
						metadataValue = metadataListObject.getString("value");
						
						// Matching ignores case and a later entry with the same name overwrites an
						// earlier one; for entries videoName "Clip" and duration "120", the row
						// gets those two and empty strings for explicit, rating, view count and
						// image.
						if (metadataName.equalsIgnoreCase("videoName")) {
							videoName = metadataValue;
						}
						
						if (metadataName.equalsIgnoreCase("explicit")) {
							explicit = metadataValue;
						}
						
						if (metadataName.equalsIgnoreCase("sourceViewCount")) {
							sourceViewCount = metadataValue;
						}
						
						if (metadataName.equalsIgnoreCase("sourceRating")) {
							sourceRating = metadataValue;
						}
						
						if (metadataName.equalsIgnoreCase("image")) {
							imageUrl = metadataValue;
						}
						
						if (metadataName.equalsIgnoreCase("duration")) {
						    duration = metadataValue;
						}
					}
					// set new row with data in cursor
					MatrixCursor.RowBuilder row = getCursor().newRow();						
					row.add(hitId).add(explicit).add(serviceName).add(videoName)
						.add(score).add(type).add(itemTypeId).add(imageUrl).
						add(sourceRating).add(sourceViewCount).add(duration).add(defaultFlag)
						.add(totalHits);
					
					resetFields();
				}					
			}			
		}
	}
	
	private void resetFields() {
		explicit = "";
		videoName = "";
		imageUrl = "";
		metadataName = "";
		metadataValue = "";
		hitId = "";
		serviceName = "";
		score = "";
		itemTypeId = "";
		type = "";
		sourceRating = "";
		sourceViewCount = "";
		duration = "";
	}

}
