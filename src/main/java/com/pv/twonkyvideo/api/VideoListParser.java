/*
 * Parses a video list reply into rows of the nine columns, one row for each video that has a
 * resource with itemTypeId "1". Per-video values are held in fields, and reset clears them before
 * parsing and after each video so nothing carries over. totalResults is required and stored as a
 * string extra.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListParser extends BaseResponseParser {

	private static final String[] COLUMNS = { "_id", "itemTypeId", "image", "videoName", "sourceRating",
			"sourceViewCount", "duration", "explicit", "serviceName" };

	private String id;
	private String duration;
	private String videoName;
	private String sourceViewCount;
	private String explicitMask;
	private String sourceRating;
	private String imageUrl;
	private String itemTypeId;
	private String serviceName;
	/**
	 * Shared across the resource loop of one video; reset clears it between videos.
	 */
	private final Set serviceNames;

	public VideoListParser() {
		setColumns(COLUMNS);
		setCursor(new MatrixCursor(COLUMNS));
		serviceNames = new HashSet();
		reset();
	}

	@Override
	public final boolean canLoadMore() {
		return true;
	}

	@Override
	public final void parse(final String json) throws MFServerException, JSONException {
		// Clears fields left from an earlier parse or from the constructor.
		reset();
		final JSONObject response = new JSONObject(json);
		checkStatus(response);
		final JSONArray videoList = response.getJSONArray("videoList");
		putExtraString("totalResults", response.getString("totalResults"));
		for (int i = 0; i < videoList.length(); i++) {
			final JSONObject video = videoList.getJSONObject(i);
			if (video != null) {
				explicitMask = video.optString("explicitMask");
				id = video.optString("id");
				sourceRating = video.optString("sourceRating");
				sourceViewCount = video.optString("sourceViewCount");
				videoName = video.optString("name");

				// "name" is preferred, and "videoName" is used only when name is empty or absent.
				if (videoName.length() == 0)
					videoName = video.optString("videoName");

				final JSONArray imageList = video.optJSONArray("imageList");
				if (imageList != null) {
					for (int j = 0; j < imageList.length(); j++) {
						final JSONObject imageObj = imageList.getJSONObject(j);
						if (imageObj != null) {
							imageUrl = imageObj.optString("source");
						}
					}
				}

				final JSONArray resourceList = video.optJSONArray("resourceList");
				if (resourceList != null) {
					for (int k = 0; k < resourceList.length(); k++) {
						final JSONObject resourceObj = resourceList.getJSONObject(k);
						if (resourceObj != null) {
							// Once a resource with itemTypeId "1" is seen, duration and itemTypeId
							// stop changing: for resource types 2, 1, 1 the duration comes from
							// the second resource; if none is "1", the last one's values stay.
							if (!itemTypeId.equalsIgnoreCase("1")) {
								duration = resourceObj.optString("duration");
								itemTypeId = resourceObj.optString("itemTypeId");
							}
							serviceName = resourceObj.optString("serviceName");
							if (serviceName != null && !serviceName.equals("")) {
								serviceNames.add(serviceName);
							}

						}
					}
				}

				serviceName = "";
				// The update step appends ", " only after a non-last element, because the last one
				// breaks out first: {A, B} gives "A, B", and an empty set leaves "".
				for (final Iterator it = serviceNames.iterator(); it.hasNext(); serviceName += ", ") {
					final String element = (String) it.next();
					serviceName += element;
					if (!it.hasNext()) {
						break;
					}
				}

				// Videos with no type "1" resource are skipped, though their values were still
				// read.
				if (itemTypeId.equalsIgnoreCase("1")) {
					getCursor().newRow().add(id).add("1").add(imageUrl).add(videoName).add(sourceRating)
							.add(sourceViewCount).add(duration).add(explicitMask).add(serviceName);
				}
				// Without this, a skipped video's itemTypeId or image could leak into the next
				// video's row.
				reset();
			}
		}
	}

	/**
	 * Sets every per-video field back to an empty string and empties the service name set;
	 * serviceName is not reset here, as parse rebuilds it for each video.
	 */
	private void reset() {
		explicitMask = "";
		id = "";
		sourceRating = "";
		sourceViewCount = "";
		videoName = "";
		imageUrl = "";
		duration = "";
		itemTypeId = "";
		serviceNames.clear();
	}
}
