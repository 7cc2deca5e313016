package com.pv.dmr;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.pv.nmc.LDMR2;
import com.pv.service.TmsMonitor;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.util.HashMap;

/**
 * A DMR implementation on top of {@link LDMR2} that keeps the current and next media item,
 * the renderer properties and controls the volume of the music stream.
 * For a local item url the {@link TmsMonitor} is used to retrieve the url for the item's refID or id.
 */
public abstract class DmrRenderer extends LDMR2 {

	protected Context context;
	protected MediaItem currentItem = new MediaItem();
	protected MediaItem nextItem = new MediaItem();
	protected String currentUri;
	protected boolean muted;
	protected String friendlyName;
	protected String modelName;
	private String logTag = "LDMR";
	private HashMap properties;
	private TmsMonitor resolver;

	/**
	 * Returns a DMR Instance for the modelName.
	 * @param modelName The modelName for this renderer.
	 * @param friendlyName The friendlyName for this renderer. If its null or empty then the modelname is used.
	 */
	public DmrRenderer(String modelName, String friendlyName) {
		super(modelName);
		// modelName is never null here, and an empty friendlyName falls back to it.
		this.modelName = TextUtils.isEmpty(modelName) ? "" : modelName;
		this.friendlyName = TextUtils.isEmpty(friendlyName) ? this.modelName : friendlyName;
	}

    /**
     * Stops and releases the renderer state.
     */
	public final void stop2() {
		// onStop runs before onRelease.
		onStop(); onRelease();
	}

    /**
     * Sets the resolver used to map item ids to local urls and attaches the renderer.
     */
	public final void setResolver(TmsMonitor resolver) {
		this.resolver = resolver;
		// properties exists only after this call. Each call starts an empty map, dropping earlier
		// properties.
		properties = new HashMap();
		onAttach();
	}

    /**
     * Sets the play mode
     */
	public int setPlayMode(String mode) {
		int res = 0;
		return res;
	}

    /**
     * Releases the renderer state after it was stopped.
     */
	public void onRelease() {
	}

    /**
     * Returns the url for the item id from the {@link TmsMonitor}, or null.
     */
	private String resolveUri(String id) {
		// Returns null for an empty id or when no resolver is set. The lookup itself goes through
		// the static TmsMonitor.getPath.
		return TextUtils.isEmpty(id) ? null : resolver == null ? null : resolveUri2(id);
	}

	private String resolveUri2(String id) {
		String uri = null;
		try {
			uri = TmsMonitor.getPath(id);
		} catch (Exception e) {
			// an id that cannot be resolved leaves the url null
		}
		return uri;
	}

    /**
     * Returns the uri to play, depending upon if it comes locally or remotely
     */
	protected final String getPlayUrl() {
		String uri = null;
		// Only urls containing the loopback address are resolved. refID is tried before id, and
		// the item's own url is used when neither resolves.
		if (TextUtils.indexOf(currentItem.url, "127.0.0.1") != -1) {
			uri = resolveUri((String) currentItem.getProperties().get("refID"));
			if (TextUtils.isEmpty(uri)) {
				uri = resolveUri((String) currentItem.getProperties().get("id"));
			}
		}
		if (TextUtils.isEmpty(uri)) uri = currentItem.getUrl();
		return uri;
	}

	/**
	 * Fill device information.
	 * @param info Container of the information to be filled.
	 */
	public int fillDeviceInfo(tm_string_class_j info) {
		info.Value = "<friendlyName>" + friendlyName
				+ "</friendlyName><manufacturer>" + "ExampleVendor"
				+ "</manufacturer><modelName>" + modelName
				+ "</modelName><modelNumber>" + "1.0" + "</modelNumber>"
				+ "<modelDescription>" + modelName + "</modelDescription>"
				+ "<dlnaVersion>" + "DMR-1.50" + "</dlnaVersion>"
				+ "<upnpVersion>" + "1.0" + "</upnpVersion>";
		return 0;
	}

	/**
	 * Filling the mute status.
	 * @param mute If true, the renderer is muted.
	 */
	public final int fillMute(tm_boolean_class_j mute) {
		mute.Value = muted;
		return 0;
	}

    /**
     * Returns the info about the next item
     */
	public final int fillNextPlayinfo(tm_string_class_j url, tm_string_class_j metadata) {
		url.Value = nextItem.url;
		metadata.Value = nextItem.metadata;
		return 0;
	}

    /**
     * Returns the info about the current item
     */
	public final int fillPlayinfo(tm_string_class_j url, tm_string_class_j metadata) {
		url.Value = currentItem.url;
		metadata.Value = currentItem.metadata;
		return 0;
	}

	/**
	 * Get the values of the properties.
	 * @param name The name of the property.
	 * @return string, Value of the property.
	 */
	public final String getProperty2(String name) {
		return (String) properties.get(name);
	}

    /**
	* Get the Universal Resource Identifier (URI) of the current media item that the renderer has, if it has one.
	* @param uri Container of the URI of the current media item.
	*/
	public final int fillCurrentUri(tm_string_class_j uri) {
		uri.Value = currentUri;
		return 0;
	}

