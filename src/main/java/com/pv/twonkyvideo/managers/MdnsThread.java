package com.pv.twonkyvideo.managers;

import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * Looper thread that owns MdnsEventHandler. Every message from MdnsManager runs here, one at a
 * time, in the order sent.
 */
final class MdnsThread extends Thread {
	final MdnsManager manager;
	private MdnsManager listener;
	private MdnsEventHandler handler;
	private CountDownLatch startLatch = new CountDownLatch(1);
	
	public MdnsThread(MdnsManager manager, MdnsManager listener) {
		super();
		this.manager = manager;
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		try {
			Looper.prepare();
			this.handler = new MdnsEventHandler(this.manager, this.listener);
			// Counted down only after handler is set, so awaitHandler sees it assigned.
			this.startLatch.countDown();
			Looper.loop();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Waits for the thread to create its handler.
	 * 
	 * @return The handler created by this instance, or null if the wait was
	 *         interrupted.
	 */
	public final MdnsEventHandler awaitHandler() {
		try {
			this.startLatch.await();
		} catch (InterruptedException e1) {
			Log.e("MdnsManager", "MdnsManager startup interrupted");
			e1.printStackTrace();
			return null;
		}
		return this.handler;
	}
}
