package com.pv.stubs.nmc;

import android.os.Handler;
import android.os.Looper;

import com.pv.nmc.tm_dmr_cp_j;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the renderer half of the native DLNA control point (libnmc-jni): the renderers on
 * the network, the contexts (a cursor over the renderer list, pointing at one renderer) and each
 * context's play queue. Events go out as the native side sends them, from its own event loop:
 * here posted to the main looper, through tm_dmr_cp_j's static callback entry points.
 */
public final class DmrControlPoint {

	/** One control-point context: its place in the renderer list and its play queue. */
	static final class Context {
		int index = -1;
		DmrDevice device;
		final List<String[]> queue = new ArrayList<>();
		int playing = -1;
		boolean stopRequested;
	}

	private static final List<DmrDevice> devices = new ArrayList<>();
	private static final Map<Integer, Context> contexts = new HashMap<>();
	private static int nextHandle = 0x10000;
	private static Handler events;

	private DmrControlPoint() {
	}

	/** Drops all renderers and contexts (between tests). */
	static synchronized void reset() {
		devices.clear();
		contexts.clear();
		events = null;
		network = null;
	}

	private static Object owner;

	/** The network belongs to one run of the application: a new run (the next test) starts afresh. */
	private static synchronized void current() {
		Object app = RuntimeEnvironment.getApplication();
		if (app != owner) {
			reset();
			owner = app;
		}
	}

	private static NetworkRenderer network;

	/** The renderers on the network; the stand-in network renderer is there from the start. */
	static synchronized List<DmrDevice> devices() {
		current();
		if (network == null) {
			network = new NetworkRenderer(NetworkRenderer.BOOKMARK, "Living Room TV");
			devices.add(0, network);
		}
		return new ArrayList<>(devices);
	}

	static synchronized Context context(int handle) {
		return contexts.get(handle);
	}

	static synchronized int createContext() {
		current();
		int handle = nextHandle++;
		contexts.put(handle, new Context());
		return handle;
	}

	static synchronized boolean deleteContext(int handle) {
		return contexts.remove(handle) != null;
	}

	static synchronized DmrDevice find(String bookmark) {
		for (DmrDevice d : devices()) {
			if (d.bookmark.equals(bookmark)) return d;
		}
		return null;
	}

	/** A renderer appears on the network: every context hears DETECTED. */
	static void add(DmrDevice device) {
		synchronized (DmrControlPoint.class) {
			current();
			devices.add(device);
		}
		broadcast(16386, device.bookmark);
	}

	/** A renderer leaves the network: every context hears CONTACT_LOST. */
	static void remove(DmrDevice device) {
		synchronized (DmrControlPoint.class) {
			if (!devices.remove(device)) return;
			for (Context c : contexts.values()) {
				if (c.device == device) c.device = null;
			}
		}
		broadcast(16385, device.bookmark);
	}

	private static void broadcast(int event, String info) {
		List<Integer> handles;
		synchronized (DmrControlPoint.class) {
			handles = new ArrayList<>(contexts.keySet());
		}
		for (int h : handles) post(() -> tm_dmr_cp_j.tm_dmrcp_callback_function_j(h, event, info));
	}

	/** The device's transport state changed: the contexts on it hear the state. */
	static void deviceState(DmrDevice device, int state, String info) {
		for (Map.Entry<Integer, Context> e : bound(device)) {
			int h = e.getKey();
			Context c = e.getValue();
			post(() -> tm_dmr_cp_j.tm_dmrcp_callback_function_j(h, state, info));
			if (state == 1) {
				c.stopRequested = false;
			} else if (state == 0 && c.playing >= 0) {
				// The item ended by itself: the queue moves on or ends.
				if (c.stopRequested) {
					c.stopRequested = false;
				} else if (c.playing + 1 < c.queue.size()) {
					playIndex(h, c, c.playing + 1);
				} else {
					c.playing = -1;
					post(() -> tm_dmr_cp_j.tm_queue_callback_function_j(h, 0, c.queue.size(), -1));
				}
			}
		}
	}

	/**
	 * The device's status variable (DmrPropStatus) or volume changed: the contexts on it hear the
	 * state the device reports with it, marked DmrChangedStatus or DmrChangedVolume.
	 */
	static void deviceChanged(DmrDevice device, int state, String what) {
		for (Map.Entry<Integer, Context> e : bound(device)) {
			int h = e.getKey();
			post(() -> tm_dmr_cp_j.tm_dmrcp_callback_function_j(h, state, what));
		}
	}

	private static synchronized List<Map.Entry<Integer, Context>> bound(DmrDevice device) {
		List<Map.Entry<Integer, Context>> list = new ArrayList<>();
		for (Map.Entry<Integer, Context> e : contexts.entrySet()) {
			if (e.getValue().device == device) list.add(e);
		}
		return list;
	}

	static void queueAdded(int handle, Context c, String url, String metadata) {
		c.queue.add(new String[] {url, metadata});
		int size = c.queue.size();
		post(() -> tm_dmr_cp_j.tm_queue_callback_function_j(handle, 1004, size - 1, size));
	}

	/** Hands queue item i to the device and starts it. */
	static int playIndex(int handle, Context c, int i) {
		if (c.device == null) return 4;
		if (i < 0 || i >= c.queue.size()) return 6;
		c.playing = i;
		c.stopRequested = false;
		int res = c.device.setItem(c.queue.get(i)[0], c.queue.get(i)[1]);
		if (res == 0) res = c.device.play();
		if (res == 0) {
			int size = c.queue.size();
			post(() -> tm_dmr_cp_j.tm_queue_callback_function_j(handle, 1, size, i));
		}
		return res;
	}

	/** Runs r on the main looper, as the native event thread would deliver it. */
	static synchronized void post(Runnable r) {
		if (events == null) events = new Handler(Looper.getMainLooper());
		events.post(r);
	}

	static synchronized void postDelayed(Runnable r, long ms) {
		if (events == null) events = new Handler(Looper.getMainLooper());
		events.postDelayed(r, ms);
	}

	static synchronized void cancel(Runnable r) {
		if (events != null) events.removeCallbacks(r);
	}
}
