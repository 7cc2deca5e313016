/*
 * Turns a search response into rows of a MatrixCursor, one row per hit across all result groups,
 * and stores the overall hit count as an extra. The per-hit fields act as scratch state: parse
 * fills them from each hit and its metadata list, writes a row, then resetFields clears them
 * before the next hit.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<br/>
 * ----------------------------------------<br/>
 * Title: ContentSearchParser - manage search<br/>
 * <br/>
 * 
 * ----------------------------------------
   <br /><br /><br />
 * 
 */
public class ContentSearchParser extends BaseResponseParser {
	
	private static String TAG = ContentSearchParser.class.getSimpleName();
	
	private JSONObject root; 
	private String name;
	private String image;
	private String metadataName;
	private String metadataValue;
	private String hitId;
	private String seeds;
	private String score;
	private String itemTypeId;
	private String userId;
	private String totalHits;
	
	/**
	 * Column order here must match the order of the add calls in parse, since MatrixCursor rows
	 * are filled by position.
	 */
	private static final String[] columns2 = {"_id", "image",
		"itemTypeId", "score",
		"name", "seeds",
		"totalHits"};
		
	
	public ContentSearchParser() {	
		setColumns(columns2);
		this.setCursor(new MatrixCursor(columns2)); 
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
		
		// getJSONArray and getString throw JSONException when the key is missing, so a response
		// without resultGroupList or totalHits aborts parsing before any row is added.
		JSONArray resultGroups = root.getJSONArray("resultGroupList");
		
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
					// optString yields an empty string for a missing key, so a hit without id,
					// score or itemTypeId still produces a row.
					hitId = hitListObject.optString("id");
					score = hitListObject.optString("score");
					itemTypeId = hitListObject.optString("itemTypeId");
					JSONArray metadataList = hitListObject.getJSONArray("metadataList");
					
					for (int k = 0; k< metadataList.length(); k++) {
						JSONObject metadataListObject = metadataList.getJSONObject(k);
						
						metadataName = metadataListObject.getString("name");
						metadataValue = metadataListObject.getString("value");
						
						// Names match case-insensitively and a repeated name keeps its last value;
						// for metadata [{"name":"Image","value":"a.jpg"}] only image becomes
						// "a.jpg" while name and seeds stay "".
						if (metadataName.equalsIgnoreCase("image")) {
							image = metadataValue;
						}
						
						if (metadataName.equalsIgnoreCase("name")) {
							name = metadataValue;
						}			
						
						if (metadataName.equalsIgnoreCase("seeds")) {
							seeds = metadataValue;
						}

						if (metadataName.equalsIgnoreCase("userId")) {
							userId = metadataValue;
						}
						
					}
					// set new row with data in cursor
					MatrixCursor.RowBuilder row = getCursor().newRow();						
					row.add(hitId).add(image).add(itemTypeId).add(score).add(name).add(seeds)
					.add(totalHits);
					
					resetFields();
				}					
			}			
		}
	}
	
	private void resetFields() {
		name = "";
		image = "";
		metadataName = "";
		metadataValue = "";
		hitId = "";
		seeds = "";
		score = "";
		itemTypeId = "";
		userId = "";
	}

}
