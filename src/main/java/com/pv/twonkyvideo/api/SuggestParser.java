/*
 * Turns a reply's phraseList array into search suggestion rows after the shared status check.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestParser extends BaseResponseParser {
	/**
	 * These are Android search suggestion column names, so the cursor can feed a suggestion list.
	 */
	private final String[] COLUMNS = new String[] { "_id", "suggest_text_1",
			"suggest_intent_data" };
	private static String TAG = SuggestParser.class.getSimpleName();
	private JSONObject response;

	public SuggestParser() {
		setCursor(new MatrixCursor(COLUMNS));
		setColumns(COLUMNS);
	}

	@Override
	public final void parse(final String json) throws MFServerException,
			JSONException {
		response = new JSONObject(json);
		checkStatus(response);
		JSONArray phraseList = response.getJSONArray("phraseList");

		for (int i = 0; i < phraseList.length(); i++) {
			// The row's _id is the phrase index, and the same phrase is used as both display text
			// and intent data.
			getCursor().newRow().add(i).add(phraseList.getString(i))
					.add(phraseList.getString(i));
		}
	}
}
