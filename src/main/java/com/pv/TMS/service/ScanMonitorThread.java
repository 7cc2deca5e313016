package com.pv.TMS.service;

import android.util.Log;

/**
 * Optionally waits until a scan start is confirmed. It then polls until a reply is no longer
 * updating, which counts as scan completion.
 */
final class ScanMonitorThread extends Thread
{
	final TwonkyMobileService owner;

	ScanMonitorThread(TwonkyMobileService tms)
	{
		owner = tms;
	}

	public final void run()
	{
		try
		{
			// Failed status queries are counted across both phases
			int tries = 0;
			int duration;
			
			if (owner.scanRescan)
			{
				ScanState scanState = new ScanState(owner);
				scanState.updating = false;
				duration = 0;
				
				// Phase one ends on three failed queries, the start timeout, or confirmation.
				// Duration counts sleep time only.
				while (tries < 3 &&
					duration < TwonkyMobileService.scanWaitMs && !scanState.updating)
				{
					duration += TwonkyMobileService.scanPollMs;
					Thread.sleep(TwonkyMobileService.scanPollMs);

					String state = owner.sendRpcOnce(TwonkyMobileService.infoStatusPath, TwonkyMobileService.scanRetryDelayMs);
					if (state == null)
					{
						tries ++;
					}
					else
					{
						scanState = owner.parseScanStatus(state);
					}
				}
				if (!scanState.updating)
				{
					String msg = "Scan Monitor could not confirm scan start after " + duration;
					Log.w("TMS_SERV", msg);
				}
				else
				{
					String msg = "Scan Monitor confirmed scan start after " + duration;
				}
			}
			else
			{
				duration = 0;
				tries = 0;
			}
			
			// Three failed queries end monitoring without onScanComplete, and failures from phase
			// one count toward that limit.
			while (tries < 3)
			{
				String state = owner.sendRpcOnce(TwonkyMobileService.infoStatusPath, TwonkyMobileService.scanRetryDelayMs);
				if (state == null)
				{
					tries ++;
				}
				else
				{
					ScanState scanState = owner.parseScanStatus(state);
			
					// A reply parsed as not updating is treated as the scan having finished.
					if (!scanState.updating)
					{
						String msg = "Scan Monitor scan complete after " + duration;
						owner.onScanComplete(scanState);
						return;
					}
					if(owner.scanPending)
					{
						owner.clearScanPending();
						owner.broadcastScanProgress(scanState);
					}
				}
				Thread.sleep(TwonkyMobileService.scanDelayMs);
				duration += TwonkyMobileService.scanDelayMs;
			}
		}
		catch (InterruptedException e)
		{
		}			

		// Interrupts and query failures end up here. finishScanMonitor runs unless the monitor was
		// already stopped.
		if (!owner.scanInterrupted)
		{
			owner.finishScanMonitor();
		}
	}
}
