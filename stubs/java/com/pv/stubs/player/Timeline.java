package com.pv.stubs.player;

import android.os.Handler;
import android.os.Looper;

/**
 * The playback clock of the stand-in native players: while running it advances one second per
 * second of the main looper's clock, reports each step and reports the end once the duration is
 * reached (a duration of 0 never ends).
 */
final class Timeline {
	interface Listener {
		void onProgress(int positionMs);

		void onEnd();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Listener listener;
	private final Runnable tick = this::tick;
	int position;
	int duration;
	private boolean running;

	Timeline(Listener listener) {
		this.listener = listener;
	}

	void start() {
		if (running) return;
		running = true;
		handler.postDelayed(tick, 1000);
	}

	void pause() {
		running = false;
		handler.removeCallbacks(tick);
	}

	void reset() {
		pause();
		position = 0;
		duration = 0;
	}

	private void tick() {
		if (!running) return;
		position += 1000;
		if (duration > 0 && position >= duration) {
			position = duration;
			running = false;
			listener.onProgress(position);
			listener.onEnd();
		} else {
			listener.onProgress(position);
			handler.postDelayed(tick, 1000);
		}
	}
}
