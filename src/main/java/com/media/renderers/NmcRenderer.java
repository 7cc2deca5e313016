/*
 * Implements Renderer on top of the tm_dmr_cp_j native control point, driving one native context
 * whose handle lives in context. Construction creates that context, selects the renderer named by
 * the bookmark, reads whether the device is local and registers this object for native status and
 * queue callbacks. Commands call the native functions with the handle and turn nonzero results
 * into listener error codes through handleError, falling back to a code chosen by each command.
 * The two callbacks ignore other contexts, update the cached state and notify the listener held by
 * weak reference. They also finish openVideo's work: autoplay on the queue event and the start
 * seek on the first PLAYING status. release unregisters the callbacks and deletes the context, and
 * a handle of 0 makes most commands only log a warning.
 */
package com.media.renderers;

import android.util.Log;
import android.view.SurfaceHolder;

import com.pv.dmr.DmrRenderer;
import com.pv.dmr.MediaRendererPlayer;
import com.pv.dmr.VideoSizeCallback;
import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dmr_cp_queueListenerInterface;
import com.pv.nmc.tm_dmr_cp_statusListenerInterface;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.lang.ref.WeakReference;

public class NmcRenderer implements VideoSizeCallback, tm_dmr_cp_queueListenerInterface,
		tm_dmr_cp_statusListenerInterface, Renderer {

	private static final String TAG = NmcRenderer.class.getSimpleName();

	/**
	 * Holds the listener weakly, so this renderer does not keep it reachable; every notify method
	 * checks both the reference and its target for null before calling.
	 */
	private WeakReference listenerRef;
	private final String bookmark;
	private final DmrRenderer host;
	private boolean autoPlay = true;
	/**
	 * Set by openVideo when autoplay is requested; queueCallback consumes it once, and stop or a
	 * failed queue add clears it.
	 */
	private boolean autoPlayPending = false;
	/**
	 * Start position in ms from openVideo, applied by statusCallback on the first PLAYING event
	 * and then reset to 0, so a start position of 0 never seeks.
	 */
	private int pendingSeekMs = 0;
	/**
	 * Last known state, written by commands, by both native callbacks and by getState; the
	 * autoplay and completion checks compare against it.
	 */
	private PlayerState state = PlayerState.IDLE;
	/**
	 * Moves up on queue code 1004 and down on queue code 1003.
	 */
	private int queueDepth;
	private boolean isLocal;
	/**
	 * Native context holder; the create call fills in Value, and 0 means no context.
	 */
	private final tm_int32_class_j context = new tm_int32_class_j(0);

	public NmcRenderer(String contextBookmark, DmrRenderer renderer) {
		bookmark = contextBookmark;
		host = renderer;
		// ensureContext creates the context, registers both callbacks and selects the bookmarked
		// renderer before the local check below can run.
		ensureContext();
		tm_string_class_j localVal = new tm_string_class_j("");
		int nErr = tm_dmr_cp_j.tm_dmrcp_extract_metadata_jni(context.Value,
				"isLocalDevice", 0, 0, localVal);
		if (nErr == 0) {
			Log.d(TAG, "isLocalDevice: " + localVal.Value);
			// Local only when the isLocalDevice metadata reads "true" in any letter case; a failed
			// extraction leaves isLocal false.
			if (localVal.Value.equalsIgnoreCase(Boolean.TRUE.toString())) {
				isLocal = true;
			}
		}
		if (isLocal) {
			// A local MediaRendererPlayer host reports video size changes back to onSizeChanged,
			// which forwards them to the listener.
			if (renderer instanceof MediaRendererPlayer) {
				((MediaRendererPlayer) renderer).setListener(this);
			}
		}
		// Both callbacks are registered again here; failures are only logged and the object stays
		// usable.
		nErr = tm_dmr_cp_j.tm_dmrcp_register_callback_j(context.Value, this);
		if (nErr != 0) {
			Log.e(TAG, "register dmr callback failed, error=" + nErr
					+ ", context=" + context.Value);
		}
		nErr = tm_dmr_cp_j.tm_queue_register_callback_j(context.Value, this);
		if (nErr != 0) {
			Log.e(TAG, "register queue callback failed, error=" + nErr
					+ ", context=" + context.Value);
		}
	}

	@Override
	public final void setSurface(SurfaceHolder surface) {
		// Only a local renderer with a MediaRendererPlayer host takes the surface; in every other
		// case the holder is ignored.
		if (isLocal) {
			if (host instanceof MediaRendererPlayer) {
				((MediaRendererPlayer) host).setSurface2(surface);
			}
		}
	}

	@Override
	public final void release() {
		int nErr;
		if (context != null) {
			Log.d(TAG, "release context " + context.Value);
			if (context.Value != 0) {
				// Both callbacks are set to null before the context is deleted.
				nErr = tm_dmr_cp_j.tm_dmrcp_register_callback_j(context.Value,
						null);
				nErr = tm_dmr_cp_j.tm_queue_register_callback_j(context.Value,
						null);
				nErr = tm_dmr_cp_j.tm_dmrcp_delete_context_jni(context.Value);
				if (nErr == 0) {
					Log.d(TAG, "release context success, context="
							+ context.Value);
					// Value is reset only when deletion succeeds; on failure the old handle stays,
					// so commands keep using it and a later release can try again.
					context.Value = 0;
				} else {
					Log.e(TAG, "release context failed, error=" + nErr
							+ ", context=" + context.Value);
				}
			}
		}
	}

	private void ensureContext() {
		int nErr;
		if (context != null) {
			// An existing context is released first so a fresh one is created; if that release
			// fails, Value stays nonzero and the old context is kept.
			if (context.Value != 0) {
				release();
			}
		}
		if (context != null) {
			if (context.Value == 0) {
				// The native call writes the new handle into context.Value.
				nErr = tm_dmr_cp_j.tm_dmrcp_create_context_jni(context);
				if (nErr == 0) {
					Log.d(TAG, "context " + context.Value + " created");
					tm_dmr_cp_j.tm_dmrcp_register_callback_j(context.Value,
							this);
					tm_dmr_cp_j
							.tm_queue_register_callback_j(context.Value, this);
				} else {
					Log.e(TAG, "create context failed, context " + context.Value);
					handleError(nErr);
				}
			}
		}
		// Runs even when creation failed; with a 0 handle it only logs.
		setRendererBookmark2();
	}

	@Override
	public final String getName() {
		// A local renderer reports "localRenderer" instead of its bookmark.
		return isLocal ? "localRenderer" : bookmark;
	}

	@Override
	public final boolean openVideo(String uri, boolean autoPlay,
							String thumbUrl, int startPositionMs) {
		Log.d(TAG, "openVideo: " + uri);
		// Both values are only stored here; queueCallback uses autoPlay and statusCallback applies
		// the start position later.
		this.autoPlay = autoPlay;
		this.pendingSeekMs = startPositionMs;
		boolean ok = false;
		int nErr = 0;
		if (context.Value == 0) {
			ensureContext();
		}
		// The listener is first told with force false; a call with true may follow from
		// queueCallback once the item is queued.
		notifyAutoPlay(false);
		// A failed clear returns false without queueing anything; with no context clearQueue2
		// reports success and queueing goes ahead.
		if (clearQueue2()) {
			if (autoPlay) {
				autoPlayPending = true;
			}
			if (thumbUrl != null) {
				// A thumbUrl equal to this marker means uri is a bookmark, which is added through
				// the bookmark call and returned from at once.
				if (thumbUrl.equals("dlna_bookmark_mime_type")) {
					nErr = tm_dmr_cp_j.tm_queue_add_bookmark_jni(context.Value, uri);
					Log.d(TAG, "result = " + nErr
							+ "  tm_queue_add_bookmark_jni(context:=" + context.Value
							+ " bookmark:= " + uri);
					if (nErr == 0) {
						ok = true;
					} else {
						Log.e(TAG, "add bookmark failed, error=" + nErr
								+ ", context=" + context.Value);
						// Dropping the pending flag keeps a failed add from autoplaying on a later
						// queue event.
						this.autoPlayPending = false;
					}
					return ok;
				}
			}
			if (uri.startsWith("content:")) {
				uri = uri.replace("content:", "file:");
			}
			// The same uri is passed for both string arguments, with null before them.
			nErr = tm_dmr_cp_j.tm_queue_add_metadata_jni(context.Value, null,
					uri, uri);
			Log.d(TAG, "result = " + nErr
					+ "  tm_queue_add_metadata_jni(context:=" + context.Value
					+ " uri:= " + uri);
			if (nErr == 0) {
				Log.d(TAG, "added " + uri + " to Q");
				ok = true;
			} else {
				Log.e(TAG, "add metadata failed, error=" + nErr + ", context="
						+ context.Value);
				this.autoPlayPending = false;
			}
		}
		return ok;
	}

	@Override
	public final void play() {
		int nErr = 0;
		boolean err = false;
		if (context.Value == 0) {
			Log.w(TAG, "play() context is 0");
		} else {
			// Success leaves state untouched; PLAYING arrives later through statusCallback or
			// queueCallback.
			nErr = tm_dmr_cp_j.tm_dmrcp_play_jni(context.Value, 0);
			if (nErr != 0) {
				Log.e(TAG, "play failed, error=" + nErr + ", context="
						+ context.Value);
				err = true;
			}
			if (err) {
				state = PlayerState.ERROR;
				// handleError notifies mapped codes itself and returns true, so only unmapped
				// codes fall back to 1008: native error 5 sends 1009 alone, error 20 sends 1008.
				// ERROR is notified in both cases.
				if (!handleError(nErr)) {
					notifyError(1008);
				}
				notifyState(PlayerState.ERROR);
			}
		}
	}

	@Override
	public final void pause() {
		int nErr = 0;
		Log.d(TAG, "pause() - context:" + context.Value);
		if (context.Value == 0) {
			Log.w(TAG, "pause() context is 0");
		} else {
			// false pauses; resume passes true to the same call to unpause.
			nErr = tm_dmr_cp_j.tm_dmrcp_pause_jni(context.Value, false);
			if (nErr != 0) {
				Log.e(TAG, "pause failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					notifyError(1008);
				}
			} else {
				// Unlike play, a successful pause sets and notifies PAUSED at once; a failure
				// leaves state as it was.
				state = PlayerState.PAUSED;
				notifyState(PlayerState.PAUSED);
			}
		}
	}

	@Override
	public final void resume() {
		int nErr = 0;
		boolean err = false;
		Log.d(TAG, "resume() - context:" + context.Value);
		if (context.Value == 0) {
			Log.w(TAG, "resume() context is 0");
		} else {
			// getState queries the native renderer. Only a PAUSED result takes the unpause path;
			// anything else restarts playback.
			if (getState() == PlayerState.PAUSED) {
				nErr = tm_dmr_cp_j.tm_dmrcp_pause_jni(context.Value, true);
				if (nErr != 0) {
					Log.e(TAG, "play failed, error=" + nErr + ", context="
							+ context.Value);
					err = true;
				} else {
					state = PlayerState.PLAYING;
					notifyState(PlayerState.PLAYING);
				}
			} else {
				nErr = tm_dmr_cp_j.tm_dmrcp_play_jni(context.Value, 0);
				if (nErr != 0) {
					Log.e(TAG, "play failed, error=" + nErr + ", context="
							+ context.Value);
					err = true;
				}
			}
			if (err) {
				state = PlayerState.ERROR;
				if (!handleError(nErr)) {
					notifyError(1008);
				}
				notifyState(PlayerState.ERROR);
			}
		}
	}

	@Override
	public final void stop() {
		int nErr = 0;
		Log.d(TAG, "stop() - context:" + context.Value);
		// Cleared before the context check, so a later queue event cannot trigger autoplay for the
		// stopped item.
		autoPlayPending = false;
		if (context.Value == 0) {
			Log.w(TAG, "stop() context is 0");
		} else {
			nErr = tm_dmr_cp_j.tm_dmrcp_stop_jni(context.Value);
			if (nErr != 0) {
				Log.e(TAG, "stop failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					notifyError(1008);
				}
			}
		}
	}

	@Override
	public final void seekTo(int msec) {
		Log.d(TAG, "seekTo: " + msec + " msecs");
		int nErr = 0;
		if (context.Value == 0) {
			Log.w(TAG, "seekTo() context is 0");
		} else {
			nErr = tm_dmr_cp_j.tm_dmrcp_seek_time_jni(context.Value, msec);
			if (nErr != 0) {
				Log.e(TAG, "seekTime failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					// Seek failures fall back to 2003 rather than 1008.
					notifyError(2003);
				}
			}
		}
	}

	@Override
	public final void reset() {
		Log.d(TAG, "reset() - context:" + context.Value);
		// A successful clear sets state to IDLE; stop then halts playback and reports its own
		// failures.
		clearQueue2();
		stop();
	}

	@Override
	public final void setVolume(int vol) {
		Log.d(TAG, "setVolume - percentage:" + vol);
		int nErr = 0;
		if (context.Value == 0) {
			Log.w(TAG, "setVolume() context is 0");
		} else {
			nErr = tm_dmr_cp_j.tm_dmrcp_set_volume_percent_jni(context.Value,
					vol);
			if (nErr != 0) {
				Log.e(TAG, "setVolume failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					notifyError(3002);
				}
			}
		}
	}

	@Override
	public final int getVolume() {
		// Returns 0 with no context or on failure, so that result cannot be told apart from a
		// volume of 0.
		int vol = 0;
		int nErr = 0;
		if (context.Value == 0) {
			Log.w(TAG, "getVolume() context is 0");
		} else {
			tm_int32_class_j nVolPercent = new tm_int32_class_j(0);
			nErr = tm_dmr_cp_j.tm_dmrcp_get_volume_percent_jni(context.Value,
					nVolPercent);
			if (nErr == 0) {
				vol = nVolPercent.Value;
				Log.d(TAG, "getVolume - percentage:" + vol);
			} else {
				Log.e(TAG, "getVolume failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					notifyError(3001);
				}
			}
		}
		return vol;
	}

	@Override
	public final int getVideoWidth() {
		// Size comes only from a local MediaRendererPlayer host; remote renderers report 0.
		if (isLocal) {
			return host instanceof MediaRendererPlayer ? ((MediaRendererPlayer) host).getVideoWidth()
					: 0;
		}
		return 0;
	}

	@Override
	public final int getVideoHeight() {
		if (isLocal) {
			return host instanceof MediaRendererPlayer ? ((MediaRendererPlayer) host).getVideoHeight()
					: 0;
		}
		return 0;
	}

	@Override
	public final int getCurrentPosition() {
		int msec = 0;
		int nErr = 0;
		if (context.Value == 0) {
			Log.w(TAG, "getCurrentPosition() context is 0");
		} else {
			tm_int32_class_j nState = new tm_int32_class_j(0);
			tm_string_class_j nPosition = new tm_string_class_j("");
			tm_string_class_j nDuration = new tm_string_class_j("");
			// The full state query is made just for the position string, which parseTimeMs turns
			// into ms; e.g. "0:01:30" gives 90000.
			nErr = tm_dmr_cp_j.tm_dmrcp_get_state_jni(context.Value, nState,
					0, nPosition, 0, nDuration);
			if (nErr == 0) {
				msec = (int) parseTimeMs(nPosition.Value);
				Log.d(TAG, "getCurrentPosition: raw value="
						+ nPosition.Value + ", int value=" + msec);
			} else {
				Log.e(TAG, "getPosition failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					notifyError(3004);
				}
			}
		}
		return msec;
	}

	@Override
	public final int getDuration() {
		int msec = 0;
		int nErr = 0;
		if (context.Value == 0) {
			Log.w(TAG, "getDuration() context is 0");
		} else {
			tm_int32_class_j nState = new tm_int32_class_j(0);
			tm_string_class_j nPosition = new tm_string_class_j("");
			tm_string_class_j nDuration = new tm_string_class_j("");
			nErr = tm_dmr_cp_j.tm_dmrcp_get_state_jni(context.Value, nState,
					0, nPosition, 0, nDuration);
			if (nErr == 0) {
				// Same query as getCurrentPosition, reading the duration field instead; failure
				// falls back to 3003.
				msec = (int) parseTimeMs(nDuration.Value);
				Log.d(TAG, "getDuration: raw value="
						+ nDuration.Value + ", int value=" + msec);
			} else {
				Log.e(TAG, "getDuration failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					notifyError(3003);
				}
			}
		}
		return msec;
	}

	@Override
	public final void queueCallback(int nContext, int nPlayState, int nPlayIndex,
						int nRemaining) {
		Log.d(TAG, "queueCallback>>> nContext: " + nContext + " nPlayState: " + nPlayState
				+ " nPlayIndex: " + nPlayIndex + " nRemaining: " + nRemaining);
		// Only events for the current context are handled; events for any other context, such as
		// one that was replaced, are just logged.
		if (nContext == context.Value) {
			// Exceptions, including any thrown by listener calls, are caught and logged so they
			// never reach the native caller.
			try {
				if (nPlayState == 1004) {
					queueDepth++;
					Log.d(TAG, "mIsAutoPlay is " + autoPlay);
					Log.d(TAG, "mIsAutoPlayPending is " + autoPlayPending);
					// Autoplay fires at most once per openVideo call. It needs autoPlay requested
					// and pending, and the player not already PLAYING. The pending flag is cleared
					// after firing.
					if (autoPlay) {
						// Example: openVideo with autoPlay true sets the pending flag; the first
						// 1004 event while state is IDLE sends onAutoPlay(true) and clears it, so
						// a second 1004 event sends nothing.
						if (autoPlayPending) {
							if (state != PlayerState.PLAYING) {
								notifyAutoPlay(true);
								autoPlayPending = false;
							}
						}
					}
				} else if (nPlayState == 1003) {
					queueDepth--;
				} else if (nPlayState == 1001
						|| nPlayState == 1003) {
					// nothing to do for these queue states
				} else if (nPlayState == 1) {
					// Queue code 1 sets PLAYING; code 0 sets COMPLETED, but not while the cached
					// state is PLAYING.
					state = PlayerState.PLAYING;
					notifyState(PlayerState.PLAYING);
				} else if (nPlayState == 0) {
					if (state != PlayerState.PLAYING) {
						state = PlayerState.COMPLETED;
						notifyState(PlayerState.COMPLETED);
					}
				} else {
					Log.d(TAG, "state is " + nPlayState);
				}
			} catch (Exception e) {
				Log.e(TAG, "queueCallback Exception: " + e.getLocalizedMessage());
			}
		} else {
			Log.w(TAG, "queueCallback: CONTEXT MISMATCH, context="
					+ nContext + " nPlayState: " + nPlayState
					+ " nPlayIndex: " + nPlayIndex + " nRemaining: "
					+ nRemaining);
		}
	}

	@Override
	public final void statusCallback(int nContext, int nRendererEvent, String strMetadata) {
		Log.d(TAG, "statusCallback>>> nContext: " + nContext + " nRendererEvent: " + nRendererEvent
				+ " strMetadata: " + strMetadata);
		// Same context filter as queueCallback.
		if (nContext == context.Value) {
			switch (nRendererEvent) {
				case 1:
					Log.i(TAG, "NMC renderer status callback PLAYING!");
					// On a status change whose DmrPropStatus is ERROR_OCCURRED, the event becomes
					// ERROR with code 1006 instead of PLAYING.
					if (checkErrorState(strMetadata)) {
						state = PlayerState.ERROR;
						notifyState(PlayerState.ERROR);
						notifyError(1006);
					} else {
						// PLAYING events with DmrChangedVolume metadata leave the state and the
						// pending seek untouched.
						if (!"DmrChangedVolume".equalsIgnoreCase(strMetadata)) {
							state = PlayerState.PLAYING;
							notifyState(PlayerState.PLAYING);
							// The start position from openVideo is applied on the first PLAYING
							// event, then reset so it runs only once.
							if (pendingSeekMs != 0) {
								seekTo(pendingSeekMs);
								pendingSeekMs = 0;
							}
						}
					}
					break;
				case 2:
					Log.i(TAG, "NMC renderer status callback TRANSITIONING!");
					state = PlayerState.PREPARING;
					notifyState(PlayerState.PREPARING);
					break;
				case 3:
					Log.i(TAG, "NMC renderer status callback PAUSED PLAYBACK!");
					if (checkErrorState(strMetadata)) {
						state = PlayerState.ERROR;
						notifyState(PlayerState.ERROR);
						notifyError(1001);
					} else {
						state = PlayerState.PAUSED;
						notifyState(PlayerState.PAUSED);
					}
					break;
				case 0:
					Log.i(TAG, "NMC renderer status callback STOPPED!");
					if (checkErrorState(strMetadata)) {
						state = PlayerState.ERROR;
						notifyState(PlayerState.ERROR);
						notifyError(1001);
					} else {
						state = PlayerState.IDLE;
						notifyState(PlayerState.IDLE);
					}
					break;
				case 6:
					Log.i(TAG, "NMC renderer status callback NO_MEDIA_PRESENT!");
					// NO_MEDIA_PRESENT counts as completion, except while the cached state is
					// PLAYING.
					if (state != PlayerState.PLAYING) {
						state = PlayerState.COMPLETED;
						notifyState(PlayerState.COMPLETED);
					}
					break;
				case 16385:
					Log.i(TAG, "NMC renderer status callback CONTACT_LOST. "
							+ "Context=" + nContext + " Metadata=" + strMetadata);
					// Losing the renderer this object is bound to is error 1002; losing any other
					// renderer only reselects the bookmark.
					if (strMetadata != null && strMetadata.equals(bookmark)) {
						Log.e(TAG, "Contact to the current renderer lost:");
						notifyError(1002);
					} else {
						setRendererBookmark2();
					}
					break;
				case 16386:
					Log.i(TAG, "NMC renderer status callback DETECTED. "
							+ "Context=" + nContext + " Metadata=" + strMetadata);
					// Every detection reselects the bookmarked renderer.
					setRendererBookmark2();
					break;
				default:
					break;
			}
		} else {
			Log.w(TAG, "statusCallback: CONTEXT MISMATCH, "
					+ nContext + " nRendererEvent: " + nRendererEvent
					+ " strMetadata: " + strMetadata);
		}
	}

	private void setRendererBookmark2() {
		int nErr = 0;
		if (context.Value == 0) {
			Log.w(TAG, "setRendererBookmark() context is 0");
		} else {
			// Binds the context to the renderer named by bookmark; unmapped failures fall back to
			// 1002.
			nErr = tm_dmr_cp_j.tm_dmrcp_go_bookmark_jni(context.Value, bookmark);
			if (nErr != 0) {
				Log.e(TAG, "set renderer bookmark failed, error=" + nErr
						+ ", context=" + context.Value);
				if (!handleError(nErr)) {
					notifyError(1002);
				}
			} else {
				Log.d(TAG, "bookmark set on " + bookmark);
			}
		}
	}

	@Override
	public final PlayerState getState() {
		tm_int32_class_j nState = new tm_int32_class_j(0);
		tm_string_class_j nPosition = new tm_string_class_j("");
		tm_string_class_j nDuration = new tm_string_class_j("");
		// Each call queries the native renderer and overwrites the cached state without telling
		// the listener.
		int nErr = tm_dmr_cp_j
				.tm_dmrcp_get_state_jni(context.Value, nState, 0,
						nPosition, 0, nDuration);
		if (nErr == 0) {
			switch (nState.Value) {
				case 0:
				case 6:
					// Native states 0 and 6, logged as STOPPED and NO_MEDIA_PRESENT in
					// statusCallback, both map to IDLE.
					state = PlayerState.IDLE;
					break;

				case 1:
					state = PlayerState.PLAYING;
					break;

				case 2:
					state = PlayerState.PREPARING;
					break;

				case 3:
					state = PlayerState.PAUSED;
					break;

				default:
					Log.e(TAG, "getState(): Invalid state");
					state = PlayerState.ERROR;
					// nErr is 0 on this path, so handleError returns false and 1008 is sent.
					if (!handleError(nErr)) {
						notifyError(1008);
					}
					break;
			}
		} else {
			Log.e(TAG, "getState failed, error=" + nErr + ", context="
					+ context.Value);
			// A failed query sends 1001 directly, without going through handleError.
			notifyError(1001);
			state = PlayerState.ERROR;
		}
		Log.d(TAG, "Current state: " + state.name());
		return state;
	}

	@Override
	public final void clear() {
		clearQueue2();
	}

	private boolean clearQueue2() {
		boolean ok = false;
		int nErr = 0;
		// With no context this reports success, so openVideo still goes on to queue the item.
		if (context.Value == 0) {
			Log.w(TAG, "clearQueue() context is 0");
			ok = true;
		} else {
			nErr = tm_dmr_cp_j.tm_queue_clear_jni(context.Value);
			if (nErr == 0) {
				// Only a successful clear resets the cached state to IDLE.
				state = PlayerState.IDLE;
			} else {
				Log.e(TAG, "clear queue failed, error=" + nErr + ", context="
						+ context.Value);
				if (!handleError(nErr)) {
					notifyError(1008);
				}
			}
			ok = nErr == 0;
		}
		return ok;
	}

	private static long parseTimeMs(String duration) {
		long msec = 0L;
		if (duration != null) {
			String[] tokens = duration.split(":");
			try {
				// Expects hours, minutes and seconds separated by colons: "01:02:03" gives 3600000
				// + 120000 + 3000 = 3723000. A field that fails to parse, such as "03.500", ends
				// parsing with the earlier fields kept, giving 3720000; null gives 0.
				msec = Integer.parseInt(tokens[0]) * 60 * 60 * 1000L;
				msec += Integer.parseInt(tokens[1]) * 60 * 1000L;
				msec += Integer.parseInt(tokens[2]) * 1000L;
			} catch (NumberFormatException e) {
				// keep the part parsed so far
			}
		}
		return msec;
	}

	// Reads the renderer's DmrPropStatus property after a status change
	// and reports whether it signals an error
	private boolean checkErrorState(String strMetadata) {
		// Only status-change metadata triggers the property query; any other metadata, including
		// null, returns false.
		if ("DmrChangedStatus".equalsIgnoreCase(strMetadata)) {
			tm_string_class_j dmrVal = new tm_string_class_j("");
			tm_dmr_cp_j.tm_dmrcp_extract_metadata_jni(context.Value,
					"DmrPropStatus", 0, 0, dmrVal);
			String status = dmrVal.Value;
			Log.d(TAG, "checkErrorState: " + status);
			if (status != null) {
				if (status.equalsIgnoreCase("ERROR_OCCURRED")) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public final void setListener(RendererListener listener) {
		// Only one listener is kept, and clearListener ignores its argument, so any previous
		// listener is dropped first.
		clearListener((RendererListener) null);
		this.listenerRef = new WeakReference(listener);
	}

	@Override
	public final void clearListener(RendererListener listener) {
		if (listenerRef != null) {
			listenerRef.clear();
			listenerRef = null;
		}
	}

	private boolean handleError(int res) {
		Log.i(TAG, "handleError, error=" + res);
		boolean result = true;
		// Maps native errors to listener codes: 1, 2, 7 to 10 and 12 to 14 give 1008; 3, 4, 6 and
		// 11 give 1002; 5 gives 1009. Any other code, including 0, returns false without
		// notifying, so callers send their own fallback.
		switch (res) {
			case 1:
			case 2:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
				notifyError(1008);
				break;
			case 3:
			case 4:
			case 6:
			case 11:
				notifyError(1002);
				break;
			case 5:
				notifyError(1009);
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	private void notifyError(int error) {
		if (listenerRef != null) {
			RendererListener listener = (RendererListener) listenerRef.get();
			if (listener != null) {
				listener.onError(error);
			}
		}
	}

	private void notifyState(PlayerState state) {
		if (listenerRef != null) {
			RendererListener listener = (RendererListener) listenerRef.get();
			if (listener != null) {
				// State changes always carry 0 as the second argument.
				listener.onStateChanged(state, 0);
			}
		}
	}

	private void notifyAutoPlay(boolean force) {
		if (listenerRef != null) {
			RendererListener listener = (RendererListener) listenerRef.get();
			if (listener != null) {
				listener.onAutoPlay(force);
			}
		}
	}

	@Override
	public final void onSizeChanged(int width, int height) {
		if (listenerRef != null) {
			RendererListener listener = (RendererListener) listenerRef.get();
			if (listener != null) {
				listener.onVideoSizeChanged(width, height);
			}
		}
	}
}
