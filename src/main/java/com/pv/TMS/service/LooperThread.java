/*
 * Starts a thread with its own message loop and publishes a Handler for it; callers must await
 * ready before using handler.
 */
package com.pv.TMS.service;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

final class LooperThread extends Thread
{
	final TwonkyMobileService owner;
	
	public Handler handler;
	public CountDownLatch ready = new CountDownLatch(1);
	
	LooperThread(TwonkyMobileService tms)
	{
		owner = tms;
	}

	public final void run()
	{
		Looper.prepare();
		handler = new Handler();
		ready.countDown();
		Looper.loop();
	}
}
