package com.pv.stubs.nmc;

import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/**
 * Stand-in for the native side of tm_dmr_cp_j (libnmc-jni): the renderer control point. Contexts,
 * the renderer list, the play queue and the renderers themselves live in {@link DmrControlPoint};
 * return codes are the native ones (0 OK, 4 device gone, 6 bad state or index, 8 no such
 * property or value, 11 no such context).
 */
@Implements(value = tm_dmr_cp_j.class, isInAndroidSdk = false)
public class ShadowDmrCp {

	@Implementation
	protected static int tm_dmrcp_create_context_jni(tm_int32_class_j holder) {
		holder.Value = DmrControlPoint.createContext();
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_delete_context_jni(int ctx) {
		return DmrControlPoint.deleteContext(ctx) ? 0 : 11;
	}

	@Implementation
	protected static int tm_dmrcp_register_callback_jni(int ctx) {
		return DmrControlPoint.context(ctx) != null ? 0 : 11;
	}

	@Implementation
	protected static int tm_dmrcp_unregister_callback_jni(int ctx) {
		return 0;
	}

	@Implementation
	protected static int tm_queue_register_callback_jni(int ctx) {
		return DmrControlPoint.context(ctx) != null ? 0 : 11;
	}

	@Implementation
	protected static int tm_queue_unregister_callback_jni(int ctx) {
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_get_count_jni(int ctx, tm_int32_class_j count) {
		if (DmrControlPoint.context(ctx) == null) return 11;
		count.Value = DmrControlPoint.devices().size();
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_get_index_jni(int ctx, tm_int32_class_j index) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		index.Value = c.device == null ? -1 : DmrControlPoint.devices().indexOf(c.device);
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_go_index_jni(int ctx, int index) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		List<DmrDevice> list = DmrControlPoint.devices();
		if (index < 0 || index >= list.size()) return 6;
		c.device = list.get(index);
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_go_bookmark_jni(int ctx, String bookmark) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		DmrDevice d = DmrControlPoint.find(bookmark);
		if (d == null) return 4;
		c.device = d;
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_get_bookmark_jni(int ctx, tm_string_class_j bookmark) {
		DmrDevice d = device(ctx);
		if (d == null) return 4;
		bookmark.Value = d.bookmark;
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_extract_metadata_jni(int ctx, String name, int index, int flags,
			tm_string_class_j out) {
		DmrDevice d = device(ctx);
		if (d == null) return 4;
		String value = index == 0 ? d.property(name) : null;
		if (value == null) return 8;
		out.Value = value;
		return 0;
	}

	@Implementation
	protected static int tm_dmrcp_ioctl_jni(int ctx, String arg, int flags, tm_string_class_j out) {
		out.Value = "";
		return 0;
	}

	@Implementation
	protected static int tm_queue_clear_jni(int ctx) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		c.queue.clear();
		c.playing = -1;
		return 0;
	}

	/** Queues a URL; the key carries the item's DIDL metadata when there is any. */
	@Implementation
	protected static int tm_queue_add_metadata_jni(int ctx, String key, String value, String instance) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		if (value == null) return 8;
		DmrControlPoint.queueAdded(ctx, c, value, key);
		return 0;
	}

	/** Queues a media server item: its resource URL is read through the server control point. */
	@Implementation
	protected static int tm_queue_add_bookmark_jni(int ctx, String itemBookmark) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		tm_int32_class_j dms = new tm_int32_class_j(0);
		if (tm_dms_cp_j.tm_dmscp_create_context_jni(dms) != 0) return 1;
		try {
			if (tm_dms_cp_j.tm_dmscp_go_bookmark_jni(dms.Value, itemBookmark) != 0) return 8;
			tm_string_class_j url = new tm_string_class_j("");
			tm_string_class_j title = new tm_string_class_j("");
			tm_string_class_j info = new tm_string_class_j("");
			if (tm_dms_cp_j.tm_dmscp_extract_metadata_jni(dms.Value, "Resource@URI", 0, 0, url) != 0
					|| url.Value == null || url.Value.isEmpty()) {
				return 8;
			}
			tm_dms_cp_j.tm_dmscp_extract_metadata_jni(dms.Value, "Title", 0, 0, title);
			tm_dms_cp_j.tm_dmscp_extract_metadata_jni(dms.Value, "Resource@ProtocolInfo", 0, 0, info);
			String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
					+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item id=\"" + xml(itemBookmark)
					+ "\"><dc:title>" + xml(title.Value) + "</dc:title><res protocolInfo=\""
					+ xml(info.Value) + "\">" + xml(url.Value) + "</res></item></DIDL-Lite>";
			DmrControlPoint.queueAdded(ctx, c, url.Value, didl);
			return 0;
		} finally {
			tm_dms_cp_j.tm_dmscp_delete_context_jni(dms.Value);
		}
	}

	/** Plays the queue: the item in play, or the first one. */
	@Implementation
	protected static int tm_dmrcp_play_jni(int ctx, int mode) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		if (c.device == null) return 4;
		if (c.queue.isEmpty()) return 6;
		if (c.playing >= 0 && c.device.state() == 3) return c.device.pause(false);
		return DmrControlPoint.playIndex(ctx, c, Math.max(c.playing, 0));
	}

	/** The flag is the play flag as NmcRenderer passes it: false pauses, true resumes. */
	@Implementation
	protected static int tm_dmrcp_pause_jni(int ctx, boolean play) {
		DmrDevice d = device(ctx);
		return d == null ? 4 : d.pause(!play);
	}

	@Implementation
	protected static int tm_dmrcp_stop_jni(int ctx) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		if (c == null) return 11;
		if (c.device == null) return 4;
		c.stopRequested = true;
		return c.device.stop();
	}

	@Implementation
	protected static int tm_dmrcp_seek_time_jni(int ctx, long ms) {
		DmrDevice d = device(ctx);
		return d == null ? 4 : d.seek(ms);
	}

	@Implementation
	protected static int tm_dmrcp_set_volume_percent_jni(int ctx, int percent) {
		DmrDevice d = device(ctx);
		return d == null ? 4 : d.setVolume(percent);
	}

	@Implementation
	protected static int tm_dmrcp_get_volume_percent_jni(int ctx, tm_int32_class_j percent) {
		DmrDevice d = device(ctx);
		if (d == null) return 4;
		percent.Value = d.volume();
		return 0;
	}

	/** State, then position and duration as "H:MM:SS". */
	@Implementation
	protected static int tm_dmrcp_get_state_jni(int ctx, tm_int32_class_j state, int posSize,
			tm_string_class_j position, int durSize, tm_string_class_j duration) {
		DmrDevice d = device(ctx);
		if (d == null) return 4;
		state.Value = d.state();
		position.Value = time(d.positionMs());
		duration.Value = time(d.durationMs());
		return 0;
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String time(long ms) {
		long s = ms / 1000;
		return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static DmrDevice device(int ctx) {
		DmrControlPoint.Context c = DmrControlPoint.context(ctx);
		return c == null ? null : c.device;
	}
}
