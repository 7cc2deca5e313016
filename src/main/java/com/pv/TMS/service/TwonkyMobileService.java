/*
 * Runs an Android background service that installs a native media server from raw zip resources
 * and then starts, restarts, rescans and stops it. Each start intent's action is matched in
 * onStart and turned into a Runnable posted to the LooperThread's handler, so server work runs one
 * task at a time on that thread instead of the main thread. The handlers read the shared state
 * field and, except for the native error branch in onStart, return the next ServiceState rather
 * than assigning it. Results reach the app only as broadcasts whose actions come from
 * ServiceActions. A full stop is requested by sending a shutdown intent back to this same service.
 */
package com.pv.TMS.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.pv.service.NetworkId;
import com.pv.service.ServiceActions;
import com.pv.service.ServiceHelper;
import com.pv.service.ShareSettingsHelper;
import com.pv.twonkyvideo.R;
import com.pv.wifilock.LockStrategy;
import com.pv.wifilock.MulticastLockStrategy;
import com.pv.wifilock.SimpleLockStrategy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TwonkyMobileService extends Service 
{
    private boolean notificationShown = false;
	/**
	 * Set when the shutdown intent arrives. From then on onStart answers every request with a
	 * broadcast and stops itself instead of posting work, and configuration changes are ignored.
	 */
	private boolean shuttingDown = false;
    MediaServerController server = null;
    private String installPath = null;
	String language = null;
    LockStrategy platformCompat = null;
    /**
     * The states used here are IDLE, STARTING, RESTARTING, RUNNING and STOPPING. The service
     * begins in IDLE.
     */
    ServiceState state = ServiceState.IDLE;
	/**
	 * Read and then cleared by destroy to pick the toast text. If wifiLost is also set, wifiLost
	 * wins.
	 */
	boolean stoppedByServer = false;
	boolean wifiLost = false;
	/**
	 * The BSSID the running server was started or last switched on. onWifiChanged compares the
	 * current network with it to tell a reconnection from a move to another network.
	 */
	String networkBssid = null;
	/**
	 * One minute of grace after wifi disappears before the delayed wifi loss task is run.
	 */
	private final int wifiLossTimeoutMs = 60000;
	/**
	 * Non-null exactly while a delayed wifi loss task is queued on the looper handler.
	 * cancelWifiLossTask removes the callback and clears this field.
	 */
	Runnable wifiLossRunnable;
	/**
	 * The last error text, kept so that broadcastError(null) can send it again.
	 */
	private String errorMessage = "";
	String cancelMessage = "";
	LooperThread looperThread;

    @Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
    
    @Override
    public void onRebind(Intent intent) {
    	super.onRebind(intent);
    }	

    @Override 
    public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
    }
    
    /* onCreate pattern: 
     * 1. Call super.onCreate() first. 
     * 2. Initialize member fields before exiting onCreate.
     * */
    @Override
    public void onCreate() {
        super.onCreate();
        shuttingDown = false;

        // Build.VERSION.SDK holds the API level as a string. Level 4 and above get the multicast
        // lock strategy.
        if(Integer.parseInt(Build.VERSION.SDK) >= 4)
        	this.platformCompat = new MulticastLockStrategy(this);
        else
        	this.platformCompat = new SimpleLockStrategy(this);
        
        if(this.platformCompat != null)
        	this.platformCompat.acquire();

        // The receivers are only created here. startServer registers them and destroy unregisters
        // them and sets them to null.
        if(this.wifiReceiver == null)
        	this.wifiReceiver = new WifiStateChangeReceiver();
        if(this.mediaReceiver == null)
        	this.mediaReceiver = new MediaMountReceiver();
        
        // The app's private data directory is the root for every installed file and for the
        // tmsversion.txt marker.
        installPath = this.getApplicationInfo().dataDir;
        String logMessage = "install path is " + installPath;
        server = new MediaServerController(this, installPath);
        
        /* All service work is posted to the handler of this looper thread. */
        looperThread = new LooperThread(this);
        looperThread.start();
        
        // wait until the looper thread has completed startup
        try {
			// Blocks onCreate until the looper thread signals it is ready, so the handler exists
			// before onStart posts anything. An interrupt is only logged, and onCreate then
			// returns without that guarantee.
			looperThread.ready.await();
			
		} catch (InterruptedException e) {
			Log.e("TMS_SERV", "Service startup interrupted");
			e.printStackTrace();
		} 
    }

    /*
     * Releases the server, the lock and the receivers, shows a toast for a wifi loss or
     * a server stop, and optionally requests a full shutdown of the service.
     */
    private void destroy(boolean isShutdown) {
    	String logMessage = "called destroy " + Boolean.toString(isShutdown);
    	// The teardown order is notification, server process, wifi lock, then receivers. Each
    	// reference is set to null after release, so a second call skips what is already gone.
    	cancelNotification();
    	if (this.server != null) {
    		this.server.stop();
    		this.server = null;
    	}
    	if (this.platformCompat != null)
        	this.platformCompat.release();
    	if (this.wifiReceiver != null) {
    		this.wifiReceiver.unregister(this);
    		this.wifiReceiver = null;
    	}
    	if (this.mediaReceiver != null) {
    		this.mediaReceiver.unregister(this);
    		this.mediaReceiver = null;
    	}
		String message = null;
		if (this.wifiLost) {
			message = this.getString(R.string.wifi_loss_error);
		}
		else if (this.stoppedByServer) {  
			message = this.getString(R.string.server_stopped);
		}
		// Both flags are cleared so that a later destroy does not show the same toast again.
		wifiLost = false;
		stoppedByServer = false;
		
		if (isMainPackage() && message != null) {
			Intent toastService = new Intent(this, Toaster.class);
			toastService.putExtra("Message", message);
			toastService.putExtra("Duration", Toast.LENGTH_LONG);
			// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
			toastService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toastService);
		}
		if (isShutdown) {
    		// Shutdown is requested by sending an intent to this service. onStart then sets
    		// shuttingDown and calls stopSelf, rather than doing so here in the middle of a task.
    		this.requestShutdown();
    	}
    	
    }    
    
    @Override 
    public void onDestroy() {
    	// The looper is quit first so that no queued task runs after destroy(false) has stopped
    	// the server. Passing false avoids sending a shutdown intent to a service that is already
    	// being destroyed.
    	if (looperThread != null && looperThread.handler != null) {
    		looperThread.handler.getLooper().quit();
    		looperThread = null;
    	}
    	destroy(false);
    	super.onDestroy();
    }
    
    @Override
    public void onLowMemory() {
    	ServerStatusTask freeMemory = new ServerStatusTask(this);
    	// Posted at the front of the queue, so it runs before any work that is already waiting.
    	looperThread.handler.postAtFrontOfQueue(freeMemory);
    	super.onLowMemory();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
    	super.onStart(intent, startId);
    	/* shutdown scenario */
		if (intent != null && intent.getAction().equals(ServiceActions.shutdown(this))) {
			this.shuttingDown = true;
			this.stopSelf();
			if (!this.isMainPackage()) {
				System.exit(0);
			}
		}
		else if (shuttingDown) {
			/* Once the shutdown sequence has started, requests are answered and the service stops itself */
			if (intent.getAction().equals(ServiceActions.startTms(this))) {
				// Passing null makes broadcastError resend the last stored error rather than a new
				// message.
				this.broadcastError(null);
			}
			else if (intent.getAction().equals(ServiceActions.restartTms(this))) {
				this.broadcastServerNotRunning("");
			}
			else if (intent.getAction().equals(ServiceActions.scanStatus(this))) {
				this.broadcastScanError();
			}
			else if (intent.getAction().equals(ServiceActions.stopTms(this))) {
				this.broadcastServerStopped(false);
			}
			else if (intent.getAction().equals(ServiceActions.wifiChange(this))) {
			    //do nothing.
			}
			else if (intent.getAction().equals(ServiceActions.mediaChange(this))) {
			    //do nothing.
			}
			else if (intent.getAction().equals(ServiceActions.editSettings(this))) {
				this.broadcastServerNotRunning("");
			}
			else if ( intent.getAction().equals(ServiceActions.shareSettingsAvailable(this))
					  || intent.getAction().equals(ServiceActions.shareSettingsError(this))
					  || intent.getAction().equals(ServiceActions.shareSettingsCanceled(this))
					  || intent.getAction().equals(ServiceActions.nativeError(this))) {
				//do nothing.
			}
			else {
				String msg = "Unexpected service action in rejectIntent: " + intent.getAction();
			}
			// Every intent that arrives during shutdown ends with another stopSelf call.
			this.stopSelf();
		}
	    else if (intent != null) {
	    	// Each recognised action maps to exactly one Runnable posted to the looper handler, so
	    	// onStart returns quickly and the tasks run in the order the intents arrived.
	    	if (intent.getAction().equals(ServiceActions.startTms(this))) {
	    		LibraryRefreshTask foreground = new LibraryRefreshTask(this);
	    		looperThread.handler.post(foreground);
	    	}
	    	else if (intent.getAction().equals(ServiceActions.restartTms(this))) {
	    		SettingsRefreshTask foreground = new SettingsRefreshTask(this);
	    		looperThread.handler.post(foreground);
	    	}
	    	else if (intent.getAction().equals(ServiceActions.scanStatus(this))) {
	    		Bundle extras = intent.getExtras();
	    		boolean doRescan = false;
	    		if (extras != null) {
	    			// The rescan extra defaults to false when the extras or the key are missing.
	    			// True posts a ServiceStopTask, and false posts a ReloadTask.
	    			doRescan = extras.getBoolean("rescan", false);
	    		}
	    		String logMessage = "ACTION_SCAN_STATUS rescan " + doRescan;
	    		if(doRescan){
	    			ServiceStopTask stopServer = new ServiceStopTask(this);
	    			looperThread.handler.post(stopServer);
	    		}
	    		else {
					ReloadTask reload = new ReloadTask(this);
					looperThread.handler.post(reload);
				}
	    	}
	    	else if (intent.getAction().equals(ServiceActions.stopTms(this))) {
	    		ServerStatusRefreshTask foreground = new ServerStatusRefreshTask(this);
	    		looperThread.handler.post(foreground);
	    	}
	    	else if (intent.getAction().equals(ServiceActions.wifiChange(this))) {
	    		MetadataRefreshTask foreground = new MetadataRefreshTask(this);
	    		looperThread.handler.post(foreground);
	    	}
	    	else if (intent.getAction().equals(ServiceActions.mediaChange(this))) {
	    		ContentRefreshTask foreground = new ContentRefreshTask(this);
	    		looperThread.handler.post(foreground);
	    	}
	    	else if (intent.getAction().equals(ServiceActions.editSettings(this))) {
	    		SelfAssignTask foreground = new SelfAssignTask(this);
	    		looperThread.handler.post(foreground);
	    	}
	    	else if ( intent.getAction().equals(ServiceActions.shareSettingsAvailable(this))
					  || intent.getAction().equals(ServiceActions.shareSettingsError(this))
					  || intent.getAction().equals(ServiceActions.shareSettingsCanceled(this)) )  {
	    		//we have to action this status report on the looper thread.
	    		looperThread.handler.post(new IntentDispatchTask(this, this, intent));
	    	}
	    	// error from native code
	    	else if ( intent.getAction().equals(ServiceActions.nativeError(this)) ) {
	    		/* stopped and stopping states ignore native errors */
	    		String err = intent.getStringExtra("error");
	    		// Unlike the other actions, this is handled directly on the thread that runs
	    		// onStart. For example, RUNNING broadcasts the error, tears down, and becomes
	    		// STOPPING, and stopIfIdle then leaves it there. IDLE skips the broadcast, and
	    		// stopIfIdle tears down and returns STOPPING. STOPPING is left unchanged.
	    		if (this.state != ServiceState.STOPPING && this.state != ServiceState.IDLE) {
	    			this.stoppedByServer = true;
	    			this.broadcastError(this.getString(R.string.twonkyserver_error) + err);
	    			this.destroy(true);
	    			this.state = ServiceState.STOPPING;
	    		}
	    		this.state = this.stopIfIdle();
	    	}
	    	else {
	    		String message = "Unknown service action: " + intent.getAction();
	    		// An unknown action is logged only into an unused string and still posts an
	    		// ItemRefreshTask.
	    		ItemRefreshTask foreground = new ItemRefreshTask(this);
	    		looperThread.handler.post(foreground);
	    	}
	    }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The new language is read only for the log text. The posted task does the actual work.
    	if (!this.shuttingDown) {
    		String lang = newConfig.locale.getLanguage();
    		String logMessage = "onConfigurationChanged lang is " + lang;
    		CombinedRefreshTask foreground = new CombinedRefreshTask(this);
    		looperThread.handler.post(foreground);
    	}
    }

    /* Parses the counters out of an info_status response. */
    final ScanState parseScanStatus(String response) {
    	// Each value is the text between the end of one marker and the start of the next, so the
    	// markers must appear in the order dbupdate|, musictracks|, pictures|, videos|,
    	// licensestatus. For example, "dbupdate|...musictracks|12pictures|3videos|0licensestatus"
    	// gives music "12", pictures "3", videos "0" and updating true. A missing or out-of-order
    	// marker can make substring throw or cut the wrong span.
    	ScanState status = new ScanState(this);
    	String dbUpdate = response.substring(response.indexOf("dbupdate|") + "dbupdate|".length(),
    			response.indexOf("musictracks|"));
    	status.music = response.substring(response.indexOf("musictracks|") + "musictracks|".length(),
    			response.indexOf("pictures|"));
    	status.pictures = response.substring(response.indexOf("pictures|") + "pictures|".length(),
    			response.indexOf("videos|"));
    	status.videos = response.substring(response.indexOf("videos|") + "videos|".length(),
    			response.indexOf("licensestatus"));
    	// The dbupdate value is used only to set the updating flag, which is true when it contains
    	// "...". The counts stay as strings.
    	if (dbUpdate.contains("...")) {
    		status.updating = true;
    	}
    	return status;
    }

    /* handles share settings that were chosen for a network */
    final ServiceState onShareSettingsAvailable(Bundle extras) {
    	ServiceState next;
    	if (this.state == ServiceState.RUNNING) {
    		String bssid = extras.getString("bssid");
    		String contentDir = extras.getString("contentdir");
    		// The preference is saved before any check, so the user's choice is kept even if
    		// applying it fails.
    		ShareSettingsHelper.saveSharePref(this, bssid, contentDir, extras.getBoolean("remember"));
    		NetworkId netId = ShareSettingsHelper.getNetworkId(this);
    		if (netId.bssid != null && netId.bssid.equals(bssid)) {
    			String url = this.server.getUrl();
    			if (url == null) {
    				next = this.shareSettingsFailed();
    			}
    			else {
    				String currentDir = ShareSettingsHelper.getShareSettings(url);
    				// A current directory the server cannot report is compared as "unknown", so it
    				// normally counts as different and the new directory is pushed.
    				if (!(currentDir == null ? "unknown" : currentDir).equals(contentDir)) {
    					if (ShareSettingsHelper.setShareSettings(url, contentDir) == null) {
    						// A null reply from the server setting means failure.
    						// shareSettingsFailed stops the process and drives the state back to
    						// IDLE.
    						return this.shareSettingsFailed();
    					}
    					this.broadcastShareChanged(contentDir);
    					this.rescan();
    				}
    				next = this.state;
    			}
    		}
    		else {
    			next = this.state;
    		}
    	}
    	else if (this.state != ServiceState.STARTING && this.state != ServiceState.RESTARTING) {
    		next = this.state;
    	}
    	else {
    		// The start state is reported to listeners as "started" when coming from STARTING and
    		// "restarted" when coming from RESTARTING.
    		String startState = this.state == ServiceState.STARTING ? "started" : "restarted";
    		String bssid = extras.getString("bssid");
    		String contentDir = extras.getString("contentdir");
    		ShareSettingsHelper.saveSharePref(this, bssid, contentDir, extras.getBoolean("remember"));
    		if (!isSdCardWritable()) {
    			this.broadcastError(this.getString(R.string.dialog_message_sd_card_error));
    			next = ServiceState.IDLE;
    		}
    		else {
    			NetworkId netId = ShareSettingsHelper.getNetworkId(this);
    			// The network must still be the one the settings were chosen for. If wifi moved
    			// between the request and the answer, the start is refused and the state returns
    			// to IDLE.
    			if (netId.bssid != null && netId.bssid.equals(bssid)) {
    				this.language = "en";
    				if (this.server.start(contentDir, this.language)) {
    					this.broadcastServerStarted(startState);
    					this.startScanMonitor(false);
    					this.networkBssid = bssid;
    					next = ServiceState.RUNNING;
    				}
    				else {
    					this.broadcastError(this.getString(R.string.server_start_failed));
    					next = ServiceState.IDLE;
    				}
    			}
    			else {
    				Log.e("TMS_SERV", "network changed from " + bssid + " to " + netId.bssid);
    				this.broadcastError(this.getString(R.string.share_settings_error));
    				next = ServiceState.IDLE;
    			}
    		}
    	}
    	return next;
    }

    final String sendRpcOnce(String path, int retryDelay) {
    	// A retry count of 1 sends the request a single time through ServiceHelper.
    	return this.sendRpc(path, retryDelay, 1);
    }

    /**
     * The music, picture and video counts are sent as the strings parsed by parseScanStatus.
     */
    final void broadcastScanProgress(ScanState status) {
    	Intent progress = new Intent(ServiceActions.serverScanning(this));
    	progress.putExtra("music", status.music);
    	progress.putExtra("pictures", status.pictures);
    	progress.putExtra("videos", status.videos);
    	ServiceActions.serverScanning(this);
    	this.sendBroadcast(progress);
    }

    /* installs the resources when needed, then starts the server or asks for share settings */
    final ServiceState startServer() {
    	ServiceState next;
    	if (this.state == ServiceState.IDLE) {
    		int thisVersion = this.getVersionCode();
    		int installedVersion = this.getInstalledVersion();
    		String logMessage = "thisVersion " + thisVersion + " installedVersion " + installedVersion;
    		// Files are reinstalled unless the marker file holds a positive number equal to the
    		// package versionCode. For example, installed -1 (no file) or 0 reinstalls, 5 against
    		// 5 skips, and 5 against 6 reinstalls.
    		if (!(installedVersion > 0 && installedVersion == thisVersion)) {
    			ServiceActions.installationStarted(this);
    			this.sendBroadcast(new Intent(ServiceActions.installationStarted(this)));
    			String installError = this.installResources();
    			if (installError != null) {
    				this.broadcastError(installError);
    				// On an install error the state stays unchanged, and no receiver has been
    				// registered yet.
    				return this.state;
    			}
    			ServiceActions.installationCompleted(this);
    			this.sendBroadcast(new Intent(ServiceActions.installationCompleted(this)));
    		}
    		// A default entry is written only once, under this fixed key, with "+A|" followed by
    		// the external storage path as its value.
    		if (ShareSettingsHelper.getSharePref(this, "--.--.--.--.--.--") == null) {
    			ShareSettingsHelper.saveSharePref(this, "--.--.--.--.--.--", "+A|" + Environment.getExternalStorageDirectory(), true);
    		}
    		if (!isSdCardWritable()) {
    			Log.e("TMS_SERV", "No SD card, server won't be started");
    			this.broadcastError(this.getString(R.string.dialog_message_sd_card_error));
    			next = this.state;
    		}
    		else {
    			// The media receiver is registered before the wifi check, so it stays registered
    			// even when the start stops for lack of wifi. Only destroy unregisters it.
    			this.mediaReceiver.register(this);
    			NetworkId netId = ShareSettingsHelper.getNetworkId(this);
    			if (netId.bssid == null) {
    				Log.e("TMS_SERV", "No Wifi, server won't be started");
    				this.broadcastError(this.getString(R.string.dialog_message_wifi_error));
    				next = this.state;
    			}
    			else {
    				this.wifiReceiver.register(this);
    				String contentDir = ShareSettingsHelper.getSharePref(this, netId.bssid);
    				if (contentDir != null) {
    					this.language = "en";
    					if (this.server.start(contentDir, this.language)) {
    						this.broadcastServerStarted("started");
    						this.startScanMonitor(false);
    						this.networkBssid = netId.bssid;
    						next = ServiceState.RUNNING;
    					}
    					else {
    						this.broadcastError(this.getString(R.string.server_start_failed));
    						next = this.state;
    					}
    				}
    				else {
    					// No directory is stored for this network yet. A share settings request is
    					// queued, and STARTING makes onShareSettingsAvailable take its start
    					// branch.
    					this.requestShareSettings();
    					next = ServiceState.STARTING;
    				}
    			}
    		}
    	}
    	else if (this.state == ServiceState.STOPPING) {
    		this.broadcastError(this.getString(R.string.server_start_failed));
    		this.requestShutdown();
    		next = this.state;
    	}
    	else if (this.state == ServiceState.RUNNING || this.state == ServiceState.STARTING
    			|| this.state == ServiceState.RESTARTING) {
    		this.broadcastServerStarted("running");
    		next = this.state;
    	}
    	else {
    		Log.w("TMS_SERV", "Unhandled state");
    		next = this.state;
    	}
    	return next;
    }

    /* handles failure to obtain share settings while starting */
    final ServiceState onShareSettingsError(Bundle extras) {
    	ServiceState next;
    	// Only a pending start or restart reacts. Every other state ignores the error and keeps
    	// its state.
    	if (this.state != ServiceState.STARTING && this.state != ServiceState.RESTARTING) {
    		next = this.state;
    	}
    	else {
    		this.broadcastError(extras.getString("msg"));
    		if (this.state == ServiceState.RESTARTING) {
    			// After a failed restart the server was already stopped, so the flag makes the
    			// later destroy show the server stopped toast.
    			this.stoppedByServer = true;
    		}
    		next = ServiceState.IDLE;
    	}
    	return next;
    }

    final ServiceState restartServer() {
    	ServiceState next;
    	if (this.state == ServiceState.RUNNING) {
    		String url = this.server.getUrl();
    		// The friendly name is looked up only when the server still reports a URL. Otherwise
    		// null is sent and the extra is omitted.
    		this.broadcastServerRestarting(url != null ? ShareSettingsHelper.getFriendlyName(url) : null, null);
    		// The monitor is stopped with interrupted set to true before the process is stopped
    		// and started again. On success the state stays RUNNING.
    		this.stopServerAndMonitor(true);
    		this.language = "en";
    		if (this.server.start(null, this.language)) {
    			this.broadcastServerStarted("restarted");
    			this.startScanMonitor(false);
    			next = this.state;
    		}
    		else {
    			this.broadcastError(this.getString(R.string.server_start_failed));
    			next = ServiceState.IDLE;
    		}
    	}
    	else {
    		this.broadcastServerNotRunning(this.getString(R.string.dialog_message_restart_error));
    		next = this.state;
    	}
    	return next;
    }

    final void startAutomaticScanMonitor() {
    	this.startScanMonitor(false);
    }

    /* follows the wifi connection: waits for a lost network, or switches the share settings */
    final ServiceState onWifiChanged() {
    	if (this.state == ServiceState.RUNNING) {
    		NetworkId netId = ShareSettingsHelper.getNetworkId(this);
    		// With no BSSID there is no wifi. A BSSID equal to networkBssid means a reconnection
    		// to the same network. Any other BSSID means a move to a new network.
    		if (netId.bssid == null) {
    			// A lost network is not acted on at once. One DeviceRefreshTask is scheduled 60000 ms
    			// ahead, and only in the main package; a later change back to the same network
    			// cancels it.
    			if (this.isMainPackage() && !this.hasWifiLossTask()) {
    				this.cancelWifiLossTask();
    				this.wifiLossRunnable = new DeviceRefreshTask(this);
    				this.looperThread.handler.postDelayed(this.wifiLossRunnable, wifiLossTimeoutMs);
    			}
    		}
    		else if (netId.bssid.equals(this.networkBssid)) {
    			if (this.hasWifiLossTask()) {
    				this.cancelWifiLossTask();
    			}
    		}
    		else {
    			// On a new network, any pending wifi loss task is dropped. If that network has a
    			// stored directory, it is applied to the running server. If not, the server is
    			// stopped and settings are requested while in RESTARTING.
    			String logMessage = "Wifi connection changed from " + this.networkBssid + " to " + netId.bssid;
    			if (this.hasWifiLossTask()) {
    				this.cancelWifiLossTask();
    			}
    			String url = this.server.getUrl();
    			if (url == null) {
    				return this.shareSettingsFailed();
    			}
    			String currentDir = ShareSettingsHelper.getShareSettings(url);
    			if (currentDir == null) {
    				currentDir = "unknown";
    			}
    			String contentDir = ShareSettingsHelper.getSharePref(this, netId.bssid);
    			if (contentDir == null) {
    				this.stopServerAndMonitor(false);
    				// networkBssid is cleared so that no wifi event matches the old network while
    				// the new settings are pending.
    				this.networkBssid = null;
    				this.requestShareSettings();
    				return ServiceState.RESTARTING;
    			}
    			if (!currentDir.equals(contentDir)) {
    				if (ShareSettingsHelper.setShareSettings(url, contentDir) == null) {
    					return this.shareSettingsFailed();
    				}
    				this.broadcastShareChanged(contentDir);
    				this.rescan();
    			}
    			// This is recorded only after the share directory has been applied or found to be
    			// equal, so a failed switch leaves the old BSSID in place.
    			this.networkBssid = netId.bssid;
    		}
    	}
    	else if (this.state != ServiceState.STARTING && this.state != ServiceState.RESTARTING
    			&& this.state != ServiceState.IDLE) {
    		// While STOPPING, a wifi event requests shutdown again. IDLE, STARTING and RESTARTING
    		// are left as they are.
    		if (this.state == ServiceState.STOPPING) {
    			this.requestShutdown();
    		}
    		else {
    			Log.w("TMS_SERV", "Unhandled state");
    		}
    	}
    	return this.state;
    }

    final ServiceState onMediaChanged() {
    	if (this.state == ServiceState.RUNNING) {
    		// Only lost write access matters, and only while RUNNING. The process is stopped but
    		// the receivers stay registered, and the state returns to IDLE.
    		if (!isSdCardWritable()) {
    			this.server.stopProcess();
    			this.stoppedByServer = true;
    			this.broadcastError(this.getString(R.string.dialog_message_sd_card_error));
    			return ServiceState.IDLE;
    		}
    	}
    	else if (this.state != ServiceState.STARTING && this.state != ServiceState.RESTARTING
    			&& this.state != ServiceState.IDLE) {
    		if (this.state == ServiceState.STOPPING) {
    			this.requestShutdown();
    		}
    		else {
    			Log.w("TMS_SERV", "Unhandled state");
    		}
    	}
    	return this.state;
    }

    final ServiceState onLanguageChanged() {
    	// Restarts only when the server runs with a language other than "en". Each start in this
    	// class sets the language to "en".
    	if (this.state == ServiceState.RUNNING && !"en".equals(this.language)) {
    		String logMessage = "Server language change from " + this.language + " to en";
    		this.cancelNotification();
    		this.broadcastServerRestarting(null, "en");
    		this.stopServerAndMonitor(true);
    		this.language = "en";
    		if (!this.server.start(null, this.language)) {
    			this.broadcastError(this.getString(R.string.server_start_failed));
    			return ServiceState.IDLE;
    		}
    		this.broadcastServerStarted("restarted");
    		this.startScanMonitor(false);
    	}
    	return this.state;
    }

    final boolean clearScanPending() {
    	this.scanPending = false;
    	// Always returns false after clearing the flag.
    	return false;
    }

    /* the scan monitor saw the scan end */
    final void onScanComplete(ScanState status) {
    	this.scanPending = false;
    	this.broadcastScanComplete();
    }

    /* the scan monitor ended without seeing the scan end */
    final void finishScanMonitor() {
    	this.scanPending = false;
    	this.broadcastScanError();
    }

    final void broadcastScanComplete() {
    	Intent complete = new Intent(ServiceActions.scanComplete(this));
    	ServiceActions.scanComplete(this);
    	this.sendBroadcast(complete);
    }

    /* stops the server when wifi is still gone after the wifi loss delay */
    final ServiceState onWifiLossTimeout() {
    	ServiceState next;
    	// The network is checked again at timeout time, so a running server is stopped only if
    	// wifi is still absent.
    	if (this.state == ServiceState.RUNNING && ShareSettingsHelper.getNetworkId(this).bssid == null) {
    		this.networkBssid = null;
    		// Set before requestStop, so destroy shows the wifi loss message and not the server
    		// stopped message.
    		this.wifiLost = true;
    		next = this.requestStop();
    	}
    	else {
    		next = this.state;
    	}
    	return next;
    }

    final ServiceState onShareSettingsCanceled() {
    	ServiceState next;
    	// Only a pending start or restart reacts. For RESTARTING, stoppedByServer is set because
    	// the server was already stopped.
    	if (this.state != ServiceState.STARTING && this.state != ServiceState.RESTARTING) {
    		next = this.state;
    	}
    	else {
    		String message = this.getString(R.string.server_start_canceled);
    		if (message == null) {
    			message = this.cancelMessage;
    		}
    		this.cancelMessage = message;
    		// This is sent directly rather than through broadcastError, so errorMessage keeps the
    		// previous error and carries the extra isCanceled=true.
    		Intent errorMsg = new Intent(ServiceActions.serverError(this));
    		errorMsg.putExtra("msg", message);
    		errorMsg.putExtra("isCanceled", true);
    		String logMessage = ServiceActions.serverError(this) + " (canceled)";
    		this.sendBroadcast(errorMsg);
    		if (this.state == ServiceState.RESTARTING) {
    			this.stoppedByServer = true;
    		}
    		next = ServiceState.IDLE;
    	}
    	return next;
    }
    
	final void rescan()
    {
    	// The rescan request is sent with 3 as the retry count and scanRetryDelayMs as the delay.
    	// A null reply means no URL or no answer and is reported as a scan error.
    	String response = this.sendRpc(TwonkyMobileService.rescanPath, 
    									TwonkyMobileService.scanRetryDelayMs, 3);
    	if(response != null) {
    		/* stopScanMonitor() can be called from startScanMonitor,  a little confusing.   */
    		this.startScanMonitor(true);
    	}
    	else { 
    		this.broadcastScanError();
    	}
    }
    
    /**
     * A Java Thread can be started only once, so a new monitor thread is built every time a scan
     * is monitored.
     */
    private void createScanMonitor(){
    	// only create when validated and enabled
    	if (TwonkyMobileService.this.scanMonitorEnabled) {
    		TwonkyMobileService.this.scanMonitorThread = new ScanMonitorThread(TwonkyMobileService.this);
    	}
    }
       
	/**
	 * While a monitor is alive, an automatic start only marks a scan as pending and returns, and a
	 * rescan stops the old monitor first. It then always builds a new thread, sets the flags,
	 * starts it, and blocks the caller for up to 30 polls of 100 ms, that is 3 seconds, until the
	 * thread reports alive.
	 */
	private void startScanMonitor(boolean rescanStarted){
    	// only run if monitor has been enabled
    	if (TwonkyMobileService.this.scanMonitorEnabled) {
    		
    		// create when not exists
    		if (TwonkyMobileService.this.scanMonitorThread == null){
    			createScanMonitor();
    		}
    		
    		// when scan monitor thread is running
    		if (TwonkyMobileService.this.scanMonitorThread.isAlive()) {
    			
    			// not allow rescan from automated scan
    			if (!rescanStarted) {
    				// set flag to stall any broadcast of status until previous scan is complete
    				TwonkyMobileService.this.scanPending = true;
    				return;
    			}
    			else {
    				stopScanMonitor(true);
    			}
    		}

    		String logMessage = "startScanMonitor " + rescanStarted;
	    	// scan monitor must be enabled
	    	if ( TwonkyMobileService.this.scanMonitorEnabled ) {
	    		// create when not exists
	    		 createScanMonitor();
	    		// set flag to stall any broadcast of status until new scan is complete
	    		TwonkyMobileService.this.scanPending = true;
	    		// status store rescan flag
	    		TwonkyMobileService.this.scanRescan = rescanStarted;
	    		// clear interrupted state
	    		TwonkyMobileService.this.scanInterrupted = false;
	    		// start scan monitor
				TwonkyMobileService.this.scanMonitorThread.start();		
				// chill until thread has had time to start or timeout exceeded
				// no point in waiting for scan to finish, async anyway
				// 3 seconds max
				int wait = 0;
				while(!TwonkyMobileService.this.scanMonitorThread.isAlive() && wait < 30){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					++wait;
				}
			}	
    	}
    }

	/**
	 * Does nothing unless a monitor thread is alive. The interrupted flag is written before
	 * interrupt() is called, and the caller waits up to 30 × 100 ms for the thread to end, but the
	 * thread may still be alive after that.
	 */
	private void stopScanMonitor( boolean interrupted){
    	// only run if monitor is active, not ready to receive signals when dead
    	
    	if (TwonkyMobileService.this.scanMonitorThread != null && TwonkyMobileService.this.scanMonitorThread.isAlive()){

    		// clear any pending scan
    		TwonkyMobileService.this.scanPending = false;
    		// set interrupted state from parameter
			TwonkyMobileService.this.scanInterrupted = interrupted;
			// stop scan monitor
			TwonkyMobileService.this.scanMonitorThread.interrupt();	
			// chill until thread has exited or timeout exceeded
			// no point in waiting for scan to finish, async anyway
			// 3 seconds max
			int wait = 0;
			while(TwonkyMobileService.this.scanMonitorThread.isAlive() && wait < 30){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				++wait;
			}
    	}   	
    }	
    
   /**
    * Always returns STOPPING. destroy(true) is skipped only when the state is already STOPPING, so
    * teardown and the shutdown request happen once.
    */
   final ServiceState requestStop() {
   	if (this.state == ServiceState.RUNNING) {
   		stopServerAndMonitor(false);
   		// true tells listeners the server actually went from running to stopped.
   		this.broadcastServerStopped(true);
   		this.stoppedByServer = true;
   	}
   	else {
   		/* The server is not running, so the broadcast reports an unchanged state. */
   		this.broadcastServerStopped(false);
   	}
   	if (this.state != ServiceState.STOPPING) {
   		this.destroy(true);
   	}
    return ServiceState.STOPPING;
   }
    
    final ServiceState stopIfIdle() {
    	ServiceState ret = this.state;
    	if (this.state == ServiceState.IDLE) {  //in case error occurs after native code termination
    		this.destroy(true);
    		ret = ServiceState.STOPPING;
    	}
	    return ret;
    }
    

    final int getVersionCode() {
    	// -1 when the package manager cannot find this package. installedVersion > 0 then fails
    	// the match and forces a reinstall.
    	int ret = -1;
    	try {
    		ret = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
    	}
    	catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
    		
    	}
    	return ret;
    }
    
	final int getInstalledVersion() {
		// Returns the number on the first line of tmsversion.txt, or -1 when the file is missing,
		// empty or cannot be read.
		int ret = -1;
	
		String versionFile = this.installPath + "/tmsversion.txt";
		File versionCheck = new File(versionFile);
		if (!versionCheck.exists())
			return ret;
		
		FileInputStream version = null;
		BufferedReader br = null;
		try {
			version = new FileInputStream(versionFile);
			// A 128-character buffer is enough for the single number line.
			br = new BufferedReader(new InputStreamReader(version), 128);
			String r;
			r = br.readLine();
			if (r != null) {
				ret = Integer.parseInt(r);
			}
		}
		catch (FileNotFoundException e) {
		}
		catch (IOException ignore) {
		}
		finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ignored) {
			}
			try {
				if (version != null)
					version.close();
			} catch (IOException ignored) {
			}
		}
		return ret;
	}
	
	
	/**
	 * Deletes children depth-first and stops at the first failure. A path that does not exist
	 * returns false, which installResources ignores.
	 */
	private static boolean deleteRecursive(File directory) {
		if (directory.isDirectory()) {
			String[] entries = directory.list();
			for (int i=0; i < entries.length; i++) {
				if (!deleteRecursive(new File(directory,entries[i])))
					return false;
			}
		}
		return directory.delete();  //directories are empty by now,
		                            //and files are simply deleted.
	}
	
	/**
	 * Returns null on success or a readable error text. Any exception stops the install and skips
	 * writing the version file, so the next startServer tries the full install again.
	 */
	final String installResources() {
		String lastError = null;
		int versionCode;
		ZipInputStream binaries = null;
		try {
			/* delete old files */
            deleteRecursive(new File(this.installPath + "/resources/views"));
            deleteRecursive(new File(this.installPath + "/resources"));
            deleteRecursive(new File(this.installPath + "/databases"));
            deleteRecursive(new File(this.installPath + "/cgi-bin"));
            deleteRecursive(new File(this.installPath + "/shared_prefs"));
			new File(this.installPath + "/db.info").delete();
            new File(this.installPath + "/twonkymedia-locations-6.db").delete();
            new File(this.installPath + "/twonkymedia-config1.html").delete();
            new File(this.installPath + "/twonkymedia-config.html").delete();
            new File(this.installPath + "/twonkymedia-server.ini").delete();
            new File(this.installPath + "/twonkymediaserver-log.txt").delete();
            new File(this.installPath + "/twonkymediaserver").delete();
            new File(this.installPath + "/twonkymedia-server-default.ini").delete();
            new File(this.installPath + "/tsbyebye").delete();
            new File(this.installPath + "/twonkymedia-locations.db").delete();
            new File(this.installPath + "/libtmsmonitor.so").delete();
            new File(this.installPath + "/mediaserver.pid").delete();
            new File(this.installPath + "/byebye").delete();
            // extractEntry only opens files and never creates folders, so the target directories
            // are recreated before any zip is read.
            new File(this.installPath + "/cgi-bin").mkdir();
            new File(this.installPath + "/resources").mkdir();
            new File(this.installPath + "/resources/views").mkdir();
            InputStream raw = this.getResources().openRawResource(R.raw.tms);
            binaries = new ZipInputStream(raw);
            // Every entry is written flat under the target directory, using the entry name as the
            // file name.
            for (ZipEntry ze = binaries.getNextEntry(); ze != null; ze = binaries.getNextEntry()) {
            	extractEntry(binaries, ze.getName(), this.installPath + "/");
            }
            binaries.close();
            
            Runtime r = Runtime.getRuntime();
            // Runtime.exec starts chmod without waiting for it to finish. This marks the extracted
            // server binary as executable.
            r.exec("chmod 755 " + this.installPath + "/twonkymediaserver");
            
			/* Extract the ini file */
			raw = this.getResources().openRawResource(R.raw.tmsini);
			binaries = new ZipInputStream(raw);
			for (ZipEntry ze = binaries.getNextEntry(); ze != null; ze = binaries.getNextEntry()) {
				extractEntry(binaries, ze.getName(), this.installPath + "/");
			}
			binaries.close();

			/* set twonkymedia-server-default.ini to 644 for everyone to read */
			r.exec("chmod 644 " + this.installPath + "/twonkymedia-server-default.ini");

            // Extract resources.zip
            raw = this.getResources().openRawResource(R.raw.resources);
            binaries = new ZipInputStream(raw);
            for (ZipEntry ze = binaries.getNextEntry(); ze != null; ze = binaries.getNextEntry()) {
        		extractEntry(binaries, ze.getName(), this.installPath + "/resources/");
            }
            binaries.close();

            raw = this.getResources().openRawResource(R.raw.views);
            binaries = new ZipInputStream(raw);
            for (ZipEntry ze = binaries.getNextEntry(); ze != null; ze = binaries.getNextEntry()) {
        		extractEntry(binaries, ze.getName(), this.installPath + "/resources/views/");
            }
            binaries.close();

			// The version is read only after all four archives have been extracted. A failure to
			// write the marker file is ignored, so the install repeats on the next start.
			versionCode = this.getVersionCode();
		} catch (Exception e) {
			if (binaries != null) {
				try {
					binaries.close();
				} catch (IOException ignored) {
				}
			}
	        lastError = this.getString(R.string.twonkyserver_error) + e.toString();
	        return lastError;
		}
        try {
		    BufferedWriter versionFile = new BufferedWriter(
		    		new FileWriter(this.installPath + "/tmsversion.txt"));
		    versionFile.write(Integer.toString(versionCode));
		    versionFile.close();
		    String logMessage = "setInstalledVersion " + versionCode;
        }
        catch (Exception ignore) { 
        }
		return lastError;
	}

    
    /* handles failure to start server from a pending share settings request */
    final ServiceState shareSettingsFailed() {
		String message;
		// Only the process is stopped here. The receivers and the lock stay in place, and the
		// caller sets the state to IDLE from the return value.
		this.server.stopProcess();
		this.stoppedByServer = true;
		message = this.getString(R.string.share_settings_error);
		this.broadcastError(message);
		// back to idle
		return ServiceState.IDLE;
	}
    
	final boolean isMainPackage() {
		// Compares this package's name with a fixed name. This gates the toasts, the wifi loss
		// delay and whether shutdown also ends the process.
		return this.getPackageName().equals("com.pv.TMS");
	}
	
	final boolean hasWifiLossTask() {
		return this.wifiLossRunnable != null;
	}
	
	final void cancelWifiLossTask() {
		if (this.wifiLossRunnable != null) {
			// The callback is removed from the handler before the field is cleared, so
			// hasWifiLossTask turns false only once nothing is queued.
			this.looperThread.handler.removeCallbacks(this.wifiLossRunnable);
			this.wifiLossRunnable = null;
		}
	}
	
    final void requestShareSettings() {
		// The request is answered at once with an empty contentdir and remember=false, posted so
		// that it is handled after the current task has finished.
		NetworkId netId = ShareSettingsHelper.getNetworkId(this.getApplicationContext());
		Intent msg = new Intent(ServiceActions.shareSettingsAvailable(this.getApplicationContext()));
		msg.putExtra("bssid", netId.bssid);
		msg.putExtra("contentdir", "");
		msg.putExtra("remember", false);
		looperThread.handler.post(new IntentDispatchTask(this, this, msg));
	}
    
	/* Calling this before doing what you want after this method is done is always 
	 * preferred to trying to do things when the state might be either running or idle.	 
	 */
	
	private boolean stopServerAndMonitor( boolean interrupted) {
		boolean didStop = false;
		// The monitor is stopped before the process. The return value tells whether a running
		// process was stopped.
		this.stopScanMonitor(interrupted);
		if ( this.server.isRunning() ) {
			this.server.stopProcess();
    		didStop = true;
    	}
     	return(didStop);
	}
	
	static boolean isSdCardWritable() {
		// Storage counts as usable only when the external storage directory can be written.
		return Environment.getExternalStorageDirectory().canWrite();
	}
	
	final void cancelNotification() {
		NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	// Clears the notification with id 1.
    	mNM.cancel(1);
    	this.notificationShown = false;
	}

	private String sendRpc(String path, int retryDelay, int maxRetries)
    {
    	// Without a server URL no request is sent and null is returned. Otherwise the path is
    	// appended to the URL as it stands.
    	String url = this.server.getUrl();
    	if (url == null) {
    		Log.e("TMS_SERV", "Failed to send Rpc request-- server RPC URL not available");
			return null;
		}
		return ServiceHelper.sendRequestWithRetries(url + path, retryDelay, maxRetries);
	
	}

	/* 
     * ================================================================
     *              These are the RPC url's for library scan:
     * ================================================================
     */
    
    private static String rescanPath = "rescan/";
    /**
     * The delay between rescan attempts, in milliseconds.
     */
    static int scanRetryDelayMs = 1000;
    
    static int scanWaitMs = 2500;
    static int scanPollMs = 200;
    static int scanDelayMs = 1000;
    
    static String infoStatusPath = "info_status/";

    // =========== server management thread =======================
    private Thread scanMonitorThread = null; 
    // scanMonitor monitoring state
    private boolean scanMonitorEnabled = true;
    // flag set on scanMonitor start, cleared when monitor finishes with initial broadcast
    boolean scanPending = false;
    // set when the scan monitor is stopped by an interruption
    boolean scanInterrupted = false;
    //flag set to indicate scan caused by request 
    boolean scanRescan = false;

	/**
	 * Created in onCreate, registered in startServer, and unregistered and set to null in destroy.
	 * A later start after destroy therefore needs a new service instance.
	 */
	MediaMountReceiver mediaReceiver = null;
	WifiStateChangeReceiver wifiReceiver = null;
    
    /* ================================================================
     *   The broadcast methods send the service status to the
     *   application. The action string is determined from
     *   a separate action method.
     * ================================================================
     */
    
    private void broadcastError(String msg) {
    	if (msg == null) {  /* Needed for resending the last error. */
    		msg = this.errorMessage;
    	}
    	else {
    		this.errorMessage = msg;
    	}
        // Every error broadcast, including one resent, carries its text in the msg extra.
        Intent errorMsg = new Intent(ServiceActions.serverError(this));
        errorMsg.putExtra("msg", msg);
        ServiceActions.serverError(this);
        this.sendBroadcast(errorMsg);
    }
    
    private void broadcastServerStopped(boolean changed) {
        Intent stopMsg = new Intent(ServiceActions.serverStopped(this));
        // stateChanged is true only when requestStop actually stopped a running server.
        stopMsg.putExtra("stateChanged", changed);
        ServiceActions.serverStopped(this);
        this.sendBroadcast(stopMsg);
    }
    
    private void broadcastShareChanged( String contentdir) {
    	Intent status = new Intent(ServiceActions.shareChanged(this));
        status.putExtra("contentdir", contentdir);
        String logMessage = ServiceActions.shareChanged(this) + " contentdir= " + contentdir;
        this.sendBroadcast(status);
    }
    private void broadcastServerNotRunning(String msg) {
        Intent status = new Intent(ServiceActions.serverNotRunning(this));
        status.putExtra("msg", msg);
        ServiceActions.serverNotRunning(this);
        this.sendBroadcast(status);
    }
    
    final void broadcastScanError() {
        Intent scanError = new Intent(ServiceActions.scanError(this));
        ServiceActions.scanError(this);
        this.sendBroadcast(scanError);
    }
    
    private void broadcastServerStarted(String startState) {
    	Intent status = new Intent(ServiceActions.serverStarted(this));
    	status.putExtra("startState", startState);
    	String rpcURL = this.server.getUrl();
    	// The rpcUrl extra is added only when the server reports a URL.
    	if (rpcURL != null) {
    		status.putExtra("rpcUrl", rpcURL);
    	}
    	String logMessage = ServiceActions.serverStarted(this) + " startState " + startState;
    	this.sendBroadcast(status);
    }

    final void broadcastServerRestarting(String serverName, String lang) {
    	Intent msg = new Intent(ServiceActions.serverRestarting(this));
    	// Both extras are optional. A restart for a language change sends only the language, and a
    	// plain restart sends only the friendly name.
    	if (serverName != null) {
    		msg.putExtra("friendlyname", serverName);
    	}
    	if (lang != null) {
    		msg.putExtra("language", lang);
    	}
        String logMessage = ServiceActions.serverRestarting(this) + " fname " + serverName + " lang " + lang;
        this.sendBroadcast(msg);
    }
    
    
    /*  The following send intents to the service itself. */
    
    public final void reportNativeError(String message) {
		// Routed through startService, so the error is handled by onStart's nativeError branch on
		// the main thread, whatever thread the caller runs on.
		Intent msg = new Intent(this, TwonkyMobileService.class);
		msg.setAction(ServiceActions.nativeError(this));
		msg.putExtra("error", message);
		ComponentName serviceClassName = this.startService(msg);
		if (serviceClassName != null) {
			String className = serviceClassName.flattenToString();
		}
    }     

    
    final void requestShutdown() {
	    // The shutdown intent goes through onStart, which sets shuttingDown and stops the service.
	    Intent finish = new Intent(this, TwonkyMobileService.class);
	    finish.setAction(ServiceActions.shutdown(this));
	    ComponentName serviceClassName = this.startService(finish);
		if (serviceClassName != null) {
			String className = serviceClassName.flattenToString();
		}   	
    }
    
    private static void extractEntry(InputStream binaries, String name, String installPath) throws IOException {
		/* Enumerated names will be the file name only, assuming all files
		 * are in the top-level directory.
		 */
		int size;
		// Copies in 1024-byte chunks until read returns no more bytes for the current zip entry.
		// The output file is closed even on error, and the zip stream is left open for the next
		// entry.
		byte[] buf = new byte[1024];
		String newPath = installPath + name;
		OutputStream out = new FileOutputStream(newPath);
		try {
			while ((size = binaries.read(buf)) > 0) {
				out.write(buf, 0, size);
			}
		} finally {
			out.close();
		}
	}
}