	/**
	* Get the renderer's volume level in decibels
	* @param volume The volume level in decibels. 
	*/
	public final int fillVolumeDb(tm_int32_class_j volume) {
		tm_int32_class_j percent = new tm_int32_class_j(0);
		fillVolumePercent(percent);
		// dB = 10*log10(percent) - 20, in units of 1/256 dB. For example, 100% gives 0 and 10%
		// gives -2560. A percent of 0, which is also the result with no context, is taken as 1
		// and gives -5120.
		volume.Value = (int) ((10 * Math.log10(Math.max(1, percent.Value)) - 20) * 256);
		return 0;
	}

	/** 
	 * Get renderer's volume range
	 * @param min, max minimum and maximum volume value. 
	 */
	public static int fillVolumeRange(tm_int32_class_j min, tm_int32_class_j max) {
		max.Value = 0;
		// The minimum matches 1%: log10(1) = 0, so -20 dB * 256 = -5120. The maximum 0 matches
		// 100%.
		min.Value = (int) ((10 * Math.log10(1.0) - 20) * 256);
		return 0;
	}

	/** 
	 * Get the renderer's volume percentage.  The media renderer will return an integer within the range of 0-100.
	 * @return int, 0 on success, 14 if there is no context.
	 */
	public final int fillVolumePercent(tm_int32_class_j volume) {
		int res = 0;
		if (context == null) {
			// With no context, 14 is returned and volume is left unchanged.
			res = 14;
		} else {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (max <= 0) {
				// A stream reporting no volume steps reads as full volume.
				volume.Value = 100;
			} else {
				// Integer division truncates; for example, step 7 of 15 gives 46.
				volume.Value = (am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100)
						/ max;
			}
		}
		return res;
	}

    /**
	 * Seek to a position relative to the beginning of the currently playing track.
	 * @param position The position of the playback relative to the start of the current media item.
	 */
	public int seek(long position) {
		// Seeking is not supported here; returns 2 unless a subclass overrides it.
		int res = 2;
		return res;
	}

    /**
	 * 	Set mute status.
	 * @param mute If true, the renderer should be muted.
	*/
	public final int setMute2(boolean mute) {
		muted = mute;
		// Reapplies the current volume so that setVolume mutes or unmutes the stream and sends
		// eventVolume before eventMute.
		tm_int32_class_j vol = new tm_int32_class_j(0);
		fillVolumePercent(vol);
		setVolume(vol.Value);
		eventMute(getPlayState(), muted);
		return 0;
	}

    /**
	 * Set next media information.
	 * @param url next media URL
	 * @param metadata next media DLNA metadata
	 */
	public final int setNextMedia(String url, String metadata) {
		// MediaItem turns a null url or null metadata into "".
		nextItem = new MediaItem(url, metadata);
		return 0;
	}

    /**
	 * Set current media information.
	 * @param url media URL.
	 * @param metadata media DLNA metadata
	 */
	public final int setCurrentMedia(String url, String metadata) {
		currentItem = new MediaItem(url, metadata);
		return 0;
	}

    /**
	 * Set the values of the properties.
	 * @param name The name of the property.
	 * @param value The value of the property.
	 */
	public final int setProperty2(String name, String value) {
		properties.put(name, value);
		return 0;
	}

    /**
	 * Set the volume of the media renderer in decibels (dB)
	 * @param dB The volume level in decibels. 
	 */
	public final int setVolumeDb2(int dB) {
		// Inverse of fillVolumeDb: percent = 10^(dB/2560 + 2). For example, -2560 gives 10 and 0
		// gives 100. The cast truncates, and setVolume clamps the result.
		return setVolume((int) Math.pow(10.0d, (dB / 256.0d / 10.0d) + 2.0d));
	}

    /**
	 * Set the volume of the media renderer.  This is a percentage of the maximum volume.
	 * @param percent The volume level as a percent of the maximum volume.
	 */
	public int setVolume(int percent) {
		double dB;
		// Clamped to 1..100 so log10 stays finite; for example, 0 becomes 1, reported as -5120.
		int vol = Math.max(Math.min(100, percent), 1);
		int res = 14;
		if (context != null) {
			AudioManager am = (AudioManager)
					context.getSystemService(Context.AUDIO_SERVICE);
			if (muted) {
				am.setStreamMute(AudioManager.STREAM_MUSIC, true);
			} else {
				am.setStreamMute(AudioManager.STREAM_MUSIC, false);
				am.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) ((vol / 100.0f) * am
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
						0);
			}
			// The event carries the clamped value even while muted.
			dB = 10 * Math.log10(vol) - 20;
			eventVolume(getPlayState(), (int)(dB * 256), vol);
			res = 0;
		}
		return res;
	}

    /**
	 * Stops and releases this renderer.
	 */
	public final void close() {
		stop2();
	}

	//	LifeCycle Hooks.

    /**
	 * Called when the resolver is set.
	 */
	protected abstract void onAttach();

    /**
	 * Should stop the renderer.
	 */
	protected abstract void onStop();

}
