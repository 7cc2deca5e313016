/*
 * Tracks Apple renderers found over mDNS on Wi-Fi. The constructor starts a looper thread and
 * waits for its handler. init registers a Wi-Fi receiver and posts the create message. JmDNS then
 * calls serviceAdded, which posts a delayed resolve request, and serviceResolved, which creates or
 * updates an AppleRenderer keyed by device id or name. serviceRemoved looks up the same key to
 * drop a renderer. close tears everything down and calls init again, and the Wi-Fi receiver calls
 * close when the BSSID changes.
 */
package com.pv.twonkyvideo.managers;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pv.dmr.AppleRenderer;
import com.pv.dmr.DmrRenderer;
import com.pv.service.TmsMonitor;
import com.pv.twonkyvideo.R;
import com.pv.wifilock.WifiLockManager;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;

public final class MdnsManager implements ServiceListener {
	
	/**
	 * Read by the event handler to reach the Wi-Fi system service.
	 */
	Context context;
    /**
     * Created and cleared by the event handler on its looper thread; this class only posts the
     * messages that do so.
     */
    JmDNS jmDns;
    private TmsMonitor listener;
    /**
     * Maps the device key (the deviceid without colons, or the service name before "@") to its
     * renderer, so a RAOP and an AirPlay service from one device share one entry.
     */
    private HashMap devices = new HashMap();
    /** The "deviceid" each resolved service carried: JmDNS reports a removed service without its TXT. */
    private HashMap deviceIds = new HashMap();
    private MdnsThread thread;
    private MdnsEventHandler handler;
    private WifiConnectivityReceiver wifiReceiver;
    
	public MdnsManager(Context context) {
		Log.d("MdnsManager", "Constructor");
		if(context == null) {
			Log.e("MdnsManager", "null passed as context");
			throw new NullPointerException();
		}
		this.context = context;
		this.thread = new MdnsThread(this, this);
		this.thread.start();
		// Blocks until the thread has built its handler; if the wait was interrupted the handler
		// is null and init, serviceAdded and close post no messages.
		this.handler = this.thread.awaitHandler();
	}
	
	/*
	 * Registers the Wi-Fi receiver and starts discovery of RAOP and AirPlay services
	 */
	public final void init(TmsMonitor monitor) {
		Log.d("MdnsManager", "init");
    	this.listener = monitor;
    	// The receiver doubles as the initialized flag; close clears it before calling init again,
    	// so that call passes this check.
    	if(wifiReceiver != null) 
    		throw new RuntimeException("Already initialized !");
    	WifiLockManager.init(this.context);
    	WifiLockManager.acquire();
        wifiReceiver = new WifiConnectivityReceiver(this);
        wifiReceiver.register(this.context, this);
        if(handler == null) return;
        Message msg = Message.obtain();
        // create JmDNS
        msg.what = 1;
        this.handler.sendMessage(msg); 
	}
	
	// A service was announced; its details are requested after a short delay
	@Override
    public final void serviceAdded(ServiceEvent serviceEvent) {
    	if (this.handler != null) {
    		Log.d("MdnsManager", "serviceAdded..." + serviceEvent.toString());
    		Message msg = Message.obtain();
    		// service added
    		msg.what = 3;
    		msg.obj = new PendingService(serviceEvent.getName(), serviceEvent.getType());
    		// The resolve request runs on the looper thread 200 ms later rather than inside this
    		// callback.
    		this.handler.sendMessageDelayed(msg, 200);
    	}
    }
    
    // A service went away
	@Override
    public final synchronized void serviceRemoved(ServiceEvent serviceEvent) {
    	ServiceInfo serviceInfo = serviceEvent.getInfo();
    	String name = serviceInfo.getName();
    	String newName;
    	// The stored id is removed here, so the map does not keep entries for services that left.
    	// Without one the key falls back to the name, so "abc@Kitchen" gives "abc".
    	String deviceId = (String)deviceIds.remove(serviceInfo.getQualifiedName());
    	if(deviceId != null) {
    		newName = deviceId.replaceAll(":", "");
    		Log.d("MdnsManager", "deviceid = " + newName);
    	} else {
    		newName = name.split("@",2)[0];
    	}
    	String type = serviceInfo.getType();
    	DmrRenderer renderer = (DmrRenderer)devices.get(newName);
    	if( renderer != null) {
    		Log.d("MdnsManager", "Calling removeService for device " + newName +" with type string: " + type);
			// The renderer is stopped and dropped only when setPlayMode returns 0 for the removed
			// type; otherwise it stays in the map under the same key.
			if(renderer.setPlayMode(type) == 0) {
				devices.remove(newName);
				renderer.stop2();
			}
    	}
    	String label = serviceInfo.getQualifiedName();
    	String detail = serviceInfo.getNiceTextString();
    	Log.d("MdnsManager", "GONE: " + label + " --- " + detail + "----" + newName);
    }
    
    // The details of a service are available
	@Override
    public final void serviceResolved(ServiceEvent serviceEvent) {
    	ServiceInfo serviceInfo = serviceEvent.getInfo();
    	newServiceFound(serviceInfo);
    }
    
