/*
 * Holds one event monitor's host, port, retry count, enabled flag and state, plus the thread and
 * monitor running it; sessions compare by settings and state alone.
 */
package com.pv.dmr;

import android.text.TextUtils;

/**
 * An instance of this class represents the running state of an EventMonitor.
 */
final class MonitorSession {
	String host;
	int port;
	int retries;
	boolean enabled;
	int state;
	Thread thread;
	EventMonitor monitor;
	
	MonitorSession(String host, int port, int retries, boolean enabled) {
		this.host = host;
		this.port = port;
		this.retries = retries;
		this.enabled = enabled;
		this.state = -1;
		thread = null;
		monitor = null;
	}

	/**
	 * Thread and monitor are left out, so sessions with equal settings and state match;
	 * TextUtils.equals lets two null hosts match.
	 */
	@Override
	public boolean equals(Object o) {
		MonitorSession other = (MonitorSession) o;
		
		if (!TextUtils.equals(host, other.host)) return false;
		if (port != other.port) return false;
		if (retries != other.retries) return false;
		if (enabled != other.enabled) return false;
		if (state != other.state) return false;
		
		return true;
	}
	
}
