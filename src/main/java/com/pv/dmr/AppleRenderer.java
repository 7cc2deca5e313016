/*
 * Bridges an Apple device found over mDNS to the renderer interface the control point drives.
 * connect, updatePort and updateDevice record the host, the AirPlay and RAOP ports and which
 * services are announced, and setPlayMode counts down as services vanish. Transport commands go
 * through request() as HTTP calls to the AirPlay port. play starts an EventMonitor thread, whose
 * reports come back through onMediaComplete and onMediaError; these set playState and publish it
 * with eventState. Duration and position are polled from GET /scrub, while volume, mute, play info
 * and properties go to inherited methods through holder objects.
 */
package com.pv.dmr;

import android.content.Context;
import android.util.Log;

import com.pv.service.TmsMonitor;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * A DMR for an Apple device found over mDNS (see MdnsManager). The control point reaches it as an
 * LDMR2; video commands go to the device's AirPlay HTTP service (/play, /rate, /scrub, /stop) and
 * the device's state comes back through an {@link EventMonitor} on its event channel.
 */
public class AppleRenderer extends DmrRenderer implements AirPlayRenderer {

	private static final String TAG = "AppleLdmr";

	private final String protocolInfo;
	private String host;
	private int raopPort;
	private int airplayPort;
	private boolean hasEk;
	/** The mDNS service types this device is still announced under. */
	private final HashSet services = new HashSet();
	/**
	 * Holds the monitor thread and its EventMonitor; it is null until the first play and is
	 * cleared again by onStop.
	 */
	private MonitorSession session;
	/** DLNA play state: 0 stopped, 1 playing, 2 transitioning, 3 paused. */
	private int playState = 0;

	public AppleRenderer(Context context, String model, String friendlyName, String protocolInfo) {
		super(model, friendlyName);
		this.context = context;
		this.protocolInfo = protocolInfo;
	}

	/** Attaches the renderer, which publishes it to the control point. */
	public final void init(TmsMonitor resolver) {
		setResolver(resolver);
	}

	/** Sets the device address and the ports of its RAOP and AirPlay services (0 when absent). */
	public final void connect(String host, int raopPort, int airplayPort, boolean hasEk) {
		this.host = host;
		updateDevice(raopPort, hasEk);
		updatePort(airplayPort);
	}

	/** The AirPlay service was (re)announced on this port. */
	public final void updatePort(int port) {
		// A port of 0 means the service is absent, so the earlier port is kept and the service is
		// not added to the set.
		if (port == 0) return;
		airplayPort = port;
		services.add("_airplay._tcp.local.");
	}

	/** The RAOP service was (re)announced on this port. */
	public final void updateDevice(int port, boolean ek) {
		if (port == 0) return;
		raopPort = port;
		hasEk = ek;
		services.add("_raop._tcp.local.");
	}

	/**
	 * Called with the type of a service that went away; returns the number of services left, so 0
	 * means the device is gone.
	 */
	@Override
	public int setPlayMode(String serviceType) {
		// Returns how many services are left. For example, with both types announced, removing the
		// RAOP type leaves 1 and then removing the AirPlay type leaves 0. A type that was never
		// added leaves the count unchanged.
		services.remove(serviceType);
		return services.size();
	}

	@Override
	protected void onAttach() {
		enable();
	}

	@Override
	protected void onStop() {
		// Interrupts the monitor thread and drops the session, so the next play builds a fresh
		// one.
		if (session != null && session.thread != null) session.thread.interrupt();
		session = null;
		disable();
	}

