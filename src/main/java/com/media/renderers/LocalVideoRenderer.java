/*
 * Wraps a native-backed PVPCSPlayer as a Renderer and reports its progress as PlayerState changes.
 * openVideo stores the URI, the auto-start flag and the seek position, and prepareContent then
 * resets the player, attaches the surface and starts an asynchronous prepare. The player calls
 * back into this object: onPrepared applies the pending seek and start, and onBufferingUpdate,
 * onCompletion and onError move the state on. Every state change goes through setState, which
 * notifies the listener and keeps the screen on only while PLAYING. A surface must be set before
 * openVideo, because prepareContent refuses to start without one.
 */
package com.media.renderers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pv.pvpcsplayer.PVPCSPlayer;
import com.pv.pvpcsplayer.PVPCSPlayerFactory;
import com.pv.pvpcsplayer.PlayerInterface;

/**
 * This instance is every listener the player needs, so createPlayer registers it on each newly
 * created player.
 */
public class LocalVideoRenderer implements PlayerInterface.OnBufferingUpdateListener, 
		PlayerInterface.OnCompletionListener, 
		PlayerInterface.OnErrorListener, 
		PlayerInterface.OnPreparedListener,
		PlayerInterface.OnVideoSizeChangedListener,
		Renderer{

  private static final String   TAG = LocalVideoRenderer.class.getSimpleName();

  private final Context		  context;
  /**
   * Null until the factory returns a player, set back to null by onError, and created again by
   * prepareContent on the next open.
   */
  private PVPCSPlayer            player            = null;
  /**
   * Changed only through setState, so each transition reaches the listener.
   */
  private     PlayerState      state    = PlayerState.IDLE;
  protected int     videoWidth;
  protected int     videoHeight;

  /**
   * Set from autoPlay by openVideo and set true by play() when not yet prepared. It is cleared by
   * play() after starting, by pause() and by resetPlayback().
   */
  protected boolean startWhenPrepared = false; //flag to indicate if we are waiting for player to be prepared to start playback
  /**
   * Holds milliseconds, since seekTo stores its msec argument here. Zero means no pending seek, so
   * a pending seek to position 0 is not replayed. pause() stores the current position here and
   * stop() clears it.
   */
  protected int     seekWhenPrepared = 0; //position to seek to once the player is prepared
  private boolean prepared; //a flag to check if the player is in prepared state.
  private boolean hasVideoSize; //a flag to check if video width and height is known
  private     Uri             uri; //Uri for the current video playback
  private SurfaceHolder				surfaceHolder;
  private     RendererListener listener;

  /**
   * A single instance, so removeCallback in setSurface and resetPlayback removes the same object
   * that was added.
   */
  SurfaceHolder.Callback 	surfaceCallback = new SurfaceLogCallback(this);
  
  /* API public methods */
  
  public      LocalVideoRenderer(final Context context) {
    super();
    
    this.context = context;
    
    // The player is created immediately; isPlayerCreated lets callers find out whether the factory
    // returned null.
    createPlayer();
  }
  
  public final boolean isPlayerCreated(){
	  return player != null;
  }

  @Override
  public final String getName() {
    return "localRenderer";
  }
  
  @Override
  public final PlayerState getState() {
    return state;
  }

  @Override
  public final void      setListener(final RendererListener listener) {
    this.listener = listener;
  }

  @Override
  public final void      clearListener(final RendererListener listener) {
    // The listener is cleared only when the given one is the current one (compared by identity),
    // so an old owner cannot detach a newer listener.
    if (this.listener == listener) this.listener = null;
  }

  /**
   * Reset player - it will end playback of anything
   */
  @Override
  public final void      reset() {
    // UnsatisfiedLinkError is caught because the player calls into native code. The failure is
    // only logged, and reset never changes the state field.
    if (player != null) {
    	try{
    		player.reset();
    	}catch (UnsatisfiedLinkError e) {
    	  Log.w(LocalVideoRenderer.TAG, "Reset failed: " + e.getLocalizedMessage());
    	}
    }
  }
  
  @Override
  public final void clear() {
    reset();
  }

  @Override
  public final void release(){
	  // Clears the pending URI, seek and start flags and detaches the surface callback before
	  // resetting; the player object itself is kept for reuse.
	  resetPlayback();
  } 

  /* Private methods */
  
  private void createPlayer() {
    /* Create the player and set listeners */
    prepared = false;
    // The factory may return null, and listeners are attached only when it does not. prepared is
    // cleared first, so play and getDuration treat a new player as unprepared.
    player = (PVPCSPlayer) PVPCSPlayerFactory.CreatePlayer();
    
    if (player != null) {
	      player.setOnPreparedListener(this);
	      player.setOnCompletionListener(this);
	      player.setOnErrorListener(this);
	      player.setOnBufferingUpdateListener(this);
	      player.setOnVideoSizeChangedListener(this);
	} 
  }

  /**
   * Reset any stored data for the playback
   */
  private     void resetPlayback() {
    prepared = false;
    uri = null;
    startWhenPrepared = false;
    seekWhenPrepared = 0;
    hasVideoSize = false;
    
    if (surfaceHolder != null) {
      surfaceHolder.removeCallback(surfaceCallback);
    }
    reset();
  }

  /**
   * Set the surface used for video output; null detaches the current one.
   */
  @Override
  public final void      setSurface(final SurfaceHolder sh) {
    // A null holder detaches only when one is attached. Passing the holder that is already set
    // does nothing, so the callback is never added twice.
    if (sh == null){
    	if(surfaceHolder != null){
    		surfaceHolder.removeCallback(surfaceCallback);
    		surfaceHolder = null;
    	}
    } else {
    	final String dbgLine = "setDisplay, surfaceholder=" + sh.toString();
	    if (this.surfaceHolder == null || this.surfaceHolder != sh){
	    	if (this.surfaceHolder != null)
	    		this.surfaceHolder.removeCallback(surfaceCallback);
	    	this.surfaceHolder = sh;
	    	// The screen is kept on from the moment of attaching; setState later turns this off on
	    	// any state other than PLAYING.
	    	this.surfaceHolder.setKeepScreenOn(true);
	    	this.surfaceHolder.addCallback(surfaceCallback);
	    }
    }
  }
  
  /**
   * Returns true once an asynchronous prepare was started. It also returns true after an
   * UnsatisfiedLinkError, which leaves the state at ERROR. It returns false when the URI or
   * surface is missing, or when the data source is rejected. The video size is cleared first, so
   * the previous clip's dimensions are not reported.
   */
  private boolean prepareContent() {
	    
      videoWidth = 0;
      videoHeight = 0;
      prepared = false;
      hasVideoSize = false;
	  boolean res = false;
	  if (uri != null && surfaceHolder != null) {
		  // Stop any running music
		  Intent iPause = new Intent("com.android.music.musicservicecommand");
		  iPause.putExtra("command", "pause");
		  context.sendBroadcast(iPause);
			  
		  prepared = false;
		  try {
			  	// onError drops the player, so the next open creates a new one here.
			  	if (player == null) {
			  		createPlayer();
			  	}
			  	
			  	if (player != null){
			  	
			  		// Resetting before setDisplay and setDataSource returns a player that held
			  		// earlier content to its initial state.
			  		player.reset();
			  		player.setDisplay(surfaceHolder);
		  			Bundle option = new Bundle();
		  			option.putString("PlayerSettingKey.URI_String", uri.toString());
		  			player.setDataSource(option);
			  	    player.prepareAsync();
			  		// PREPARING is set after prepareAsync; onPrepared later moves the state to
			  		// PREPARED.
			  		setState(PlayerState.PREPARING);
			  	}
			  	
		  } catch (IllegalArgumentException e){
			  Log.w(LocalVideoRenderer.TAG, "Unable to open content: " + uri + " " + e.getLocalizedMessage());
			  // A rejected source returns false and leaves the state untouched.
			  return false;
		  } catch (UnsatisfiedLinkError e){
			  Log.w(LocalVideoRenderer.TAG, "Unable to open content: " + uri + " " + e.getLocalizedMessage());
			  setState(PlayerState.ERROR);				  
		  }
		  res = true;
	  } else {
		  Log.e(TAG, "No URI or surface " + uri + " " + surfaceHolder);
	  }
	  return res;
  }


  @Override
  public final boolean openVideo(final String uri, final boolean autoPlay,
		  				final String mimeType, final int seekPos) {
	  final String dbgLine = "openVideo: " + uri + " autoplay: " + autoPlay + " mime: " + mimeType + " seekPos: " + seekPos;
	  startWhenPrepared = autoPlay;
	  boolean res = false;
	  this.uri = Uri.parse(uri);
	  if (this.uri != null){
		  Log.i(TAG, "setUri: Uri to play: " + this.uri.toString());
		  // The seek position is stored before preparing so that onPrepared can apply it. For
		  // example, openVideo(uri, true, mime, 30000) prepares, seeks to 30000 ms when prepared,
		  // then starts.
		  this.seekWhenPrepared = seekPos;
		  this.videoWidth = 0;
		  this.videoHeight = 0;
		  res = prepareContent();
	  }
	  return res;
  }
  
  /* PLayerInterface Callbacks */
  
  @Override
  public void onCompletion(final PlayerInterface mp) {
    // Only the state changes here. prepared stays true, so a later play() calls start on the same
    // player instead of preparing again.
    setState(PlayerState.COMPLETED);
  }

  @Override
  public void onPrepared(final PlayerInterface mp, final boolean nativePlayer) { //
	final String dbgMsg = "onPrepared, mStartWhenPrepared = " + startWhenPrepared + " mSeekWhenPrepared  = " + seekWhenPrepared;
	// prepared is set before setState, so a listener that reacts to PREPARED already gets a
	// non-zero getDuration.
	prepared = true; 
    setState(PlayerState.PREPARED);
    
    if (seekWhenPrepared != 0) { //jump back to where we were last if necessary.
	   final String dbgLine = "onPrepared seekto = " + seekWhenPrepared;
	   player.seekto(seekWhenPrepared);
    }
    
    // PLAYING is set before start, so the surface is kept on from the first frame. Without the
    // start flag, playback waits for play().
    if (prepared && startWhenPrepared) {
 	   final String dbgLine = "startVideoPlayback [" + videoWidth + "," + videoHeight + "], surfaceHolder=" + surfaceHolder.toString();
 	   setState(PlayerState.PLAYING);
  	   player.start();
     }
  }
  
  /* PlayerInterface.OnErrorListener */
  @Override
  public boolean onError(final PlayerInterface mp, final int what, final int extra) {
    // True is returned for every code, but only code 1, logged as a playback error, tears playback
    // down.
    Log.e(TAG, "PVPCSPlayer error: " + what +" " + extra);
    // Process error code.
    if (what == 1) {
      Log.e(TAG, "ERROR: playback error");
      // After the reset, the player is dropped so that prepareContent creates a fresh one on the
      // next open.
      resetPlayback();
      player.reset();
      player = null;
      // The listener receives the fixed code 1004, not the player's what or extra values.
      if (listener != null) listener.onError(1004);
    }    
    return true;
  }
  
  @Override
  public void onBufferingUpdate(final PlayerInterface mp,final int percent) {
    // Each update reaches the listener twice: as a seek request carrying the percent, and as a
    // BUFFERING state with that percent. This happens whatever the internal state is.
    if (listener != null) {
    	listener.onSeekRequested(percent);
    	listener.onStateChanged(PlayerState.BUFFERING, percent);
    }
    
    // The internal state only moves while PREPARING or PREPARED: 100 gives PLAYING, 1 to 99 gives
    // BUFFERING, and 0 leaves it alone. For example, 40 while PREPARED gives BUFFERING, and a
    // later 100 then changes nothing, because the state is no longer PREPARING or PREPARED.
    if (state == PlayerState.PREPARING || state == PlayerState.PREPARED){
	    if (percent == 100) {
	      setState(PlayerState.PLAYING);
	      
	    } else if (percent > 0) {
	      setState(PlayerState.BUFFERING);
	    } 
    }
  }
  
  /* PLayerInterface.OnVideoSizeChangedListener */
  @Override
  public void onVideoSizeChanged(final PlayerInterface mp, final int width,final int height, final int sarWidth, final int sarHeight) {
      // A zero width or height is ignored, so the previously reported size stands.
      if (width != 0 && height != 0) {
    	  hasVideoSize = true;
        videoWidth = width;
        videoHeight = height;
      	if (listener != null) listener.onVideoSizeChanged(width, height);
      } else {
    	Log.e(TAG, "onVideoSizeChanged: invalid video width(" + width +") or height(" + height + ")");
      }
  }
  
  private void setState(final PlayerState state) {
    final String dbgLine = "setState(): " + state;
    
    // ERROR is always reported again, other states only when they change
    if (!this.state.equals(state) || state.compareTo(PlayerState.ERROR)==0) {
      if ((surfaceHolder != null) && state.equals(PlayerState.PLAYING)){       
  		surfaceHolder.setKeepScreenOn(true);
  	  }else if (surfaceHolder != null){
  		surfaceHolder.setKeepScreenOn(false);
  	  }
  	  this.state = state;
    
      // State changes reach the listener with a percent of 0; only onBufferingUpdate passes a real
      // percent.
      if (listener != null) listener.onStateChanged(state, 0);
      
    }
  }

  @Override
  public final int getCurrentPosition() {
    return player != null ? player.getCurrentPosition() : 0;
  }

  @Override
  public final int getDuration() {
	// Duration needs a prepared player in a non-IDLE state, so after stop() this returns 0 even
	// though the player still holds the content.
	return player != null && state != PlayerState.IDLE && prepared ? player.getDuration() : 0;
  }

  @Override
  public final void play() {
    // When prepared, playback starts directly. Otherwise a new prepare starts from the stored URI,
    // and the flag makes onPrepared start playback.
    if (this.player != null && prepared) {
    	setState(PlayerState.PLAYING);
    	player.start();
    	startWhenPrepared = false;
    } else { 
    	prepareContent();
    	startWhenPrepared = true;
    }
  }

  @Override
  public final void resume() {
	play();
  }

  @Override
  public final void pause() {
    if (this.player == null)
    	return;
    
    // While preparing or buffering, pause only cancels the pending auto-start and leaves the
    // player untouched.
    if((this.state == PlayerState.PREPARING) || this.state == PlayerState.BUFFERING){
    	startWhenPrepared = false;
    }else{
	    if (this.player.isPlaying()) {
	    	this.player.pause(); 
	    	// The position is saved as the pending seek, so if the content is prepared again it
	    	// resumes there. For example, pausing at 12500 ms means a re-prepare seeks to 12500.
	    	this.seekWhenPrepared = this.player.getCurrentPosition();
	    	this.startWhenPrepared = false;
	    	setState(PlayerState.PAUSED);
	    } else{
	    	// pause is still attempted when not playing; an IllegalStateException from the player
	    	// moves the state to ERROR.
	    	try {
	        	this.player.pause();
	        	setState(PlayerState.PAUSED);
	      } catch (IllegalStateException e) {
	        Log.e(TAG,"pause(): " + e.getMessage()); 
	        setState(PlayerState.ERROR);
	      }
	    }
    }
  }

  @Override
  public final void setVolume(final int step)
  {
  }

  @Override
  public final int getVolume()
  {
  	// Reads the system music stream volume, not a volume held by the player.
  	AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    return currentVolume;
  }

	public static boolean isPlaylistMime(final String mimeType)
	{
		// Matches three HLS playlist types exactly and case-sensitively. For example,
		// "application/vnd.apple.mpegurl" gives true and "video/mp4" gives false. RoutingRenderer
		// uses this to route playlists.
		return (
				mimeType.compareTo("audio/x-mpegurl") == 0 ||
				mimeType.compareTo("application/x-mpegurl") == 0
				// PC mime for hls
				|| mimeType.compareTo("application/vnd.apple.mpegurl") == 0
		);
	}

	/**
	 * Stops playback.
	 */
	@Override
	public final void stop()
	{
		final String dbgLine = "stop " + player;
		if (player != null)
		{
			// Pauses rather than stopping and clears the pending seek. prepared is unchanged, so
			// play() resumes the same player without preparing.
			player.pause();
			seekWhenPrepared = 0;
			setState(PlayerState.IDLE);
		}
	}

	@Override
	public final void seekTo(int msec)
	{
		final String dbgLine = "seekTo(" + msec + ")";
		// Seeks directly only after preparing has ended. During PREPARING the position is stored
		// for onPrepared, and in IDLE it is dropped. Each of the three exception types is logged
		// and swallowed.
		if (player != null
				&& state != PlayerState.IDLE
				&& state != PlayerState.PREPARING
			)
		{
			
			try {
				player.seekto(msec);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "seek failed: " + e);
			} catch (IllegalStateException e) {
				Log.w(TAG, "seek failed: " + e);
			} catch (UnsupportedOperationException e) {	
				Log.w(TAG, "seek failed: " + e);
			}
			
		}else{
			// Remember this point to seek to if state is pending
			if (state == PlayerState.PREPARING){
				seekWhenPrepared = msec;
			}
		}
	}

	@Override
	public final int getVideoHeight()
	{
		// Dimensions come from the player, not from the fields that onVideoSizeChanged fills.
		return this.player != null ? player.getVideoHeight() : 0;
	}

	@Override
	public final int getVideoWidth()
	{
		return this.player != null ? player.getVideoWidth() : 0;
	}

}
