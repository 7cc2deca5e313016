/*
 * Turns a video list response into one cursor row for each "video" entry of "videoList". The
 * response's totalResults is copied into every row. For each video, parse takes the first image
 * and picks one stream resource. A video without an id gets a negative key from a static counter
 * that all instances share.
 */
package com.pv.twonkyvideo.api;

import android.database.MatrixCursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListParser2 extends BaseResponseParser {

	private final static String tag = VideoListParser2.class.getSimpleName();
	/**
	 * Static and never reset, so keys keep falling across every parser and every call: the first
	 * id-less video gets -1, the next -2.
	 */
	private static int missingIdCounter = 0;
	/**
	 * Column order must match the add chain at the end of parse.
	 */
	private static final String[] columns4 = new String[] { "_id", "duration", "videoName", "image", "serviceName", "itemTypeId",
	        "sourceViewCount", "totalResults", "streamUrl" };

	public VideoListParser2() {
		setColumns(columns4);
		setCursor(new MatrixCursor(columns4));
	}

	@Override
	public final boolean canLoadMore() {
		return true;
	}

	@Override
	public final void parse(String input) throws MFServerException, JSONException {
		String id = "";
		String count = "0";
		String duration = "";
		String name = "";
		String image = "";
		String serviceName = "";
		String itemTypeId = "";
		String streamUrl = "";
		String sourceViewCount = "";
		JSONObject json = new JSONObject(input);
		json.toString();
		checkStatus(json);

		// optString yields an empty string when totalResults is missing.
		count = json.optString("totalResults");
		JSONArray videos = json.optJSONArray("videoList");
		if (videos != null) {
			for (int i = 0; i < videos.length(); i++) {
				JSONObject video = videos.getJSONObject(i);
				if (video == null)
					continue;
				// getString throws JSONException if a video entry has no "type", ending the parse
				// with earlier rows kept.
				if (!video.getString("type").equals("video"))
					continue;
				id = video.optString("id");
				name = video.optString("name");
				JSONArray resources = video.optJSONArray("resourceList");
				// Per-video values are reset here and below so one video's resource data cannot
				// leak into the next.
				streamUrl = "";
				sourceViewCount = video.optString("sourceViewCount");
				JSONObject jimage =null;
				JSONArray imageList = video.optJSONArray("imageList");
				// Only the first image entry is used. The image cell is null when there is no
				// image list or its first element is not an object.
				if(imageList != null)
					jimage = imageList.optJSONObject(0);
				if(jimage != null){
					image = jimage.optString("source");
				}
				else
					image = null;
				serviceName = "";
				itemTypeId = "";
				duration = "";
				// Each "resource" entry overwrites the fields until one with itemTypeId "1" has
				// been stored. For resources with itemTypeIds 2, 1 and 3, the second wins. If none
				// has "1", the last one wins.
				for (int j = 0; resources != null && j < resources.length(); j++) {
					JSONObject resource = resources.optJSONObject(j);
					if (resource == null)
						continue;
					String res_name = resource.getString("type");
					if (res_name.equals("resource")) {
						if (!itemTypeId.equalsIgnoreCase("1")) { // keep the first resource with itemTypeId 1
							duration = resource.optString("duration");
							itemTypeId = resource.optString("itemTypeId");
							streamUrl = resource.optString("streamUrl");
							serviceName = resource.optString("serviceName");
						}
					}
				}
				if (id.length() == 0) {
					// no id: make up a unique negative key
					id = Integer.valueOf(--missingIdCounter).toString();
				}
				// The itemTypeId column always receives the literal "1", not the selected
				// resource's value.
				getCursor().newRow().add(id).add(duration).add(name).add(image).add(serviceName).add("1").add(sourceViewCount).add(count)
				        .add(streamUrl);
			}
		}
	}
}
