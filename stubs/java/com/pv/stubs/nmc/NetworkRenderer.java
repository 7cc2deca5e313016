package com.pv.stubs.nmc;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Stand-in for a DLNA network renderer on the LAN (a TV). It takes one item at a time from the
 * control point, fetches it over HTTP when told to play (a failing fetch raises its status to
 * ERROR_OCCURRED), reads the duration of an MP4 from its movie header, and then plays on a timeline
 * that advances one second per second of the main looper's clock, reporting transitioning, playing,
 * paused and stopped states. {@link #leave()} takes it off the network.
 */
public final class NetworkRenderer extends DmrDevice {

	/** Bookmark of the stand-in renderer that is on the network from the start. */
	public static final String BOOKMARK = "uuid:standin-network-renderer";

	private final String friendlyName;
	private String url;
	private String status = "OK";
	private int state = 6;
	private long position;
	private long duration;
	private int volume = 50;
	private final Runnable tick = this::tick;

	NetworkRenderer(String bookmark, String friendlyName) {
		super(bookmark);
		this.friendlyName = friendlyName;
	}

	/** Takes the stand-in network renderer off the network; control points lose contact. */
	public static void leave() {
		DmrControlPoint.remove(DmrControlPoint.find(BOOKMARK));
	}

	@Override
	String property(String name) {
		switch (name) {
			case "friendlyName": return friendlyName;
			case "modelName": return "StandInTV";
			case "manufacturer": return "Stand-in";
			case "ObjectType": return "Renderer";
			case "isLocalDevice": return "false";
			case "isRemoteDevice": return "false";
			case "isProxyServer": return "false";
			case "Resource@ProtocolInfo": return "http-get:*:video/mp4:*,http-get:*:video/mpeg:*";
			case "DmrPropStatus": return status;
			default: return null;
		}
	}

	@Override
	synchronized int setItem(String url, String metadata) {
		this.url = url;
		position = 0;
		duration = 0;
		state = 0;
		return 0;
	}

	@Override
	int play() {
		synchronized (this) {
			if (url == null) return 6;
			if (state == 1) return 0;
			if (state == 3) return pause(false);
			state = 2;
		}
		DmrControlPoint.deviceState(this, 2, null);
		long length;
		try {
			length = fetch(url);
		} catch (IOException e) {
			synchronized (this) {
				state = 0;
				status = "ERROR_OCCURRED";
			}
			DmrControlPoint.deviceChanged(this, 1, "DmrChangedStatus");
			return 0;
		}
		synchronized (this) {
			duration = length;
			status = "OK";
			state = 1;
		}
		DmrControlPoint.deviceState(this, 1, null);
		DmrControlPoint.postDelayed(tick, 1000);
		return 0;
	}

	@Override
	int pause(boolean pause) {
		synchronized (this) {
			if (pause ? state != 1 : state != 3) return 0;
			state = pause ? 3 : 1;
		}
		DmrControlPoint.cancel(tick);
		if (!pause) DmrControlPoint.postDelayed(tick, 1000);
		DmrControlPoint.deviceState(this, pause ? 3 : 1, null);
		return 0;
	}

	@Override
	int stop() {
		synchronized (this) {
			state = 0;
			position = 0;
		}
		DmrControlPoint.cancel(tick);
		DmrControlPoint.deviceState(this, 0, null);
		return 0;
	}

	@Override
	synchronized int seek(long ms) {
		if (state != 1 && state != 3) return 6;
		if (ms < 0 || (duration > 0 && ms > duration)) return 8;
		position = ms;
		return 0;
	}

	@Override
	synchronized int state() {
		return state;
	}

	@Override
	synchronized long positionMs() {
		return position;
	}

	@Override
	synchronized long durationMs() {
		return duration;
	}

	@Override
	synchronized int volume() {
		return volume;
	}

	@Override
	int setVolume(int percent) {
		if (percent < 0 || percent > 100) return 8;
		synchronized (this) {
			volume = percent;
		}
		DmrControlPoint.deviceChanged(this, state(), "DmrChangedVolume");
		return 0;
	}

	private void tick() {
		boolean ended;
		synchronized (this) {
			if (state != 1) return;
			position += 1000;
			ended = duration > 0 && position >= duration;
			if (ended) {
				position = duration;
				state = 0;
			}
		}
		if (ended) {
			DmrControlPoint.deviceState(this, 0, null);
		} else {
			DmrControlPoint.postDelayed(tick, 1000);
		}
	}

	/**
	 * Opens the media and reads its head; returns the duration in ms from an MP4 movie header
	 * ("mvhd"), or 0 when the length is unknown. Any HTTP status other than 200 fails.
	 */
	static long fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try {
			if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
			byte[] head = new byte[65536];
			int n = 0;
			try (InputStream in = c.getInputStream()) {
				for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0;) n += r;
			}
			return mp4Duration(ByteBuffer.wrap(head, 0, n));
		} finally {
			c.disconnect();
		}
	}

	/** The length in ms that an MP4's movie header (mvhd) gives, 0 without one. */
	public static long mp4Duration(ByteBuffer b) {
		for (int i = 0; i + 32 <= b.limit(); i++) {
			if (b.get(i) == 'm' && b.get(i + 1) == 'v' && b.get(i + 2) == 'h' && b.get(i + 3) == 'd') {
				boolean v1 = b.get(i + 4) == 1;
				int scale = b.getInt(i + (v1 ? 24 : 16));
				long units = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
				return scale > 0 ? units * 1000 / scale : 0;
			}
		}
		return 0;
	}
}
