/*
 * Drives an Android MediaPlayer for the renderer base class, mapping its control calls (play,
 * pause, seek, stop, skip) onto player operations and reporting back through eventState,
 * eventStatus and the DmrPropStatus property. Playback is asynchronous: prepareUrl resets the
 * player, sets the data source and calls prepareAsync, then onPrepared either starts playback or
 * sets startPending so SurfaceCallback starts it once the surface exists. The flags paused,
 * loading, surfaceReady and startPending are shared by these callbacks. onRelease resets the
 * player on a background thread, which prepareUrl joins before reusing the player.
 */
package com.pv.dmr;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The video dmr player class.
 */
public class MediaRendererPlayer extends DmrRenderer implements 
       MediaPlayer.OnCompletionListener, 
       MediaPlayer.OnErrorListener,
       MediaPlayer.OnPreparedListener,
       MediaPlayer.OnSeekCompleteListener,
       MediaPlayer.OnVideoSizeChangedListener {
	
	/** The media player. */
	protected MediaPlayer mediaPlayer;  
	
	/** The surface view. */
    protected SurfaceView surfaceView;
    
    /** The surface holder. */
    protected SurfaceHolder surfaceHolder;

	/** The Constant TAG. */
	protected static final String TAG = MediaRendererPlayer.class.getSimpleName();
	
	/** The paused. */
	protected boolean paused = false;

	/** The loading. */
	protected boolean loading = false;
	
	/** The video height. */
	int videoHeight = 0;
	
	/** The video width. */
	int videoWidth = 0;
	
	/** The surface ready. */
	protected boolean surfaceReady = false;
	
	/** The prepared flag. */
	protected boolean prepared = false;
	
	/** Start playback once the surface is ready. */
	protected boolean startPending = false;
	
	/** The surface callback. */
	SurfaceHolder.Callback surfaceCallback;
	
	/** The weak UI video size changed listener. */
	protected WeakReference listenerRef;
	
	/** The video size changed listener. */
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
	
	/** The thread running the last release reset. */
	private volatile Thread resetThread;

    /**
     * Instantiates a new media renderer player.
     *
     * @param context the context
     * @param nickname the nickname
     * @param deviceUuid the device uuid
     * @param mime_types the mime types
     */
    private MediaRendererPlayer(Context context, String nickname, String deviceUuid, CharSequence mime_types) {
		super(nickname, deviceUuid);
		// A null context fails fast, before any field is set or the player is created.
		if (context == null) {
			Log.e(TAG, "Missing parent parameter !");
			throw new NullPointerException();
		}
		this.context = context;
		this.videoSizeListener = new VideoSizeListener(this);
		this.surfaceCallback = new SurfaceCallback(this);
		// A non-empty mime_types value is stored in currentUri exactly as given; otherwise a fixed
		// comma-separated list of http-get entries, audio types first and then video, is used.
		if (!TextUtils.isEmpty(mime_types)) {
			currentUri = mime_types.toString();
		} else {
			currentUri = 
				"http-get:*:audio/L16:*," +
				"http-get:*:audio/mp3:*," + 
				"http-get:*:audio/mp4:*," + 
				"http-get:*:audio/mpeg:*," + 
				"http-get:*:audio/x-aiff:*," + 
				"http-get:*:audio/x-flac:*," + 
				"http-get:*:audio/x-mpegurl:*," +
				"http-get:*:audio/x-ms-wma:*," + 
				"http-get:*:audio/x-quicktime:*," + 
				"http-get:*:audio/x-wav:*," + 
				"http-get:*:audio/wav:*," + 
				"http-get:*:applications/x-ogg:*," + 
				"http-get:*:application/ogg:*," +
				"http-get:*:video/avi:*," + 
				"http-get:*:video/dvd:*," + 
				"http-get:*:video/mpeg:*," +
				"http-get:*:video/mpeg2:*," + 
				"http-get:*:video/mpeg4:*," + 
				"http-get:*:video/mp4:*," + 
				"http-get:*:video/3gpp:*," + 
				"http-get:*:video/x-ms-asf:*," +
				"http-get:*:video/x-msvideo:*," + 
				"http-get:*:video/x-ms-wmv:*," + 
				"http-get:*:video/x-ms-wvx:*," +
				"http-get:*:video/x-motion-jpeg:*," + 
				"http-get:*:video/vnd.dlna.mpeg-tts:*," +
				"http-get:*:video/quicktime:*";
		}
		// A null nickname falls back to "Video-LDMR" as the model name.
		this.modelName = (nickname == null) ? "Video-LDMR" : nickname;
		// One MediaPlayer is created per renderer, and this object is registered as its prepared,
		// completion, seek, size and error listener, so every player callback lands in this class.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setScreenOnWhilePlaying(true);
	}
	
	/**
	 * Instantiates a new media renderer.
	 *
	 * @param context the context
	 * @param nickname the nickname
	 * @param mime_types the mime types
	 */
	public MediaRendererPlayer(Context context, String nickname, CharSequence mime_types) {
		// The nickname is passed as the device UUID as well.
		this(context, nickname, nickname, mime_types);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	 @Override
	 protected void finalize () throws Throwable {
    	// The native player is released if it still exists, and the field is nulled so later calls
    	// take the no-player path: getPlayState returns 6, and the control methods return 412.
    	super.finalize();
    	if (mediaPlayer != null) {
			mediaPlayer.release();
            mediaPlayer = null;
        }
    }	
	
	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#onAttach()
	 */
	@Override
	final protected void onAttach() {
		this.enable();
	}
	
	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#onStop()
	 */
	@Override
	final protected void onStop() {		
		this.disable();
	}

	/**
	 * Sets the surface holder used for video output, or detaches it when null.
	 *
	 * @param holder the surface holder
	 */
   public final void setSurface2(SurfaceHolder holder) {
	   
        String debugError = "setSurface() " + holder;
        
        // Passing null only unregisters the callback and forgets the holder; the player's display
        // is left as it was.
        if (holder == null) {
            if (surfaceHolder != null) {
                    surfaceHolder.removeCallback(surfaceCallback);              
                surfaceHolder = null;
            }
        } else {
            // Registering the callback lets surface creation and destruction drive surfaceReady
            // and startPending. setDisplay binds the player to this holder; onCompletion calls
            // this method again after its reset to rebind it.
            surfaceHolder = holder;
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mediaPlayer.setDisplay(surfaceHolder);
        }
        return;
    }

   /* (non-Javadoc)
	* @see com.pv.dmr.DmrRenderer#onRelease()
	*/
    @Override
	public final void onRelease() {
		// The reset runs off the calling thread. Its thread is kept in resetThread so that
		// prepareUrl can join it before the player is loaded again.
		if (mediaPlayer != null) {
    		paused = false;
    		resetThread = new Thread(new ResetTask(this));
    		resetThread.start();
		}
		// The flags are cleared whether or not a player exists, so no deferred start survives a
		// release.
		startPending = false;
		paused = false;
		prepared = false;
	}
    
    /* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getPlayState()
	 */
	@Override
	public int getPlayState() {
		// paused is checked before isPlaying, so a paused player reports 3. Stopped, preparing,
		// completed and reset players all fall through to 0.
		if (mediaPlayer == null) {
			return 6;
		} else if (paused) {
			return 3;
		} else if (mediaPlayer.isPlaying()) {
			return 1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Fill playback status.
	 *
	 * @param state the state
	 * @param position_ms the position_ms
	 * @param position_bytes the position_bytes
	 * @param duration_ms the duration_ms
	 * @param duration_bytes the duration_bytes
	 * @return the int
	 */
	private int fillPlaybackStatus(
			tm_int32_class_j state,
			tm_int64_class_j position_ms,
			tm_int64_class_j position_bytes,
			tm_int64_class_j duration_ms,
			tm_int64_class_j duration_bytes) {
			
			int retCode = 0;
			int mediaState;
			// Without a player, 412 is returned and no output is written.
			if (mediaPlayer == null) {
				retCode = 412;
			} else { 
				// For an empty current URL only the state is set, to 6; the time and byte outputs
				// keep whatever values the caller gave them.
				if ("".equals(currentItem.getUrl())) {
					state.Value = 6;
				} else {
					mediaState = getPlayState();
					state.Value = mediaState;
					// While loading is set, which is from prepareUrl until onPrepared and again
					// after a completion or error reset, the times are reported as 0 rather than
					// queried from a player that has no prepared media.
					if (loading) {
						position_ms.Value = 0;
						duration_ms.Value = 0;
					} else {
						position_ms.Value = mediaPlayer.getCurrentPosition();
						duration_ms.Value = mediaPlayer.getDuration();
					}
				    // Byte positions are never tracked, so both byte outputs are always 0 on this
				    // path.
				    position_bytes.Value = 0;
					duration_bytes.Value = 0;
				}
			}
			return retCode;
	}	
	
	/**
	 * Start or pause.
	 *
	 * @param doStart the do start
	 * @return the int
	 */
	private int startOrPause(boolean doStart) {
		int retCode = 0;
		if (mediaPlayer == null) {
			Log.e(TAG, "LDMR was not properly initialized!");
			retCode = 412;
		} else {
			// On start, paused is cleared and the events are sent only after start() succeeds. If
			// the player is not prepared, start() throws IllegalStateException, 412 is returned
			// and no event is sent.
			if (doStart) {
				try {
					mediaPlayer.start();
					paused = false;
					eventState(1);
					setProperty2("DmrPropStatus", "OK");
					eventStatus(getPlayState(), "OK");
				} catch (IllegalStateException e) {
					Log.e(TAG, "LDMR was not prepared!");
					retCode = 412;
				}
			} else { // pause
				try { 
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						paused = true;
						eventState(3);
						setProperty2("DmrPropStatus", "OK");
						eventStatus(getPlayState(), "OK");
					} else {
						// A pause that arrives while the player is not playing, for example while
						// it is still preparing, only sets paused. With the surface ready,
						// onPrepared then skips its automatic start until setPause(false) is
						// called.
						paused = true;
					} 
				} catch (IllegalStateException e) {
					Log.e(TAG, "LDMR was not prepared!"); 
					retCode = 412;
				}
			}
		}
		return retCode;
	}
	
	/**
	 * Prepare url.
	 *
	 * @return the int
	 */
	private int prepareUrl() {
		int retCode = 0;
		// The stored size is cleared first so that dimensions from the previous item do not carry
		// over to the new one.
		videoWidth = 0;
		videoHeight = 0;
		String url = getPlayUrl();
		// The URL is checked before the player, so an empty URL returns 412 even when a player
		// exists.
		if (TextUtils.isEmpty(url)) {
			Log.e(TAG, "Received play command without valid URL");
			retCode = 412;
		} else if (mediaPlayer == null) {
			Log.e(TAG, "LDMR was not properly initialized!");
			retCode = 412;
		} else {
			// Joining the pending reset stops a background reset from running after the
			// setDataSource below and wiping the new source. If the join is interrupted, the
			// interrupt flag is restored and loading continues.
			Thread pendingReset = resetThread;
			if (pendingReset != null) {
				try {
					pendingReset.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			try {
				String debugError = "Play URL:" + url;	
				// loading is set before the reset, so status queries return zero times until
				// onPrepared clears it.
				loading = true;
				mediaPlayer.reset();
				mediaPlayer.setDataSource(this.context, Uri.parse(url));
				// prepareAsync returns at once, so a result of 0 means only that preparation
				// began. Playback itself starts from onPrepared.
				mediaPlayer.prepareAsync();
			} catch (IOException e) {
				Log.getStackTraceString(e);
				// An IOException from setDataSource returns 2; an IllegalStateException returns
				// 412.
				retCode = 2;
			} catch (IllegalStateException e) {
				Log.e(TAG, "LDMR setDataSource failed!");
				retCode = 412;
			}
		}
		return retCode;
	}
	
	/**
	 * Seek.
	 *
	 * @param position_ms the position_ms
	 * @return the int
	 */
	@Override
	public final int seek(long position_ms) {
		int retCode = 0;
		if (mediaPlayer == null) {
			Log.e(TAG, "LDMR was not properly initialized!");
			retCode = 412;
		} else {
			try {
				// State 2 and the OK status are sent before seekTo, so listeners see them even
				// when seekTo then throws and 412 is returned. onSeekComplete reports the state
				// once the seek finishes.
				eventState(2);
				setProperty2("DmrPropStatus", "OK");
				eventStatus(getPlayState(), "OK");
				// The int cast keeps the low 32 bits, so a position above 2147483647 ms wraps
				// instead of clamping.
				mediaPlayer.seekTo((int)position_ms);
			} catch (IllegalStateException e) {
				Log.e(TAG, "LDMR was not prepared!");
				retCode = 412;
			}
		}
		return retCode;
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Clearing loading lets fillPlaybackStatus query the player's position and duration again.
		loading = false;
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		// The fixed size is applied only when both dimensions are non-zero, so media that reports
		// 0x0, such as audio only, leaves the surface size alone.
		if (videoWidth != 0 && videoHeight != 0) {
			if (surfaceView != null) {
				surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
			}
		}
		// With the surface ready, playback starts now unless a pause arrived during preparation.
		// Without the surface, startPending is set even if paused, and SurfaceCallback starts
		// playback when the surface appears.
		if (surfaceReady) {
			if (!paused) {
				startPlayback();
			}
		} else {
			startPending = true;
		}
	}

	/**
	 * Start playback.
	 */
	final void startPlayback() {
	    // startPending is cleared first, so surfaceCreated and surfaceChanged cannot both start
	    // the same item. The player must already be prepared, because onPrepared and
	    // SurfaceCallback are the only callers shown.
	    startPending = false;
	    mediaPlayer.start();
	    // The same state value is used for the playinfo, state and duration events.
	    int state = getPlayState();
	    eventPlayinfo(state, currentItem.getUrl(), currentItem.metadata);
	    eventState(state);
	    eventDuration(state, mediaPlayer.getDuration());
		setProperty2("DmrPropStatus", "OK");
		eventStatus(getPlayState(), "OK");
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// loading is set before the reset so that status queries stop asking the reset player for
		// times. The display is rebound afterwards through setSurface2.
		loading = true;
		mp.reset();
		if (surfaceHolder != null) {
			setSurface2(surfaceHolder);
		}
		eventState(getPlayState());
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnSeekCompleteListener#onSeekComplete(android.media.MediaPlayer)
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		eventState(getPlayState());
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "onError(): " + what + " extra: " + extra);
		boolean ret = false;
		// State 0 is always reported first, whatever the error.
		eventState(0);
		// what == -38, or MEDIA_ERROR_UNKNOWN with an extra of Integer.MIN_VALUE or
		// MEDIA_ERROR_IO, is treated as quiet and sets no ERROR_OCCURRED status. For example,
		// MEDIA_ERROR_SERVER_DIED leaves ret false and raises the error status.
		switch (what) {
		  case -38:
		    ret = true;
		    break;
		    
		  case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			switch (extra) {
			  case Integer.MIN_VALUE:
			    ret = true;
			    break;
			    
			  case MediaPlayer.MEDIA_ERROR_IO:
			    ret = true;
			    break;  
			}
			break;
		}
		if (!ret) {
			setProperty2("DmrPropStatus", "ERROR_OCCURRED");
			eventStatus(1, "ERROR_OCCURRED");	
		}
		
		// The player is always reset, and true is returned, so MediaPlayer does not go on to call
		// onCompletion for this error. A new play() is needed to load media again.
		paused = false;
		loading = true;
		mp.reset();
		
		return true;
	}
    
    /**
     * Gets the video width.
     *
     * @return the video width, or 0 without a player
     */
    public final int getVideoWidth() {
        return (mediaPlayer != null) ? mediaPlayer.getVideoWidth() : 0;
    }
    
    /**
     * Gets the video height.
     *
     * @return the video height, or 0 without a player
     */
    public final int getVideoHeight() {
        return (mediaPlayer != null) ? mediaPlayer.getVideoHeight() : 0; 
    }

    /* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer, int, int)
	 */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {	
    	// The size goes only to the UI listener, and only if it is still reachable; the videoWidth
    	// and videoHeight fields are not updated here. A cleared weak reference silently drops the
    	// event.
    	if (this.listenerRef != null) {
    		VideoSizeCallback uiListener = (VideoSizeCallback)this.listenerRef.get();
    		if (uiListener != null) {
    			uiListener.onSizeChanged(width, height);
    		}
    	}
    }

	/**
	 * Sets the video size listener, held through a weak reference.
	 *
	 * @param listener the listener
	 */
	public final void setListener(VideoSizeCallback listener) {
		// The old reference is cleared before it is replaced. A null listener produces a reference
		// whose get() returns null, which turns callbacks off.
		if (this.listenerRef  != null) {		
			this.listenerRef.clear();
		} 
		this.listenerRef = new WeakReference(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getContentLength()
	 */
	@Override
	public long getContentLength() {
		tm_int32_class_j state = new tm_int32_class_j(0);	
	    tm_int64_class_j duration_ms = new tm_int64_class_j(0);
		tm_int64_class_j position_ms = new tm_int64_class_j(0);
		tm_int64_class_j duration_bytes = new tm_int64_class_j(0);
		tm_int64_class_j position_bytes = new tm_int64_class_j(0);
		this.fillPlaybackStatus(state, position_ms, position_bytes, duration_ms, duration_bytes);
		// This is always 0, because fillPlaybackStatus writes 0 to duration_bytes or leaves its
		// initial 0.
		return duration_bytes.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getDeviceInfo()
	 */
	@Override
	public String getDeviceInfo() {
		tm_string_class_j mime_type = new tm_string_class_j("");
		this.fillDeviceInfo(mime_type);
		return mime_type.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getIcon(int, int)
	 */
	@Override
	public byte[] getIcon(int reqWidth, int reqHeight) {
		// No icons are offered: the count is 0 and every icon getter returns null or 0.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getIconCount()
	 */
	@Override
	public int getIconCount() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getIconHeight(int)
	 */
	@Override
	public int getIconHeight(int i) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getIconMimeType(int)
	 */
	@Override
	public String getIconMimeType(int i) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getIconUrl(int)
	 */
	@Override
	public String getIconUrl(int i) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getIconWidth(int)
	 */
	@Override
	public int getIconWidth(int i) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getMaxVolumeDb()
	 */
	@Override
	public int getMaxVolumeDb() {
		tm_int32_class_j min = new tm_int32_class_j(0);
		tm_int32_class_j max = new tm_int32_class_j(0);	
 	    // Each volume getter builds fresh holders, lets the fill method write them, and returns
 	    // one field.
 	    this.fillVolumeRange(min, max);
		return max.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getMinVolumeDb()
	 */
	@Override
	public int getMinVolumeDb() {		
		tm_int32_class_j min = new tm_int32_class_j(0);
		tm_int32_class_j max = new tm_int32_class_j(0);	
 	    this.fillVolumeRange(min, max);
		return min.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getVolumeDb()
	 */
	@Override
	public int getVolumeDb() {
		tm_int32_class_j volumeDb = new tm_int32_class_j(0);
		this.fillVolumeDb(volumeDb);
		return volumeDb.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getVolumePercent()
	 */
	@Override
	public int getVolumePercent() {
		tm_int32_class_j volumePercent = new tm_int32_class_j(0);
		this.fillVolumePercent(volumePercent);
		return volumePercent.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#setVolumeDb(int)
	 */
	@Override
	public int setVolumeDb(int volumeDb) {
		return setVolumeDb2(volumeDb);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#setVolumePercent(int)
	 */
	@Override
	public int setVolumePercent(int volumePercent) {
		return this.setVolume(volumePercent);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getMute()
	 */
	@Override
	public boolean getMute() {
		tm_boolean_class_j muted = new tm_boolean_class_j(false);
		this.fillMute(muted);
		return muted.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getNextPlayinfo()
	 */
	@Override
	public String[] getNextPlayinfo() {
		tm_string_class_j play_url = new tm_string_class_j(null);
		tm_string_class_j meta_data = new tm_string_class_j(null);
		this.fillNextPlayinfo(play_url, meta_data);
		
		// This returns a two-element array of URL then metadata; either entry stays null if the
		// fill does not set it.
		return new String[] {play_url.Value, meta_data.Value};
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getPlayinfo()
	 */
	@Override
	public String[] getPlayinfo() {
		tm_string_class_j play_url = new tm_string_class_j(null);
		tm_string_class_j meta_data = new tm_string_class_j(null);
		this.fillPlayinfo(play_url, meta_data);
		
		return new String[] {play_url.Value, meta_data.Value};
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getDurationMs()
	 */
	@Override
	public long getDurationMs() {
		tm_int32_class_j state = new tm_int32_class_j(0);
	    tm_int64_class_j duration_ms = new tm_int64_class_j(0);
		tm_int64_class_j position_ms = new tm_int64_class_j(0);
		tm_int64_class_j duration_bytes = new tm_int64_class_j(0);
		tm_int64_class_j position_bytes = new tm_int64_class_j(0);
		// Gives 0 without a player, while loading, or for an empty URL. Otherwise it gives the
		// player's duration, for example 215000 for a 3:35 track.
		this.fillPlaybackStatus(state, position_ms, position_bytes, duration_ms, duration_bytes);
		return duration_ms.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getPositionBytes()
	 */
	@Override
	public long getPositionBytes() {
		tm_int32_class_j state = new tm_int32_class_j(0);
	    tm_int64_class_j duration_ms = new tm_int64_class_j(0);
		tm_int64_class_j position_ms = new tm_int64_class_j(0);
		tm_int64_class_j duration_bytes = new tm_int64_class_j(0);
		tm_int64_class_j position_bytes = new tm_int64_class_j(0);
		this.fillPlaybackStatus(state, position_ms, position_bytes, duration_ms, duration_bytes);
		// This is always 0, for the same reason as getContentLength.
		return position_bytes.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getPositionMs()
	 */
	@Override
	public long getPositionMs() {
		tm_int32_class_j state = new tm_int32_class_j(0);
	    tm_int64_class_j duration_ms = new tm_int64_class_j(0);
		tm_int64_class_j position_ms = new tm_int64_class_j(0);
		tm_int64_class_j duration_bytes = new tm_int64_class_j(0);
		tm_int64_class_j position_bytes = new tm_int64_class_j(0);
		this.fillPlaybackStatus(state, position_ms, position_bytes, duration_ms, duration_bytes);
		// While playing 12.5 s into an item this gives 12500; while loading it gives 0.
		return position_ms.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getProperty(java.lang.String, int)
	 */
	@Override
	public String getProperty(String name, int size) {
		return this.getProperty2(name);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#getProtocolInfo()
	 */
	@Override
	public String getProtocolInfo() {
		tm_string_class_j mime_types = new tm_string_class_j(null);
		fillCurrentUri(mime_types); 
		return mime_types.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#ioctl(java.lang.String)
	 */
	@Override
	public String ioctl(String arg) {
		tm_string_class_j stringValue = new tm_string_class_j(null);
		// arg is ignored and null is always returned.
		return stringValue.Value;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#play()
	 */
	@Override
	public int play() {
		// Play only starts asynchronous preparation; the actual start happens in onPrepared.
		return this.prepareUrl();
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#seekBytes(long)
	 */
	@Override
	public int seekBytes(long position_bytes) {
		// Always returns 2 without touching the player.
		return 2;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#seekTime(long)
	 */
	@Override
	public int seekTime(long position_ms) {
		return this.seek(position_ms);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#setMute(boolean)
	 */
	@Override
	public int setMute(boolean isMute) {
		return this.setMute2(isMute);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#setNextPlayinfo(java.lang.String, java.lang.String)
	 */
	@Override
	public int setNextPlayinfo(String play_url, String meta_data) {
		return this.setNextMedia(play_url, meta_data);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#setPause(boolean)
	 */
	@Override
	public int setPause(boolean isPause) {
		// The flag is inverted: isPause true calls startOrPause(false), which pauses.
		return this.startOrPause(!isPause);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#setPlayinfo(java.lang.String, java.lang.String)
	 */
	@Override
	public int setPlayinfo(String play_url, String meta_data) {
		return this.setCurrentMedia(play_url, meta_data);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#setProperty(java.lang.String, int, java.lang.String)
	 */
	@Override
	public int setProperty(String name, int size, String value) {
		return this.setProperty2(name, value);
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#shutdown()
	 */
	@Override
	public int shutdown() {
		this.close();
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#skipToNext()
	 */
	@Override
	public int skipToNext() {
		int retCode = 0;
		// The current item is replaced before anything else, so a following play() loads the next
		// item even when nothing was playing.
		currentItem = nextItem;
		setProperty2("DmrPropStatus", "OK");
		eventStatus(getPlayState(), "OK");
		// Only a playing player is stopped and loaded again, with states 0 then 2 sent and
		// prepareUrl's code returned. Otherwise only state 2 is sent and nothing is loaded.
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
			this.mediaPlayer.stop();
			paused = false;
			eventState(0);
			eventState(2);
			retCode = prepareUrl();
		} else {
			eventState(2);
		}		
		return retCode;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#skipToPrev()
	 */
	@Override
	public int skipToPrev() {
		// Always returns 2 without changing the item.
		return 2;
	}

	/* (non-Javadoc)
	 * @see com.pv.dmr.DmrRenderer#stop()
	 */
	@Override
	public int stop() {
		int retCode = 0;
		if (mediaPlayer == null) {
			Log.e(TAG, "LDMR was not properly initialized!");
			retCode = 412;
		} else {
			// Stop acts only when the player is playing or flagged paused; in any other case 0 is
			// returned with no event. Since paused is cleared before the events, getPlayState then
			// reports 0.
			if (mediaPlayer.isPlaying() || paused) {
				mediaPlayer.stop();
				paused = false;
				eventState(getPlayState());
				setProperty2("DmrPropStatus", "OK");
				eventStatus(getPlayState(), "OK");
            }
		}
		return retCode;
	}
}
