package com.pv.stubs.nmc;

import com.pv.nmc.LDMR2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native side of LDMR2 (libnmc-jni): enable() publishes the Java renderer as a
 * DMR on the network (an {@link LdmrDevice}), disable() withdraws it, and the event* methods turn
 * its changes into the control point's status callbacks. Event methods whose state variables no
 * control point here reads (play info, mute, picture, actions, duration) are accepted and dropped.
 */
@Implements(value = LDMR2.class, isInAndroidSdk = false)
public class ShadowLdmr2 {
	@RealObject
	private LDMR2 real;
	private LdmrDevice device;

	@Implementation
	protected int enable() {
		if (device == null) {
			device = new LdmrDevice(real);
			DmrControlPoint.add(device);
		}
		ReflectionHelpers.setField(real, "enabledState", true);
		return 0;
	}

	@Implementation
	protected int disable() {
		if (device != null) DmrControlPoint.remove(device);
		device = null;
		ReflectionHelpers.setField(real, "enabledState", false);
		return 0;
	}

	@Implementation
	protected void eventState(int state) {
		if (device != null) DmrControlPoint.deviceState(device, state, null);
	}

	/** The first argument is the play state the change is reported with, as the renderer passes it. */
	@Implementation
	protected void eventStatus(int state, String status) {
		if (device != null) DmrControlPoint.deviceChanged(device, state, "DmrChangedStatus");
	}

	@Implementation
	protected void eventVolume(int state, int volumeDb, int volumePercent) {
		if (device != null) DmrControlPoint.deviceChanged(device, state, "DmrChangedVolume");
	}

	@Implementation
	protected void eventPlayinfo(int icon, String uri, String metadata) {
	}

	@Implementation
	protected void eventNextPlayinfo(int icon, String uri, String metadata) {
	}

	@Implementation
	protected void eventMute(int channel, boolean mute) {
	}

	@Implementation
	protected void eventBrightness(int receiver, int brightness) {
	}

	@Implementation
	protected void eventContrast(int receiver, int contrast) {
	}

	@Implementation
	protected void eventLoudness(int receiver, boolean loudness) {
	}

	@Implementation
	protected void eventAvailableActions(int instanceId, String actions) {
	}

	@Implementation
	protected void eventAvailableActionsBitfield(int instanceId, int actionsBitfield) {
	}

	@Implementation
	protected void eventDuration(int serviceID, long durationMs) {
	}
}
