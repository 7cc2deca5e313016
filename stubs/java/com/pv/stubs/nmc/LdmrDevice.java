package com.pv.stubs.nmc;

import com.pv.nmc.LDMR2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native DMR that LDMR2.enable() publishes: the control point's actions on it
 * call the Java renderer's LDMR2 methods, its description comes from getDeviceInfo() and
 * getProtocolInfo().
 */
final class LdmrDevice extends DmrDevice {
	final LDMR2 ldmr;

	LdmrDevice(LDMR2 ldmr) {
		super("uuid:ldmr-" + Integer.toHexString(System.identityHashCode(ldmr)));
		this.ldmr = ldmr;
	}

	@Override
	String property(String name) {
		switch (name) {
			case "ObjectType": return "Renderer";
			case "isLocalDevice": return "true";
			case "isRemoteDevice": return "false";
			case "isProxyServer": return "false";
			case "Resource@ProtocolInfo": return ldmr.getProtocolInfo();
			case "DmrPropStatus": return ldmr.getProperty(name, 0);
			default:
				Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(ldmr.getDeviceInfo());
				return m.find() ? m.group(1) : null;
		}
	}

	@Override
	int setItem(String url, String metadata) {
		return ldmr.setPlayinfo(url, metadata);
	}

	@Override
	int play() {
		return ldmr.play();
	}

	@Override
	int pause(boolean pause) {
		return ldmr.setPause(pause);
	}

	@Override
	int stop() {
		return ldmr.stop();
	}

	@Override
	int seek(long ms) {
		return ldmr.seekTime(ms);
	}

	@Override
	int state() {
		return ldmr.getPlayState();
	}

	@Override
	long positionMs() {
		return ldmr.getPositionMs();
	}

	@Override
	long durationMs() {
		return ldmr.getDurationMs();
	}

	@Override
	int volume() {
		return ldmr.getVolumePercent();
	}

	@Override
	int setVolume(int percent) {
		return ldmr.setVolumePercent(percent);
	}
}
