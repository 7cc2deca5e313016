package com.pv.stubs.player;

import com.pv.pvplayerservice.PVPlayer;
import com.pv.stubs.nmc.NetworkRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native AirTunes player (libairtunes, libpvplayerservice). It opens the data
 * source it is given (a path or URL), plays it on a timeline whose length is the duration of an
 * MP4/M4A movie header (0 = unknown, plays until stopped), keeps the AirTunes clients and their
 * volumes, and reports through PVPlayer.notify: duration (101), progress (4), seek done (5),
 * completion (6) and an unreadable source as an error (-100).
 */
@Implements(value = PVPlayer.class, isInAndroidSdk = false)
public class ShadowPVPlayer {
	private static final int ERROR = -100, DURATION = 101, PROGRESS = 4, SEEK_DONE = 5, COMPLETE = 6;

	private Object ref;
	private String source;
	private final Map<Integer, Integer> clients = new HashMap<>();
	private int nextClient = 1;
	private final Timeline timeline = new Timeline(new Timeline.Listener() {
		@Override
		public void onProgress(int positionMs) {
			send(PROGRESS, positionMs);
		}

		@Override
		public void onEnd() {
			send(COMPLETE, 0);
		}
	});

	@Implementation
	protected void instantiate(Object self, String packageName, int sdk) {
		ref = self;
	}

	@Implementation
	protected void setLocalHost(String host) {
	}

	@Implementation
	protected void nativesetDataSource(String path, String download, String userAgent, String server,
			byte[] cookie) {
		source = path;
	}

	@Implementation
	protected void nativeprepare() {
		timeline.reset();
		try (InputStream in = (source.contains("://") ? new URL(source) : new URL("file:" + source)).openStream()) {
			byte[] head = in.readNBytes(65536);
			timeline.duration = (int) NetworkRenderer.mp4Duration(ByteBuffer.wrap(head));
		} catch (IOException | RuntimeException e) {
			send(ERROR, 0);
			return;
		}
		send(DURATION, timeline.duration);
	}

	@Implementation
	protected void nativestart() {
		timeline.start();
	}

	@Implementation
	protected void nativepause() {
		timeline.pause();
	}

	@Implementation
	protected void nativestop() {
		timeline.pause();
		timeline.position = 0;
	}

	@Implementation
	protected void nativereset() {
		timeline.reset();
	}

	@Implementation
	protected void nativeseek(int msec) {
		timeline.position = msec;
		send(SEEK_DONE, 0);
	}

	@Implementation
	protected void shutdown() {
		timeline.reset();
		clients.clear();
	}

	@Implementation
	protected int addClient(String host, int port, int version) {
		int id = nextClient++;
		clients.put(id, 100);
		return id;
	}

	@Implementation
	protected void removeClient(int id) {
		clients.remove(id);
	}

	@Implementation
	protected void setParameter(int id, int parameter) {
	}

	@Implementation
	protected void setVolume(int id, int volume) {
		if (clients.containsKey(id)) clients.put(id, volume);
	}

	private void send(int what, int arg1) {
		ReflectionHelpers.callStaticMethod(PVPlayer.class, "notify",
				ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, what),
				ClassParameter.from(int.class, arg1));
	}
}
