/*
 * Launches the media server binary as a child process from a command line of the controller's
 * paths plus optional content directory and language, and learns its RPC URL by polling the
 * db.info file the process writes. execute must succeed before start, because run waits on the
 * process execute created; run then clears the URL on exit and reports any code other than 0, 41
 * or 42 to the controller.
 */
package com.pv.TMS.service;

import android.util.Log;

import com.pv.service.ShareSettingsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

final class ServerProcessThread extends Thread
{
	private Process process;
	final MediaServerController owner;

	int exitCode;
	/**
	 * Null until db.info yields a port; cleared again by destroy or when the process exits.
	 */
	String serverUrl = null;

	ServerProcessThread(MediaServerController twonkyMediaServer)
	{
		super();
		owner = twonkyMediaServer;
	}

	public final boolean execute(String contentDir, String language)
	{
		final String logTag = "TMSNative";
		try
		{
			String msg = "executeBinary contentdir " + contentDir + " language " + language;
			// A null language returns false before launch, so the language branch below always
			// runs.
			if (language == null)
				return false;
			// Construct command line arguments
			String[] execArgs =
			{
					owner.serverBinary, "-appdata", owner.appDataDir, "-inifile",
					owner.iniFile, "-logfile", owner.logFile, "-cachedir",
					owner.cacheDir, "-dbdir", owner.dbDir, "-rmhomedrive",  owner.homeDriveDir
			};
			int length = execArgs.length;
			String[] contentDirArgs = null;
			String[] languageArgs = null;

			if (contentDir != null)
			{
				contentDirArgs = new String[]{"-contentdir", contentDir};
				length += contentDirArgs.length;
			}

			if (language != null)
			{
				languageArgs = new String[]{"-language", language};
				length += languageArgs.length;
			}

			// Example: 13 base entries plus 2 each for content directory and language gives 17
			// slots.
			String[] cmd = new String[length];
			// Base args
			System.arraycopy(execArgs, 0, cmd, 0, execArgs.length);
			int position = execArgs.length;

			// Optional args
			if (contentDirArgs != null)
			{
				System.arraycopy(contentDirArgs, 0, cmd,  position, contentDirArgs.length);
				position += contentDirArgs.length;
			}

			if (languageArgs != null)
			{
				System.arraycopy(languageArgs, 0, cmd,  position, languageArgs.length);
			}

			// Remove stale server info before launching
			String dbInfoPath = owner.appDataDir + "/db.info";
			File file = new File(dbInfoPath);
			// Removing the old file keeps waitForUrl from reading a port left by an earlier
			// server.
			file.delete();
			process = Runtime.getRuntime().exec(cmd);

			// With a 200 ms delay and 25 retries this waits about 5 seconds after the first read.
			serverUrl = waitForUrl(MediaServerController.pollDelayMs, MediaServerController.pollRetries);
			if(null == serverUrl)
			{
				return false;
			}
			if (contentDir != null)
				ShareSettingsHelper.setShareSettings(serverUrl, contentDir);
			return true;

		}
		catch (IOException e)
		{
			Log.e(logTag, "executeBinary IO exception");
			return false;
		}
	}

	public final void destroy()
	{
		if (process != null)
			process.destroy();
		// Null out serverUrl because it will be invalid
		serverUrl = null;
	}

	private String waitForUrl(int pollDelay, int pollCount)
	{
		String url = readServerUrl();
		int count = pollCount;
		while((url == null) && (count > 0))
		{
			count --;
			try
			{
				Thread.sleep(pollDelay);
			}
			catch(InterruptedException e)
			{
				Log.e("TMSNative",e.toString());
				break;
			}
			url = readServerUrl();
		}
		return url;
	}

	private String readServerUrl()
	{
		String url = null;
		String dbInfoPath = owner.appDataDir + "/db.info";
		boolean dbInfoPathExist = false;
		try
		{
			dbInfoPathExist = new File(dbInfoPath).exists();
		}
		catch(IllegalArgumentException e)
		{
			Log.e("TMSNative",e.toString());
		}

		if ( dbInfoPathExist )
		{
			FileInputStream file = null;
			BufferedReader reader = null;
			try
			{
				file = new FileInputStream(dbInfoPath);
				reader = new BufferedReader(new InputStreamReader(file),4096);
				String data = null;
				// The server port is stored in a line of the form "sp:<port>"
				while ((data = reader.readLine()) != null)
				{
					// Example: "sp:9000" splits into two parts, port "9000"; a line with more
					// colons is skipped.
					String[] split = data.split(":");
					if (split.length == 2 && split[0].equals("sp"))
					{
						url = split[1];
						// Port 0 counts as not yet known, so polling continues.
						if (url.equals("0"))
							url = null;
						break;
					}
				}
			}
			catch(FileNotFoundException e)
			{
				Log.e("TMSNative",e.toString());
			}
			catch(IOException e)
			{
				Log.e("TMSNative",e.toString());
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch(IOException e)
					{
						Log.e("TMSNative",e.toString());
					}
				}
				if (file != null)
				{
					try
					{
						file.close();
					}
					catch(IOException e)
					{
						Log.e("TMSNative",e.toString());
					}
				}
			}
		}

		if ( url != null )
		{
			String msg = "RPC URL http://127.0.0.1:" + url + "/rpc/";
			url = "http://127.0.0.1:" + url + "/rpc/";
		}
		return url;
	}

	@Override
	public final void run()
	{
		final String logTag = "TMSNative";

		// Monitor process for unexpected exit
		try
		{
			// Blocks until the child exits; an interrupt ends the wait early and falls through to
			// destroy below.
			exitCode = process.waitFor();
			serverUrl = null;
			
			switch (exitCode)
			{
				// ok, restart and stop exit codes
				case 0:
				// 0, 41 and 42 match the controller's ok, restart and stop codes, so they count as
				// expected exits.
				case 41:
				case 42:
				{
					break;
				}
				default:
				{
					Log.e(logTag, "twonkymediaserver unexpected exit. Code=" + Integer.toString(owner.serverThread.exitCode));
					owner.forwardToService("twonkymediaserver stopped unexpectedly. Code=" + Integer.toString(owner.serverThread.exitCode));
				}
			}
		}
		catch(InterruptedException e)
		{
		}
		process.destroy();
		serverUrl = null;
	}
}
