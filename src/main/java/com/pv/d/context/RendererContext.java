/*
 * Drives a native media-renderer control point through its JNI wrappers. Construction runs
 * createHandle, which creates the native context and registers a StatusCallbackAdapter so native
 * status events reach this object. Navigation moves the native cursor and then records the
 * bookmark the native side reports, always with level 0. getPropertyValue answers the nmc: keys in
 * Java and passes other names to native metadata extraction. Most native calls return 0 on
 * success, and other codes are thrown as an NmcException carrying that code.
 */
package com.pv.d.context;

import android.util.Log;

import com.pv.cp.NmcException;
import com.pv.metrics.StatsRegistry;
import com.pv.metrics.StopWatch;
import com.pv.nmc.tm_dmr_cp_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.lang.ref.WeakReference;

/**
 * Command proxy for rendering devices.
 * 
 */
public final class RendererContext extends NmcContext {
	
	public RendererContext() throws NmcException {		
	}

	@Override
	protected final int createHandle() throws NmcException {
		tm_int32_class_j contextHandle = new tm_int32_class_j(0);
		int res = tm_dmr_cp_j.tm_dmrcp_create_context_jni(contextHandle);
		if (res != 0) {
			throw new NmcException("Error creating new context.", res);
		}
		// If registering the callback fails, the new native context is deleted before throwing,
		// because the handle would never be stored and so never released.
		res = tm_dmr_cp_j.tm_dmrcp_register_callback_j(contextHandle.Value, new StatusCallbackAdapter(this));
		if (res != 0) {
			tm_dmr_cp_j.tm_dmrcp_delete_context_jni(contextHandle.Value);
			throw new NmcException("Error registering callback.", res);
		}
		return contextHandle.Value;
	}
		
	@Override
	protected final void deleteHandle() throws NmcException {
		Log.i("NMCRendererContext", "delete Context");
		StatsRegistry.getInstance();
		StopWatch timer = StatsRegistry.startTimer("tm_dmscp_delete_context_jni").start();
		int res = tm_dmr_cp_j.tm_dmrcp_delete_context_jni(getHandle());
		// Besides 0, a result equal to the inherited maxLevel is accepted; only other codes throw.
		if ((res != 0) && (maxLevel != res)) {
			throw new NmcException("Error deleting context.", res);
		}
		timer.stop();		
	}

	@Override
	public final int getIndex() throws NmcException {
		// The native count and index are returned through int holders.
		tm_int32_class_j index = new tm_int32_class_j(0);
		int res = tm_dmr_cp_j.tm_dmrcp_get_index_jni(getHandle(), index);
		if (res != 0) {
			throw new NmcException("Get index failed.", res);
		}
		return index.Value;
	}

	@Override
	public final int getCount() throws NmcException {
		tm_int32_class_j count = new tm_int32_class_j(0);
		int res = tm_dmr_cp_j.tm_dmrcp_get_count_jni(getHandle(), count);
		if (res != 0) {
			throw new NmcException("Get count failed.", res);
		}
		return count.Value;
	}

	/**
	 * Fixed title and type 0; type 0 makes NmcContext build display keys from friendlyName and
	 * resolve icons through the device-icon calls.
	 */
	@Override
	public final String getTitle() {
		return "Digital Media Players";
	}

	@Override
	public final int getType() {
		return 0;
	}

	/**
	 * Used both for the nmc:bookmark property and to record the position after each move.
	 */
	private String readBookmark() throws NmcException {
		tm_string_class_j bookmark = new tm_string_class_j(new String());
		int res = tm_dmr_cp_j.tm_dmrcp_get_bookmark_jni(getHandle(), bookmark);
		if (res != 0) {
			throw new NmcException("Bookmark retrieval failed.", res);
		}
		return bookmark.Value;
	}

	@Override
	public final String getPropertyValue(String name, int index) {
		String value = null;
		try {
			// nmc:bookmark, nmc:icon and nmc:hashCode are computed in Java; any NmcException on
			// any path is swallowed and the result is null.
			if(name.equals("nmc:bookmark")) {
				value = readBookmark();
			} else if(name.equals("nmc:icon")) {
				// getThumbnailUrl and getDisplayKey call back into this method for ordinary
				// property names.
				value = getThumbnailUrl();					
			} else if(name.equals("nmc:hashCode")) {
				value = getDisplayKey();					
			} else {
				tm_string_class_j property = new tm_string_class_j(new String());
				// Other names are extracted natively at the given resource index; a nonzero result
				// is treated as absent and gives null.
				int res = tm_dmr_cp_j.tm_dmrcp_extract_metadata_jni(getHandle(), name, index, 0, property);
				if(res != 0)
					value = null;
				else
					value = property.Value;
			}
		} catch(NmcException ignore) {
		}
		return value;
	}

	@Override
	public final void goToIndex(int index) throws NmcException {
		int res = tm_dmr_cp_j.tm_dmrcp_go_index_jni(getHandle(), index);
		if (res != 0) {
			throw new NmcException("Go to index " + index + " failed.", res);
		}
		// The level is always 0 here, so NmcContext.reset never finds a level change for a
		// renderer.
		updateBookmark(readBookmark(), 0);
	}

	@Override
	public final void goToBookmark(String bookmark, boolean collectThumbnails) throws NmcException {
		int res = tm_dmr_cp_j.tm_dmrcp_go_bookmark_jni(getHandle(), bookmark);
		if (res != 0) {
			throw new NmcException("Go to bookmark failed. Bookmark=\"" + bookmark + "\"", res);
		}		
		updateBookmark(readBookmark(), 0);
	}
	
	/**
	 * Called by StatusCallbackAdapter for playback-state events 0 to 6; it logs the event and
	 * metadata. Synchronized on this object like the NmcContext notify methods, so it does not
	 * interleave with them.
	 */
	protected final synchronized void onStateChanged(int event, String bookmark) {
		Log.i("NMCRendererContext", "Notifying state change. Event = " + event + ", Metadata = " + bookmark + ".");
		for (int i = 0; i < listeners.size(); i++) {
			((WeakReference) listeners.get(i)).get();
		}
	}
}