    private synchronized void newServiceFound(ServiceInfo serviceInfo) {
    	String newName, newModel, addedMessage;
    	boolean hasEk;
    	int port;
    	int raopPort;
    	
    	String name = serviceInfo.getName();
    	String type = serviceInfo.getType();
    	Log.d("MdnsManager", "newSericeFound name=" + name + " type=" + type);
    	// Services without an IPv4 address are skipped entirely, so no device id is stored and no
    	// renderer is made for them.
    	if(serviceInfo.getInet4Address() == null)
    		Log.d("MdnsManager", "newServiceFound Inet4Address returned null -- skipping");
    	else {   
	    	String deviceId = serviceInfo.getPropertyString("deviceid");
	    	deviceIds.put(serviceInfo.getQualifiedName(), deviceId);
	    	if(deviceId != null) {
	    		// Example: deviceid "58:55:CA:1A:2B:3C" becomes key "5855CA1A2B3C".
	    		newName = deviceId.replaceAll(":", "");
	    		Log.d("MdnsManager", "deviceid = " + newName);
	    	} else {
				// Without a deviceid, "abc@Kitchen" gives key "abc" and display name "Kitchen"; a
				// name with no "@" serves as both.
				String[] nameParts = name.split("@",2);
				newName = nameParts[0];
				if ((nameParts.length >= 2) && (!TextUtils.isEmpty(nameParts[1])))
					name = nameParts[1];
	    	}
	    	addedMessage = "ADDED: " + serviceInfo.getQualifiedName() + " --- " + serviceInfo.getNiceTextString() + "---" + newName;
	    	logServiceProperties(serviceInfo);
	    	hasEk = !TextUtils.isEmpty(serviceInfo.getPropertyString("ek"));
	    	port = 0;
	    	raopPort = 0;
	    	newModel = serviceInfo.getPropertyString("am");
	    	// RAOP fills raopPort and defaults the model to "Unknown"; AirPlay fills port and
	    	// takes the model from "model"; any other type leaves both ports 0.
	    	if (type.equals("_raop._tcp.local.")) {
	    		raopPort = serviceInfo.getPort();
	    		if (TextUtils.isEmpty(newModel))
	    			newModel = "Unknown";
	    	} else if (type.equals("_airplay._tcp.local.")) {
	    		port = serviceInfo.getPort();
	    		newModel = serviceInfo.getPropertyString("model");
	    		Log.d("MdnsManager", "Found airplay port " + port);
	    	} 
	    	AppleRenderer renderer = (AppleRenderer)this.devices.get(newName);
	    	if (renderer != null) {
	    		Log.d("MdnsManager", "Found existing device with ID " + newName);
	    		// An existing entry gets only what this service carries: AirPlay updates the
	    		// AirPlay port, RAOP updates the RAOP port and the ek flag.
	    		if (port != 0) {
	    			renderer.updatePort(port);
	    		} else {
	    			renderer.updateDevice(raopPort, hasEk);
	    		}
	    	} else {
	    		Log.d("MdnsManager", "Instantiating Apple device");
	    		String mimeType;
	    		// A model starting with "appletv2" in any case picks the first Apple TV 2 mime
	    		// type; every other model gets the first AirTunes one.
	    		if (newModel.toLowerCase().startsWith("appletv2"))
	    			mimeType = this.context.getResources().getStringArray(R.array.mimetypes_appletv2)[0];
	    		else
	    			mimeType = this.context.getResources().getStringArray(R.array.mimetypes_airtunes)[0];
	    		AppleRenderer newRenderer = new AppleRenderer(this.context, newModel, name, mimeType);
	    		// The renderer goes into the map before init and connect, so a later service with
	    		// the same key updates it instead of making another.
	    		this.devices.put(newName, newRenderer);
	    		Log.d("MdnsManager", "Initializing Apple device");
	    		newRenderer.init(this.listener);
	    		newRenderer.setProperty("UNIQUE_NAME", 0, newName);
	    		Log.d("MdnsManager", "Adding Apple device");
	    		// connect gets the IPv4 host, with 0 for whichever port this service did not
	    		// supply.
	    		newRenderer.connect(serviceInfo.getInet4Address().getHostAddress(), raopPort, port, hasEk);
	    	}
	    	Log.d("MdnsManager", addedMessage);
    	}
    }
    
    /**
     * Logs each TXT property that has a string value; the loop returns once the enumeration is
     * exhausted.
     */
    private static void logServiceProperties(ServiceInfo serviceInfo) {
    	Enumeration propertyNames = serviceInfo.getPropertyNames();
    	while (true) {
    		if (!propertyNames.hasMoreElements())
    			return;
    		String propertyName = (String)propertyNames.nextElement();
    		String propertyValue = serviceInfo.getPropertyString(propertyName);
    		if (propertyValue != null)
    			Log.d("MdnsManager", propertyName + "= " + propertyValue);
    	}
    }
    
    /*
     * Closes all devices and JmDNS, then initializes again
     */
    public final synchronized void close() {
    	Log.d("MdnsManager", "close");
    	if (this.wifiReceiver != null){
    		this.wifiReceiver.unregister(this.context);
    		this.wifiReceiver = null;
    	}
    	WifiLockManager.release();
    	// The raw map values are cast to AppleRenderer, the only type newServiceFound stores.
    	for (AppleRenderer renderer : (Collection<AppleRenderer>) this.devices.values()) {
    		renderer.close();
    	}
    	this.devices.clear();
    	if (this.handler != null) {
    		Message msg = Message.obtain();
    		// close JmDNS
    		msg.what = 2;
    		this.handler.sendMessage(msg);
    	}
    	// init re-registers the receiver, reacquires the Wi-Fi lock and posts create behind the
    	// queued close, so the looper closes the old JmDNS before building a new one.
    	init(this.listener);
    }
}
