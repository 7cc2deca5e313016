package com.pv.TMS.service;

import android.os.Environment;
import android.util.Log;

import com.pv.service.ServiceHelper;

import java.io.File;
import java.io.IOException;

/************************************************************************
* Binary executable controller; gets executable and launch/stop functions
***********************************************************************/
public final class MediaServerController
{
	/**
	 * These match the literal cases 0, 41 and 42 in ServerProcessThread.run, so change both
	 * together.
	 */
	final private int restartExitCode = 41;
	final private int stopExitCode = 42;
	final private int okExitCode = 0;
	final private String logTag = "TMSNative";

	private TwonkyMobileService service;

	String appDataDir = "";
	String serverBinary = "";
	String iniFile = "";
	String logFile = "";
	String cacheDir = "";
	String dbDir = "";
	String homeDriveDir = "";
	
	// Delay between polls for the server URL and the number of polls
	static int pollDelayMs = 200;
	/**
	 * 200 ms x 25 retries gives the server about 5 s after launch to publish its port.
	 */
	static int pollRetries = 25;

	public MediaServerController(TwonkyMobileService svc, String appDataDirPath)
	{
		service = svc;
		appDataDir = appDataDirPath;
		serverBinary = appDataDir + "/twonkymediaserver";
		iniFile = appDataDir + "/twonkymedia-server.ini";
		// Server log output is discarded.
		logFile = "/dev/null";
		cacheDir = Environment.getExternalStorageDirectory().toString() + "/twonkymedia/tmscache";
		new File(cacheDir).mkdirs();
		try
		{
			// .nomedia keeps the media scanner out of this tree. Failure only logs a warning.
			new File(cacheDir, ".nomedia").createNewFile();
		}
		catch(IOException e)
		{
			Log.w(logTag, "Could not create .nomedia file in " + cacheDir);
		}
		// The cache subdirectory sits under the folder holding .nomedia, so it is excluded from
		// media scanning too.
		cacheDir += "/cache";
		new File(cacheDir).mkdirs();
		dbDir = appDataDir + "/databases";
		homeDriveDir = appDataDir;
	}

	ServerProcessThread serverThread = new ServerProcessThread(this);

	public final void stop() {stopProcess();}
	public final boolean isRunning(){return serverThread.isAlive();}
	public final String getUrl(){return serverThread.isAlive()?serverThread.serverUrl:null;}
	
	public final boolean start(String storageStr, String locale)
	{
		boolean success = false;

		if (serverThread.isAlive())
		{
			Log.e(logTag, "tmsStart already running");
			return false;
		}

		// A Thread can be started only once, so each launch kills any leftover process and uses a
		// new thread instance.
		serverThread.destroy();
		// Clear thread and reinstantiate
		serverThread = new ServerProcessThread(this);
		if (serverThread.execute( storageStr, locale))
		{
			serverThread.start();
			// execute has already waited for the URL, so this only checks that the monitor thread
			// is alive, for at most 3 s.
			success = waitForStart();
		}
		else
		{
			serverThread.destroy();
		}
		return success;
	}

	public final void stopProcess()
	{
		if (serverThread.isAlive())
		{
			// Signal stop to server
			boolean isStopped = false;
			String stopUrl = getUrl();
			if (!(null == stopUrl))
			{
				// If server responds to HTTP...
				Object status =
					ServiceHelper.sendRequestWithRetries(stopUrl+"stop/", 2000, 1);
				if (status != null)
				{
					isStopped = waitForStop(5);
					if(isStopped)
					{
						// Destroy if the stop signal suceeded
						serverThread.destroy();
					}
				}
				// else it does not respond to HTTP, will not process stop/, must kill
			}
			// Waiting for the stop signal from http failed, try to kill the process via Java
			if (!isStopped)
			{
				// Interrupting wakes the monitor thread from waitFor, and its run then destroys
				// the process.
				serverThread.interrupt();
				isStopped = waitForStop(3);
				if(isStopped)
				{
					// Destroy if the thread has ended
					serverThread.destroy();
				}
			}
		}
		else
		{
			serverThread.destroy();
		}
	}

	private boolean waitForStop(int seconds)
	{
		// Polls every 100 ms, so 5 seconds gives at most 50 polls.
		int maxPollCount = seconds * 10;
		int pollCount = 0;
		int pollDelay = 100;
		while ( serverThread.isAlive() && (pollCount < maxPollCount) )
		{
			try
			{
				pollCount++;
				Thread.sleep(pollDelay);
			}
			catch(InterruptedException e)
			{
				break;
			}
		}
		return !serverThread.isAlive();
	}

	private boolean waitForStart()
	{
		// 30 polls x 100 ms gives at most 3 s.
		int maxPollCount = 30;
		int pollCount = 0;
		int pollDelay = 100;
		while (!serverThread.isAlive() && (pollCount < maxPollCount) )
		{
			try
			{
				pollCount++;
				Thread.sleep(pollDelay);
			}
			catch(InterruptedException e)
			{
				break;
			}
		}
		return serverThread.isAlive();
	}

	public final void forwardToService(String message)
	{
		service.reportNativeError(message);
	}
}
