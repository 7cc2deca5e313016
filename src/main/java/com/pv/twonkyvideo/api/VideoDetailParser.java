/*
 * Parses one video's detail reply into cursor rows with the video columns. Video-level values such
 * as name, rating, view count, joined tags and last image are read once, then repeated on one row
 * for each resource whose itemTypeId is "1".
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pv.twonkyvideo.common.ProjectionColumns;

public class VideoDetailParser extends BaseResponseParser {

	private final static String TAG = VideoDetailParser.class.getSimpleName();

	public VideoDetailParser() {
		setColumns(ProjectionColumns.videoColumns);
		setCursor(new MatrixCursor(ProjectionColumns.videoColumns));
	}

	@Override
	public final boolean canLoadMore() {
		return true;
	}
	
	@Override
	public final void parse(final String json) throws MFServerException, JSONException {
		JSONObject response = new JSONObject(json);
		checkStatus(response);
		JSONObject video = response.getJSONObject("video");

		if (video != null) {
			String description = video.optString("description");
			String videoId = video.optString("id");
			String rating = video.optString("sourceRating");
			String viewCount = video.optString("sourceViewCount");
			String videoName = video.optString("videoName");
			// resourceList is required, while tagList and imageList are optional.
			JSONArray resourcelist = video.getJSONArray("resourceList");
			JSONArray tagsList = video.optJSONArray("tagList");
			JSONArray imageList = video.optJSONArray("imageList");
			StringBuffer tags = new StringBuffer();

			if (tagsList != null) {
				for (int i = 0; i < tagsList.length(); i++) {
					tags.append(tagsList.getString(i));
					// Every tag is followed by ", ", so ["a","b"] becomes "a, b, ".
					tags.append(", ");
				}
			}

			String image = "";
			if (imageList != null) {
				for (int j = 0; j < imageList.length(); j++) {
					JSONObject imageObj = imageList.getJSONObject(j);
					if (imageObj != null) {
						// Each image overwrites the last, so rows carry the final image source.
						image = imageObj.optString("source");
					}
				}
			}
			for (int i = 0; i < resourcelist.length(); i++) {
				JSONObject resourceObj = resourcelist.getJSONObject(i);
				// Only resources with itemTypeId exactly "1" produce rows; a video with none adds
				// no row.
				if (resourceObj != null && resourceObj.optString("itemTypeId").equals("1")) {
					String duration = resourceObj.optString("duration");
					String format = resourceObj.optString("format");
					String mediaDate = resourceObj.optString("mediaDate");
					String resourceId = resourceObj.optString("resourceId");
					String streamUrl = resourceObj.optString("streamUrl");
					// When streamUrl is empty, the resource uid is used in its place.
					if ((streamUrl == null) || (streamUrl.equals(""))) {
						streamUrl = resourceObj.optString("uid");
					}
					String serviceName = resourceObj.optString("serviceName");
					// Values go in by position, so this chain must line up with
					// ProjectionColumns.videoColumns set in the constructor.
					getCursor().newRow().add(videoId).add(resourceId).add(image).add(videoName).add(rating)
							.add(viewCount).add(duration).add(description).add(mediaDate).add(tags).add(format)
							.add(streamUrl).add(serviceName);

				}
			}
		}
	}

}
