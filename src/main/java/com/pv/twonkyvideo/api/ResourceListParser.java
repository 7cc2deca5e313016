/*
 * Parses a reply whose videoList entries each wrap a video object, and adds one cursor row for
 * every entry of that video's resourceList. Rows mostly hold resource-level fields, with mediaDate
 * taken from the enclosing video. The constructor sets up a MatrixCursor with the thirteen
 * columns, and parse checks the reply status before reading any data.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResourceListParser extends BaseResponseParser {
	/**
	 * Rows are filled by position, so this order must match the add chain in parse; the _id column
	 * gets each resource's id.
	 */
	private static final String[] COLUMNS = { "_id", "uid", "resourceId", "duration", "itemTypeName",
			"sdpUrl", "mediaDate", "pusXmlUrl", "type", "streamUrl", "resourceName", "resourceType", "itemTypeId" };

	private JSONObject response;

	public ResourceListParser() {
		setColumns(COLUMNS);
		setCursor(new MatrixCursor(COLUMNS));
	}

	@Override
	public final boolean canLoadMore() {
		// Always true, whatever the reply held.
		return true;
	}

	@Override
	public final void parse(final String json) throws MFServerException, JSONException {
		response = new JSONObject(json);
		checkStatus(response);
		// getJSONArray throws JSONException when videoList is missing, so the null check after it
		// never stops a missing list.
		JSONArray videoList = response.getJSONArray("videoList");
		if (videoList != null)
			for (int i = 0; i < videoList.length(); i++) {
				// Each list entry must hold a video object, and each video a resourceList, or
				// JSONException stops the whole parse.
				JSONObject video = videoList.getJSONObject(i).getJSONObject("video");

				JSONArray resourceList = video.getJSONArray("resourceList");

				String description = video.optString("description");
				String mediaDate = video.optString("mediaDate");
				String tagsStr = video.optString("tagList");
				String name = video.optString("videoName");
				String imageUrl = video.optString("albumArt");
				String serviceName = video.optString("serviceName");

				// A video with three resources gives three rows, all sharing the video's
				// mediaDate.
				for (int j = 0; j < resourceList.length(); j++) {
					JSONObject val = resourceList.getJSONObject(j);
					String id = val.optString("id");
					String uid = val.optString("uid");
					String resourceId = val.optString("resourceId");
					String duration = val.optString("duration");
					String itemTypeName = val.optString("itemTypeName");
					String sdpUrl = val.optString("sdpUrl");
					String pushXmlUrl = val.optString("pushXmlUrl");
					String type = val.optString("type");
					String streamUrl = val.optString("streamUrl");
					String resourceName = val.optString("resourceName");
					String resourceType = val.optString("resourceType");
					String itemTypeId = val.optString("itemTypeId");

					getCursor().newRow().add(id).add(uid).add(resourceId).add(duration).add(itemTypeName)
							.add(sdpUrl).add(mediaDate).add(pushXmlUrl).add(type).add(streamUrl).add(resourceName)
							.add(resourceType).add(itemTypeId);
				}
			}
	}
}
