/*
 * Starts playback from the details screen through Navigator, passing the screen's query, video and
 * source ids.
 */
package com.pv.twonkyvideo.app;

import android.util.Log;
import android.view.View;

final class PlaybackClickListener2 implements View.OnClickListener {

	final VideoDetailsScreen screen;

	PlaybackClickListener2(VideoDetailsScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void onClick(View v) {
		// The view tag appears only in the log; playback uses only the screen's fields.
		Log.i(VideoDetailsScreen.logTag, "Launch playback: " + screen.queryId
				+ ", " + v.getTag() + ", " + screen.sourceId);
		Navigator.playVideo(screen.getApplicationContext(),
				screen.queryId, screen.videoId, screen.sourceId);
	}
}
