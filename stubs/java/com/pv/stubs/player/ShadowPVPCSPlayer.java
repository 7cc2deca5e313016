package com.pv.stubs.player;

import android.os.Bundle;

import com.pv.pvpcsplayer.PVPCSPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the native HLS player (libpvpcsplayer and its adaptors). It reads the HTTP Live
 * Streaming playlist it is given (following a master playlist to its first variant), takes the
 * duration from the segments' #EXTINF lengths and the size from the variant's RESOLUTION, and
 * reports through PVPCSPlayer.notify what the native player would: size, duration and prepared,
 * then once a second progress and the bitrate limits, seek done and completion. A playlist that
 * cannot be read gives a media error.
 */
@Implements(value = PVPCSPlayer.class, isInAndroidSdk = false)
public class ShadowPVPCSPlayer {
	private static final int PREPARED = 4, MEDIA_ERROR = 5, DURATION = 7, PROGRESS = 8,
			VIDEO_SIZE = 9, COMPLETE = 10, AUDIO_LIMIT = 11, VIDEO_LIMIT = 12, SEEK_DONE = 16;

	private Object ref;
	private int bitrate;
	private final Timeline timeline = new Timeline(new Timeline.Listener() {
		@Override
		public void onProgress(int positionMs) {
			send(PROGRESS, positionMs, 0, 0, 0);
			send(AUDIO_LIMIT, bitrate, 0, 0, 0);
			send(VIDEO_LIMIT, bitrate, 0, 0, 0);
		}

		@Override
		public void onEnd() {
			send(COMPLETE, 0, 0, 0, 0);
		}
	});

	/** The libraries are there. */
	@Implementation
	protected static boolean loadNativeLibrary() {
		return true;
	}

	@Implementation
	protected void nativeinit(Object playerRef, Bundle settings) {
		ref = playerRef;
		timeline.reset();
		int[] size = new int[2];
		try {
			String uri = settings.getString("PlayerSettingKey.URI_String");
			bitrate = Math.max(settings.getInt("PlayerSettingKey.Bitrate_Int", 0), 0);
			timeline.duration = readPlaylist(new URL(uri), size, 0);
		} catch (IOException e) {
			send(MEDIA_ERROR, 0, 0, 0, 0);
			return;
		}
		if (size[0] > 0) send(VIDEO_SIZE, size[0], size[1], 1, 1);
		send(DURATION, timeline.duration, 0, 0, 0);
		send(PREPARED, 0, 0, 0, 0);
	}

	@Implementation
	protected void nativestart() {
		timeline.start();
	}

	@Implementation
	protected void nativepauseresume(boolean pause) {
		if (pause) timeline.pause();
		else timeline.start();
	}

	@Implementation
	protected void nativeseek(int msec) {
		timeline.position = msec;
		send(SEEK_DONE, 0, 0, 0, 0);
	}

	@Implementation
	protected void nativereset() {
		timeline.reset();
	}

	/** Sums a media playlist's #EXTINF seconds (ms); a master playlist is read through its first variant. */
	private int readPlaylist(URL url, int[] size, int depth) throws IOException {
		URLConnection c = url.openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() != 200) {
			throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode());
		}
		double seconds = 0;
		boolean header = false;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
			String variant = null;
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("#EXTM3U")) {
					header = true;
				} else if (line.startsWith("#EXTINF:")) {
					seconds += Double.parseDouble(line.substring(8).split(",")[0]);
				} else if (line.startsWith("#EXT-X-STREAM-INF:")) {
					variant = line;
				} else if (variant != null && !line.isEmpty() && !line.startsWith("#")) {
					for (String attr : variant.substring(18).split(",")) {
						if (attr.startsWith("RESOLUTION=")) {
							String[] wh = attr.substring(11).split("x");
							size[0] = Integer.parseInt(wh[0]);
							size[1] = Integer.parseInt(wh[1]);
						} else if (attr.startsWith("BANDWIDTH=")) {
							bitrate = Integer.parseInt(attr.substring(10));
						}
					}
					if (depth > 2) throw new IOException("playlist nesting");
					return readPlaylist(new URL(url, line), size, depth + 1);
				}
			}
		} catch (NumberFormatException e) {
			throw new IOException(e);
		}
		if (!header) throw new IOException("not an HLS playlist");
		return (int) (seconds * 1000);
	}

	private void send(int msg, int v1, int v2, int v3, int v4) {
		ReflectionHelpers.callStaticMethod(PVPCSPlayer.class, "notify",
				ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, msg),
				ClassParameter.from(int.class, v1), ClassParameter.from(int.class, v2),
				ClassParameter.from(int.class, v3), ClassParameter.from(int.class, v4));
	}
}
