/*
 * Receives native renderer status callbacks and routes them to the RendererContext that created
 * it. A callback is handled only when its context handle equals the renderer's current raw handle.
 * Playback-state events 0 to 6 are logged and forwarded to onStateChanged. Events 16385 and 16386
 * become contact-lost and item-detected notifications for browse listeners, and any other code is
 * logged as a warning.
 */
package com.pv.d.context;

import android.util.Log;

import com.pv.nmc.tm_dmr_cp_statusListenerInterface;

final class StatusCallbackAdapter implements tm_dmr_cp_statusListenerInterface {
	
	/**
	 * The renderer hands this adapter to the native layer during createHandle.
	 */
	final RendererContext renderer;
	
	StatusCallbackAdapter(RendererContext renderer) {
		this.renderer = renderer;
	}
	
	@Override
	public final void statusCallback(int contextHandle, int event, String metadata) {
		// Uses getHandleValue because getHandle throws for a handle of 0 or below; after destroy
		// the field is 0, so a callback still carrying the old handle no longer matches and is
		// dropped.
		if (contextHandle == renderer.getHandleValue()) {
			switch (event) {
			case 0:
				Log.i("NMCRendererContext",	"NMC renderer status callback STOPPED. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.onStateChanged(event, metadata);					
				break;
			case 1:
				Log.i("NMCRendererContext",	"NMC renderer status callback PLAYING. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.onStateChanged(event, metadata);					
				break;
			case 2:
				Log.i("NMCRendererContext",	"NMC renderer status callback TRANSITIONING. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.onStateChanged(event, metadata);					
				break;
			case 3:
				Log.i("NMCRendererContext",	"NMC renderer status callback PAUSED_PLAYBACK. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.onStateChanged(event, metadata);					
				break;
			case 4:
				Log.i("NMCRendererContext",	"NMC renderer status callback PAUSED_RECORDING. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.onStateChanged(event, metadata);					
				break;
			case 5:
				Log.i("NMCRendererContext", "NMC renderer status callback RECORDING. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.onStateChanged(event, metadata);					
				break;
			case 6:
				Log.i("NMCRendererContext", "NMC statusCallback NO_MEDIA_PRESENT. Context="	+ contextHandle	+ " Metadata=" + metadata);
				renderer.onStateChanged(event, metadata);					
				break;
			// Here metadata is passed as the item's bookmark; a BookmarkList listener, for
			// example, removes the matching row on contact lost and queues a fetch on detection.
			case 16385:
				Log.i("NMCRendererContext", "NMC renderer status callback CONTACT_LOST. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.notifyContactLost(metadata);					
				break;
			case 16386:
				Log.i("NMCRendererContext",	"NMC renderer status callback DETECTED. Context=" + contextHandle + " Metadata=" + metadata);
				renderer.notifyItemDetected(metadata);					
				break;
			// Unrecognised event codes are only logged as warnings and reach no listener.
			default:
				Log.w("NMCRendererContext", "Unknown NMC renderer status callback. Context=" + contextHandle + ", Event=" + event + ", Metadata=" + metadata);
			}
		}

	}

}
