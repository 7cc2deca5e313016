/*
 * Parses a bookmark reply after the shared status check. For create and delete methods it stores
 * the reply's stat and result as extras, and it stores totalResults as an int extra. Each entry in
 * userFavList whose itemTypeId is "1" becomes one cursor row, built from its first item's name,
 * its joined service names, the last resource's duration and the last image source.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkParser extends BaseResponseParser {

	private final static String TAG = BookmarkParser.class.getSimpleName();

	/**
	 * MatrixCursor rows take values by position, so the add order in parse must follow this column
	 * order.
	 */
	private static final String[] COLUMNS = { "_id", "itemTypeId",
			"bookmarkId", "timeCreated", "videoName", "serviceName",
			"duration", "image", "bookmarkName" };

	private JSONObject response;

	public BookmarkParser() {
		setColumns(COLUMNS);
		setCursor(new MatrixCursor(COLUMNS));
	}

	@Override
	public final void parse(String json) throws MFServerException,
			JSONException {
		Log.v(TAG, json);
		response = new JSONObject(json);

		checkStatus(response);

		// response@method is required; getString throws JSONException when it is absent, even for
		// a plain list reply.
		String service = response.getString("response@method");
		if (service.equalsIgnoreCase("create")) {
			String newbookmark = response.getString("stat");
			// Readers must use these extra keys as they are spelled here.
			putExtraString("newBoomark", newbookmark);
			String newbookmarkid = response.getString("result");
			putExtraString("newBoomarkId", newbookmarkid);
		}
		if (service.equalsIgnoreCase("delete")) {
			String bookmarkdeleted = response.getString("stat");
			putExtraString("bookmarkDeleted", bookmarkdeleted);
		}
		if (response.has("totalResults")) {
			int totalResults = response.getInt("totalResults");
			putExtraInt("bookmarkCount", totalResults);
			Log.v("TAG", "totalResults:" + totalResults);
		}

		if (response.has("userFavList")) {
			String bookmarkId;
			String timeCreated;
			String itemId;
			String name;
			int bookmarkCount = 0;
			JSONArray userFavListArray = response.getJSONArray("userFavList");
			for (int i = 0; i < userFavListArray.length(); i++) {
				JSONObject userFav = userFavListArray.getJSONObject(i);
				// Only bookmarks with itemTypeId 1 are listed; others are skipped.
				String itemTypeId = userFav.optString("itemTypeId");
				if (itemTypeId.trim().equalsIgnoreCase("1")) {
					bookmarkId = userFav.optString("id");
					// The extra is overwritten for each listed bookmark, so after the loop it
					// holds the id of the last one with itemTypeId "1".
					putExtraString("bookmarkId", bookmarkId);
					timeCreated = userFav.optString("timeCreated");
					itemId = userFav.optString("itemId");
					name = userFav.optString("name");

					JSONArray resourceList;
					String serviceName;
					String videoName;
					String duration = "";
					String image = "";
					// A fresh set per bookmark keeps one bookmark's service names out of the next
					// row.
					Set serviceNames = new HashSet();
					// The 'item' field may be missing.
					if(userFav.has("item")){ 
						JSONArray itemArray = userFav.getJSONArray("item");
						// Only the first item object is read, and an empty item array makes
						// getJSONObject throw JSONException.
						JSONObject itemObj = itemArray.getJSONObject(0);
						videoName = itemObj.optString("videoName");

						resourceList = itemObj.optJSONArray("resourceList");
						if (resourceList != null) {
							for (int j = 0; j < resourceList.length(); j++) {
								JSONObject resourceObj = resourceList.getJSONObject(j);
								if (resourceObj != null) {
									// Each resource overwrites duration, so the row gets the last
									// resource's value.
									duration = resourceObj.optString("duration");
									serviceName = resourceObj.optString("serviceName");
									if (serviceName != null) {
										serviceNames.add(serviceName);
									}
								}
							}
						}
						
						// Names are joined with ", " between them: a set {A, B} gives "A, B" or
						// "B, A", since HashSet order is not fixed; an empty set gives "".
						StringBuffer s = new StringBuffer();
						Iterator iterator = serviceNames.iterator();
						while (iterator.hasNext()) {
							String element = (String) iterator.next();
							s.append(element);
							if (iterator.hasNext()) {
								s.append(", ");
							}
						}
						serviceName = s.toString();
						
						JSONArray imageList = itemObj.optJSONArray("imageList");
						if (imageList != null) {
							for (int j = 0; j < imageList.length(); j++) {
								JSONObject imageObj = imageList.getJSONObject(j);
								if (imageObj != null) {
									// Each image overwrites the last, so the row shows the final
									// image source in the list.
									image = imageObj.optString("source");
								}
							}
						}
					}
					else{
						serviceName = "";
						videoName = "";
					}
					bookmarkCount++;
					// The row's _id is the item id, not the bookmark id, and itemTypeId is always
					// "1" here because of the check above.
					getCursor().newRow().add(itemId).add("1").add(bookmarkId)
							.add(timeCreated).add(videoName).add(serviceName)
							.add(duration).add(image).add(name);

				}
			}
			Log.v("TAG",
					"Bookmark count:" + bookmarkCount);
		}
	}
}
