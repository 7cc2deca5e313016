package com.pv.stubs.airplay;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Stand-in for an Apple TV on the network: JmDNS announces its AirPlay service ("name", TXT
 * deviceid and model) and its AirTunes service ("deviceid@name", TXT am and ek) on 127.0.0.1, and
 * one HTTP port answers the AirPlay calls: POST /play (Content-Location: fetches the media, reads
 * an MP4's length from its movie header), /rate?value= (pause, resume), /scrub?position= (seek),
 * GET /scrub (duration and position in seconds, 0 once stopped), /stop, and POST /reverse (101, then that socket
 * carries the device's events: plists with category video and state loading, playing, paused,
 * stopped, or an error; the first once the channel is open). It plays on the main looper's clock; the end of the media stops it.
 */
public final class AirPlayDevice {
	public final String name;
	private final String deviceId;
	private final ServerSocket server;
	private final JmDNS mdns;
	/** The event channel of the last /reverse, or null. */
	private OutputStream events;
	private String state = "stopped";
	private long duration;
	private long position;
	private long since;

	/** Starts the device and announces it under name, with an id "AA:BB:..". */
	public AirPlayDevice(String name, String deviceId) throws IOException {
		this.name = name;
		this.deviceId = deviceId;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(0, 10, lo);
		thread(this::accept);
		mdns = JmDNS.create(lo, "appletv");
		Map<String, String> airplay = new HashMap<>();
		airplay.put("deviceid", deviceId);
		airplay.put("model", "AppleTV2,1");
		mdns.registerService(ServiceInfo.create("_airplay._tcp.local.", name, server.getLocalPort(), 0, 0, airplay));
		Map<String, String> raop = new HashMap<>();
		raop.put("am", "AppleTV2,1");
		raop.put("ek", "1");
		mdns.registerService(ServiceInfo.create("_raop._tcp.local.", deviceId.replace(":", "") + "@" + name,
				server.getLocalPort(), 0, 0, raop));
	}

	/** Withdraws its services (mDNS goodbyes) and goes off the network. */
	public void leave() throws IOException {
		mdns.unregisterAllServices();
		mdns.close();
		server.close();
		synchronized (this) {
			if (events != null) events.close();
			events = null;
		}
	}

	public synchronized String state() {
		return state;
	}

	/** The device's own remote: "playing", "paused", "stopped", or "error" (the media failed). */
	public synchronized void remote(String press) {
		tick();
		if (press.equals("error")) {
			state = "stopped";
			event(null, "media failed");
		} else {
			set(press);
		}
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r, "AirPlayDevice");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				thread(() -> serve(s));
			}
		} catch (IOException e) {
			// closed: the device left
		}
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) throw new IOException("closed");
			if (c != '\r') b.append((char) c);
		}
		return b.toString();
	}

	/** Answers the requests of one connection until it closes or turns into the event channel. */
	private void serve(Socket s) {
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			while (true) {
				String[] request = line(in).split(" ");
				int length = 0;
				for (String h; !(h = line(in)).isEmpty();) {
					if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
				}
				byte[] body = in.readNBytes(length);
				String path = request[1];
				if (path.equals("/reverse")) {
					out.write("HTTP/1.1 101 Switching Protocols\r\nUpgrade: PTTH/1.0\r\nConnection: Upgrade\r\nContent-Length: 0\r\n\r\n".getBytes());
					out.flush();
					// (the app reads the answer before the first event comes)
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (this) {
						events = out;
						notifyAll();
					}
					// the app's answers to the events
					while (true) line(in);
				}
				String reply = answer(request[0], path, new String(body, "UTF-8"));
				byte[] data = reply == null ? new byte[0] : reply.getBytes("UTF-8");
				out.write(((reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: text/parameters\r\nContent-Length: "
						+ data.length + "\r\n\r\n").getBytes());
				out.write(data);
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private synchronized String answer(String method, String path, String body) {
		tick();
		String query = path.contains("?") ? path.substring(path.indexOf('?') + 1) : "";
		path = path.split("\\?")[0];
		String value = query.contains("=") ? query.substring(query.indexOf('=') + 1) : null;
		if (method.equals("POST") && path.equals("/play")) {
			for (String l : body.split("\n")) {
				if (l.startsWith("Content-Location:")) play(l.substring(17).trim());
			}
		} else if (method.equals("POST") && path.equals("/rate") && value != null && !state.equals("stopped")) {
			set(Double.parseDouble(value) > 0 ? "playing" : "paused");
		} else if (method.equals("POST") && path.equals("/scrub") && value != null) {
			position = Math.min((long) (Double.parseDouble(value) * 1000), duration);
			since = SystemClock.uptimeMillis();
		} else if (method.equals("GET") && path.equals("/scrub")) {
			// a stopped device holds no media: it has no length or position
			boolean none = state.equals("stopped");
			return "duration: " + (none ? 0 : duration) / 1000.0 + "\nposition: " + (none ? 0 : position) / 1000.0 + "\n";
		} else if (method.equals("POST") && path.equals("/stop")) {
			set("stopped");
		} else {
			return null;
		}
		return "";
	}

	/** Loads the media; plays it, or reports the error when it cannot be fetched. */
	private void play(String url) {
		position = 0;
		duration = 0;
		state = "loading";
		thread(() -> {
			synchronized (this) {
				// the app opens the event channel as it sends /play: wait for it a moment
				try {
					if (events == null) wait(2000);
				} catch (InterruptedException e) {
					return;
				}
				event("loading", null);
			}
			long length;
			try {
				length = fetch(url);
			} catch (IOException e) {
				synchronized (this) {
					state = "stopped";
					event(null, "could not open " + url);
				}
				return;
			}
			synchronized (this) {
				duration = length;
				since = SystemClock.uptimeMillis();
				set("playing");
			}
			while (true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (this) {
					if (state.equals("stopped")) return;
					tick();
				}
			}
		});
	}

	/** Moves the position on to the clock's time; the end of the media stops playback. */
	private void tick() {
		long now = SystemClock.uptimeMillis();
		if (state.equals("playing")) position += now - since;
		since = now;
		if (state.equals("playing") && duration > 0 && position >= duration) {
			position = duration;
			set("stopped");
		}
	}

	private void set(String newState) {
		state = newState;
		event(newState, null);
	}

	/** Sends one event on the event channel (an answer is read by the channel's thread). */
	private void event(String newState, String error) {
		if (events == null) return;
		String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
				+ "<key>category</key><string>video</string>"
				+ (error != null ? "<key>error</key><string>" + error + "</string>" : "<key>state</key><string>" + newState + "</string>")
				+ "</dict></plist>\n";
		try {
			byte[] data = plist.getBytes("UTF-8");
			events.write(("POST /event HTTP/1.1\r\nContent-Type: text/x-apple-plist+xml\r\nContent-Length: " + data.length
					+ "\r\nX-Apple-Session-ID: " + deviceId + "\r\n\r\n").getBytes());
			events.write(data);
			events.flush();
		} catch (IOException e) {
			events = null;
		}
	}

	/** Fetches the media head; returns an MP4's length in ms from its movie header, or 0. */
	private static long fetch(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try {
			if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				head.write(in.readNBytes(65536));
			}
			return com.pv.stubs.nmc.NetworkRenderer.mp4Duration(ByteBuffer.wrap(head.toByteArray()));
		} finally {
			c.disconnect();
		}
	}
}