	/** Sends one AirPlay request; returns the response body, or null when it failed. */
	private String request(String method, String path, String body) {
		// Without an address or an AirPlay port the request is not attempted; callers treat the
		// null as failure and return 2.
		if (host == null || airplayPort == 0) return null;
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL("http://" + host + ":" + airplayPort + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("User-Agent", "MediaControl/1.0");
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "text/parameters");
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Only 2xx replies count as success: a 404 gives 404 / 100 = 4 and yields null.
			if (c.getResponseCode() / 100 != 2) return null;
			InputStream in = c.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Copies the body in 1 KB chunks until read returns -1 at end of stream.
			for (int n; (n = in.read(buf)) > 0;) data.write(buf, 0, n);
			in.close();
			return data.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, method + " " + path + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, including early returns and exceptions, so the connection is
			// always released.
			if (c != null) c.disconnect();
		}
	}

	/** Reads "duration" or "position" (seconds) from GET /scrub, in ms. */
	private long scrub(String key) {
		String reply = request("GET", "/scrub", null);
		if (reply != null) {
			// The reply is "key: value" lines, and the split limit of 2 keeps any further colons
			// inside the value. "position: 12.5" gives 12500 ms. A missing key or an unparsable
			// number gives 0.
			for (String line : reply.split("\n")) {
				String[] kv = line.split(":", 2);
				if (kv.length == 2 && kv[0].trim().equals(key)) {
					try {
						return (long) (Double.parseDouble(kv[1].trim()) * 1000);
					} catch (NumberFormatException e) {
						return 0;
					}
				}
			}
		}
		return 0;
	}

	private void startMonitor() {
		// Reuses a live monitor thread and creates a new one only if there is none or it has
		// ended. Event tracking is switched on in both cases.
		if (session == null || session.thread == null || !session.thread.isAlive()) {
			session = new MonitorSession(host, airplayPort, 3, true);
			session.monitor = new EventMonitor(this, host, airplayPort);
			session.thread = new Thread(session.monitor);
			session.thread.start();
		}
		session.monitor.setEventTracking(true);
	}

	@Override
	public int play() {
		// From paused (3), play resumes at rate 1 instead of reloading the item.
		if (playState == 3) return setPause(false);
		startMonitor();
		setProperty2("DmrPropStatus", "OK");
		// Transitioning (2) is published before the POST; later states arrive from the monitor.
		eventState(2);
		// Start-Position 0 always starts the item from its beginning.
		String body = "Content-Location: " + getPlayUrl() + "\nStart-Position: 0\n";
		return request("POST", "/play", body) != null ? 0 : 2;
	}

	@Override
	public int stop() {
		// The state goes to stopped even when the POST fails, while the return value still reports
		// 2.
		int res = request("POST", "/stop", null) != null ? 0 : 2;
		onMediaComplete(0);
		return res;
	}

	@Override
	public int setPause(boolean pause) {
		// Rate 0 pauses and rate 1 resumes. The local state changes only when the request
		// succeeds.
		if (request("POST", "/rate?value=" + (pause ? "0.000000" : "1.000000"), null) == null) return 2;
		onMediaComplete(pause ? 3 : 1);
		return 0;
	}

	@Override
	public int seek(long positionMs) {
		// Converts milliseconds to the seconds AirPlay expects: 90500 becomes 90.5.
		return request("POST", "/scrub?position=" + (positionMs / 1000.0), null) != null ? 0 : 2;
	}

	@Override
	public int seekTime(long positionMs) {
		return seek(positionMs);
	}

	@Override
	public void onMediaError() {
		// Publishes the error status first, then reports the device as stopped.
		setProperty2("DmrPropStatus", "ERROR_OCCURRED");
		eventStatus(1, "ERROR_OCCURRED");
		onMediaComplete(0);
	}

	@Override
	public void onMediaComplete(int state) {
		playState = state;
		eventState(state);
	}

	@Override
	public int getPlayState() {
		return playState;
	}

	@Override
	public long getDurationMs() {
		return scrub("duration");
	}

	@Override
	public long getPositionMs() {
		return scrub("position");
	}

	@Override
	public int setPlayinfo(String url, String metadata) {
		return setCurrentMedia(url, metadata);
	}

	@Override
	public String[] getPlayinfo() {
		// The holders start as null and are filled by the inherited method; a value it does not
		// set comes back as null.
		tm_string_class_j url = new tm_string_class_j(null);
		tm_string_class_j metadata = new tm_string_class_j(null);
		fillPlayinfo(url, metadata);
		return new String[] {url.Value, metadata.Value};
	}

	@Override
	public int setNextPlayinfo(String url, String metadata) {
		return setNextMedia(url, metadata);
	}

	@Override
	public String[] getNextPlayinfo() {
		tm_string_class_j url = new tm_string_class_j(null);
		tm_string_class_j metadata = new tm_string_class_j(null);
		fillNextPlayinfo(url, metadata);
		return new String[] {url.Value, metadata.Value};
	}

	@Override
	public int skipToNext() {
		// Resetting playState to 0 keeps play() off its resume path, so the new current item is
		// loaded even when the old one was paused.
		currentItem = nextItem;
		playState = 0;
		return play();
	}

	@Override
	public int skipToPrev() {
		// Going back is not supported and returns the failure code 2.
		return 2;
	}

	@Override
	public String ioctl(String command) {
		return null;
	}

	@Override
	public int seekBytes(long position) {
		return 2;
	}

	@Override
	public long getPositionBytes() {
		return 0;
	}

	@Override
	public long getContentLength() {
		return 0;
	}

	@Override
	public int getVolumeDb() {
		tm_int32_class_j db = new tm_int32_class_j(0);
		fillVolumeDb(db);
		return db.Value;
	}

	@Override
	public int setVolumeDb(int db) {
		return setVolumeDb2(db);
	}

	@Override
	public int getVolumePercent() {
		tm_int32_class_j percent = new tm_int32_class_j(0);
		fillVolumePercent(percent);
		return percent.Value;
	}

	@Override
	public int setVolumePercent(int percent) {
		return setVolume(percent);
	}

	@Override
	public int getMinVolumeDb() {
		tm_int32_class_j min = new tm_int32_class_j(0);
		// fillVolumeRange fills both bounds; the maximum is thrown away here, and getMaxVolumeDb
		// likewise throws away the minimum.
		fillVolumeRange(min, new tm_int32_class_j(0));
		return min.Value;
	}

	@Override
	public int getMaxVolumeDb() {
		tm_int32_class_j max = new tm_int32_class_j(0);
		fillVolumeRange(new tm_int32_class_j(0), max);
		return max.Value;
	}

	@Override
	public boolean getMute() {
		tm_boolean_class_j mute = new tm_boolean_class_j(false);
		fillMute(mute);
		return mute.Value;
	}

	@Override
	public int setMute(boolean mute) {
		return setMute2(mute);
	}

	@Override
	public int getIconCount() {
		return 0;
	}

	@Override
	public String getIconUrl(int icon) {
		return null;
	}

	@Override
	public int getIconHeight(int icon) {
		return 0;
	}

	@Override
	public int getIconWidth(int icon) {
		return 0;
	}

	@Override
	public String getIconMimeType(int icon) {
		return null;
	}

	@Override
	public byte[] getIcon(int height, int width) {
		return null;
	}

	@Override
	public String getProperty(String name, int instance) {
		return getProperty2(name);
	}

	@Override
	public int setProperty(String name, int instance, String value) {
		return setProperty2(name, value);
	}

	@Override
	public String getProtocolInfo() {
		return protocolInfo;
	}

	@Override
	public String getDeviceInfo() {
		tm_string_class_j info = new tm_string_class_j("");
		fillDeviceInfo(info);
		return info.Value;
	}

	@Override
	public int shutdown() {
		close();
		return 0;
	}
}
