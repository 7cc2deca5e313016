/*
 * Wraps an Android MediaPlayer as a renderer that plays a URI onto a SurfaceHolder and turns
 * player callbacks into PlayerState changes and listener calls. The public openVideo stores the
 * URI, autoplay flag and start position, then the private openVideo resets the player and sets its
 * display and source. It then either calls prepareAsync at once or, if the surface has not yet
 * reported a size, leaves preparation to the surface callback. onPrepared applies the stored seek
 * and starts playback when startWhenPrepared is set, and play, pause, seekTo and stop read and
 * change the same flags. Player errors become listener error codes, and a dying player is released
 * on a ReleaseThread.
 */
package com.media.renderers;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayerRenderer implements android.media.MediaPlayer.OnBufferingUpdateListener, android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnPreparedListener, android.media.MediaPlayer.OnVideoSizeChangedListener, Renderer
{
    /**
     * Package-visible so ReleaseThread can null it; it is null after a release until openVideo or
     * the constructor creates a new player.
     */
    MediaPlayer mediaPlayer;
    private final Context context;
    private SurfaceHolder surfaceHolder;
    private PlayerState state;
    private Uri uri;

    static {
        // TAG is declared final without an initializer at the bottom of the class, so it is
        // assigned here once, as the class's simple name.
        TAG = MediaPlayerRenderer.class.getSimpleName();
    }

    /**
     * The player is created right away, so mediaPlayer is non-null from construction until a
     * release or a player death.
     */
    public MediaPlayerRenderer(final Context context) {
        super();
        this.mediaPlayer = null;
        this.state = PlayerState.IDLE;
        this.seekPosition = 0;
        this.startWhenPrepared = false;
        this.waitingForSurface = false;
        this.surfaceReady = false;
        // Prepares the player once the surface first reports a size. This is the deferred half of
        // openVideo when the surface was not ready. An IOException from prepare sets ERROR; other
        // prepare failures, including a null player, are swallowed.
        this.callback = new SurfaceHolder.Callback() {
            public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
                // surfaceReady makes only the first surfaceChanged after setSurface prepare the
                // player; later size changes on the same holder do nothing.
                if (MediaPlayerRenderer.this.surfaceReady) {}
                else {
                    MediaPlayerRenderer.this.surfaceReady = true;
                    try {
                        // PREPARING is set before prepare so that onPrepared's state check accepts
                        // the result.
                        MediaPlayerRenderer.this.setState(PlayerState.PREPARING);
                        MediaPlayerRenderer.this.mediaPlayer.prepare();
                    }
                    catch (IllegalStateException e) {
                        // prepare failures are ignored here
                    }
                    catch (IOException e) {
                        // a source that cannot be prepared is reported as ERROR
                        MediaPlayerRenderer.this.setState(PlayerState.ERROR);
                    }
                    catch (NullPointerException e) {
                        // prepare failures are ignored here
                    }
                }
            }

            public void surfaceCreated(final SurfaceHolder holder) {
                // nothing to do
            }

            public void surfaceDestroyed(final SurfaceHolder surfaceholder) {
                // nothing to do
            }
        };
        this.handler = new Handler() {
            // message 200 retries opening the video after an IllegalStateException
            public final void handleMessage(final Message msg) {
                // The retry passes false, so a second IllegalStateException schedules nothing more
                // and the listener gets 1007 instead.
                if (msg.what == 200 && !MediaPlayerRenderer.this.openVideo(false) && MediaPlayerRenderer.this.listener != null) {
                    MediaPlayerRenderer.this.listener.onError(1007);
                }
            }
        };
        this.listener = null;
        this.context = context;
        this.createMediaPlayer();
    }

    @Override
    public String getName() {
        return "localRenderer";
    }

    @Override
    public PlayerState getState() {
        return this.state;
    }

    @Override
    public void setListener(final RendererListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearListener(final RendererListener listener) {
        // Only the listener currently set can be cleared, so an older caller cannot remove a newer
        // listener.
        if (this.listener != null && this.listener.equals(listener)) {
            this.listener = null;
        }
    }

    @Override
    public void reset() {
        // Returns the player to its idle state without touching the state field or the prepared,
        // seek and autoplay flags.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
        }
    }

    @Override
    public void clear() {
        this.reset();
    }

    @Override
    public void release() {
        // URI, seek and autoplay state are cleared right away, but the player is reset and
        // released on a separate thread, which then nulls mediaPlayer.
        this.releasePlayer();
    }

    /**
     * A new player has no source yet, so prepared is cleared; this object receives all five player
     * callbacks.
     */
    private void createMediaPlayer() {
        this.prepared = false;
        this.mediaPlayer = new MediaPlayer();
        // Stream type 3 is also the stream that getVolume reads.
        this.mediaPlayer.setAudioStreamType(3);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    private void releasePlayer() {
        this.prepared = false;
        this.uri = null;
        this.startWhenPrepared = false;
        this.seekPosition = 0;
        if (this.surfaceHolder != null) {
            // With the callback removed, a later surfaceChanged cannot try to prepare the player
            // being released.
            this.surfaceHolder.removeCallback(this.callback);
        }
        if (this.mediaPlayer != null) {
            new ReleaseThread(this).start();
        }
    }

    @Override
    public void setSurface(final SurfaceHolder holder) {
        // A null holder detaches the callback; a different holder moves the callback over and
        // clears surfaceReady so that its first surfaceChanged prepares the player; passing the
        // same holder again changes nothing.
        if (holder == null) {
            if (this.surfaceHolder != null) {
                this.surfaceHolder.removeCallback(this.callback);
                this.surfaceHolder = null;
            }
        }
        else {
            if (this.surfaceHolder == null || !this.surfaceHolder.equals(holder)) {
                if (this.surfaceHolder != null) {
                    this.surfaceHolder.removeCallback(this.callback);
                }
                this.surfaceReady = false;
                (this.surfaceHolder = holder).addCallback(this.callback);
            }
        }
    }

    /**
     * Returns false when the URI or surface is missing or the source is rejected; on
     * IllegalStateException it returns true only if reset is true and a retry was queued.
     */
    private boolean openVideo(final boolean reset) {
        this.mVideoWidth = 0;
        this.mVideoHeight = 0;
        this.prepared = false;
        // Both a URI and a surface are needed because the player's display is set to the holder
        // below.
        if (this.uri == null || this.surfaceHolder == null) {
            Log.e(MediaPlayerRenderer.TAG, "No URI or surface " + this.uri + " " + this.surfaceHolder);
            return false;
        }
        // ask the music player to pause
        final Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        this.context.sendBroadcast(intent);
        this.prepared = false;
        try {
            if (this.mediaPlayer == null) {
                this.createMediaPlayer();
            }
            // Setting IDLE before reset notifies the listener only if the state was something
            // else.
            this.setState(PlayerState.IDLE);
            if (this.mediaPlayer != null) {
                this.mediaPlayer.reset();
                this.mediaPlayer.setDisplay(this.surfaceHolder);
                // A URI whose text starts with "http", https included, goes through the Context
                // overload; anything else, such as a plain file path, is passed as a string.
                if (this.uri.toString().startsWith("http")) {
                    this.mediaPlayer.setDataSource(this.context, this.uri);
                }
                else {
                    this.mediaPlayer.setDataSource(this.uri.toString());
                }
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // If the surface has already reported a size, preparation starts now; otherwise
                // waitingForSurface is set and the surface callback calls prepare later.
                if (this.surfaceReady) {
                    this.waitingForSurface = false;
                    this.setState(PlayerState.PREPARING);
                    this.mediaPlayer.prepareAsync();
                }
                else {
                    this.waitingForSurface = true;
                }
            }
        }
        catch (IOException e) {
            Log.e(MediaPlayerRenderer.TAG, "openVideo failed: IOException: " + e.getLocalizedMessage());
            return false;
        }
        catch (IllegalArgumentException e) {
            Log.e(MediaPlayerRenderer.TAG, "openVideo failed: IllegalArgumentException: " + e.getLocalizedMessage());
            return false;
        }
        catch (IllegalStateException e) {
            Log.e(MediaPlayerRenderer.TAG, "openVideo failed: IllegalStateException: state=" + this.state.toString() + ", msg=" + e.getLocalizedMessage());
            // Example: the first failure with reset true queues message 200 for 1000 ms later, and
            // that retry calls openVideo(false), which cannot queue another.
            return reset && this.handler.sendEmptyMessageDelayed(200, 1000L);
        }
        catch (NullPointerException e) {
            Log.e(MediaPlayerRenderer.TAG, "openVideo failed: NullPointerException");
        }
        return true;
    }

    /**
     * playPositionMs is stored unchanged as seekPosition and later passed to MediaPlayer.seekTo
     * in onPrepared.
     */
    @Override
    public boolean openVideo(final String uriString, final boolean autoPlay, final String drmtoken, final int playPositionMs) {
        // The autoplay flag is stored before anything can fail, so it stays set even when the open
        // returns false.
        this.startWhenPrepared = autoPlay;
        this.uri = Uri.parse(uriString);
        if (this.uri == null) {
            return false;
        }
        Log.i(MediaPlayerRenderer.TAG, "setUri: Uri to play: " + this.uri.toString());
        this.seekPosition = playPositionMs;
        this.mVideoWidth = 0;
        this.mVideoHeight =0;
        return this.openVideo(true);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // prepared stays true, so a later play calls start on the same player rather than
        // reopening.
        this.setState(PlayerState.COMPLETED);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        this.prepared = true;
        // A prepare that finishes after stop or pause marks the player prepared but neither
        // changes the state nor starts playback.
        if (this.state == PlayerState.PREPARING || this.state == PlayerState.BUFFERING || this.state == PlayerState.PLAYING) {
            this.setState(PlayerState.PREPARED);
            // A seekPosition of 0 means there is no pending seek.
            if (this.seekPosition != 0) {
                this.mediaPlayer.seekTo(this.seekPosition);
            }
            if (this.prepared && this.startWhenPrepared) {
                this.setState(PlayerState.PLAYING);
                this.mediaPlayer.start();
            }
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Each branch logs a reason and may pass a code to the listener; every path returns true,
        // so MediaPlayer treats the error as handled and does not also call onCompletion.
        Log.e(MediaPlayerRenderer.TAG, "MediaPlayer error: " + what + " " + extra);
        if (what == 200) {
            Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: Content Invalid For Progressive" +
                    " Playback");
            if (this.listener != null) {
                this.listener.onError(1005);
            }
        }
        else if (what == 100) {
            Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_SERVER_DIED");
            // mediaPlayer is nulled at once so that the next openVideo creates a new player.
            this.releasePlayer();
            this.mediaPlayer = null;
            if (this.listener != null) {
                this.listener.onError(1010);
            }
        }
        else if (what == 1) {
            if (extra == -1) {
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: HTTP 404?");
                if (this.listener != null) {
                    this.listener.onError(1007);
                }
            }
            else if (extra == -1004) {
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: HQ not supported in this phone");
                if (this.listener != null) {
                    this.listener.onError(1006);
                }
            }
            else if (extra == -10) {
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: Video not supported in this phone");
                if (this.listener != null) {
                    this.listener.onError(1006);
                }
            }
            else if (extra == -11) {
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: Timeout");
                if (this.listener != null) {
                    this.listener.onError(1003);
                }
            }
            else if (extra == -1002) {
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: Mediaplayer died");
                this.releasePlayer();
                this.mediaPlayer = null;
                if (this.listener != null) {
                    this.listener.onError(1004);
                }
            }
            else if (extra == -114) {
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: Unknown redirect bug");
                Log.i(MediaPlayerRenderer.TAG, this.uri.toString());
                if (this.listener != null) {
                    this.listener.onError(1007);
                }
            }
            else if (extra == -1010) {
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: Too high resolution for the phone");
                if (this.listener != null) {
                    this.listener.onError(1006);
                }
            }
            else if (extra == Integer.MIN_VALUE) {
                // This case and any unmatched extra value only log; the listener gets no error
                // call.
                Log.e(MediaPlayerRenderer.TAG, "ERROR.MEDIA_ERROR_UNKNOWN: unsupported video source or bad URL");
            }
        }
        else if (what == -10 && extra == -10) {
            Log.e(MediaPlayerRenderer.TAG, "ERROR.UNKNOWN: Bad mediafusion link");
            if (this.listener != null) {
                this.listener.onError(1007);
            }
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        // The listener gets the percent on every update, as a seek request and as a BUFFERING
        // state, whatever the state field holds.
        if (this.listener != null) {
            this.listener.onSeekRequested(percent);
            this.listener.onStateChanged(PlayerState.BUFFERING, percent);
        }
        // Example: 40 while PREPARED moves the state to BUFFERING, and later updates, even 100, no
        // longer match this check; 100 straight from PREPARING or PREPARED moves it to PLAYING.
        if (this.state == PlayerState.PREPARING || this.state == PlayerState.PREPARED) {
            if (percent == 100) {
                this.setState(PlayerState.PLAYING);
            }
            else if (percent > 0) {
                this.setState(PlayerState.BUFFERING);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        // A zero width or height is ignored, so the previous size is kept.
        if (width == 0 || height == 0) {
            Log.e(MediaPlayerRenderer.TAG, "onVideoSizeChanged: invalid video width(" + width + ") or height(" + height + ")");
            return;
        }
        this.mVideoWidth = width;
        this.mVideoHeight = height;
        if (this.listener != null) {
            this.listener.onVideoSizeChanged(width, height);
        }
    }

    private void setState(final PlayerState newState) {
        // Listeners hear only real changes, except ERROR, which is reported every time it is set;
        // the progress argument is always 0 here.
        if (!this.state.equals(newState) || newState.compareTo(PlayerState.ERROR) == 0) {
            this.state = newState;
            if (this.listener != null) {
                this.listener.onStateChanged(newState, 0);
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // MediaPlayer does not allow position queries before it is prepared, so 0 is returned
        // until a player exists, the state is not IDLE and prepared is set.
        if (this.mediaPlayer == null || this.state == PlayerState.IDLE || !this.prepared) {
            Log.w(MediaPlayerRenderer.TAG, "calling getCurrentPosition in wrong player state, omit call, return '0'");
            return 0;
        }
        return this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (this.mediaPlayer == null || this.state == PlayerState.IDLE || !this.prepared) {
            Log.w(MediaPlayerRenderer.TAG, "calling getDuration in wrong player state, omit call, return '0'");
            return 0;
        }
        return this.mediaPlayer.getDuration();
    }

    @Override
    public void pause() {
        if (this.mediaPlayer == null) {
            return;
        }
        // While preparing or buffering, pause only cancels autoplay; the pending prepare still
        // completes.
        if (this.state == PlayerState.PREPARING || this.state == PlayerState.BUFFERING) {
            this.startWhenPrepared = false;
            return;
        }
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            // The position is saved so that onPrepared seeks back to it if the player is prepared
            // again.
            this.seekPosition = this.mediaPlayer.getCurrentPosition();
            this.startWhenPrepared = false;
            this.setState(PlayerState.PAUSED);
        }
        else {
            try {
                // pause is not valid in every MediaPlayer state; an IllegalStateException here
                // moves the state to ERROR.
                this.mediaPlayer.pause();
                this.setState(PlayerState.PAUSED);
            }
            catch (IllegalStateException e) {
                Log.e(MediaPlayerRenderer.TAG, "pause(): " + e.getMessage());
                this.setState(PlayerState.ERROR);
            }
        }
    }

    @Override
    public void setVolume(final int volume) {
        // The level is a percent; MediaPlayer takes a gain from 0 to 1.
        if (this.mediaPlayer != null) {
            // Example: a volume of 50 gives a gain of 0.5 on both channels.
            this.mediaPlayer.setVolume(volume / 100f, volume / 100f);
        }
    }

    @Override
    public int getVolume() {
        // This reads the system volume of stream 3, not the gain set by setVolume, so
        // setVolume(50) does not change the value returned here.
        final AudioManager audioManager = (AudioManager) this.context.getSystemService("audio");
        return audioManager.getStreamVolume(3);
    }

    @Override
    public void stop() {
        // A queued retry is dropped first so it cannot reopen the video after the stop.
        this.handler.removeMessages(200);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            // With prepared cleared, the next play reopens the video instead of calling start.
            this.prepared = false;
            this.seekPosition = 0;
            this.setState(PlayerState.IDLE);
        }
    }

    @Override
    public void seekTo(final int milliseconds) {
        // Seeks go straight to the player once it is past PREPARING; during PREPARING the target
        // is kept for onPrepared, and in IDLE the call does nothing.
        if (this.mediaPlayer != null && this.state != PlayerState.IDLE && this.state != PlayerState.PREPARING) {
            this.mediaPlayer.seekTo(milliseconds);
        }
        else if (this.state == PlayerState.PREPARING) {
            this.seekPosition = milliseconds;
        }
    }

    @Override
    public int getVideoHeight() {
        return (this.mediaPlayer != null) ? this.mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return (this.mediaPlayer != null) ? this.mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public void play() {
        // Without a prepared player this reopens the stored URI; startWhenPrepared is set after
        // the call, before the async prepare completes, so onPrepared still starts playback.
        if (this.mediaPlayer != null && this.prepared) {
            this.setState(PlayerState.PLAYING);
            this.mediaPlayer.start();
            this.startWhenPrepared = false;
        }
        else {
            this.openVideo(false);
            this.startWhenPrepared = true;
        }
    }

    @Override
    public void resume() {
        // Resume is the same as play, so an unprepared player is reopened from its stored URI.
        this.play();
    }

    static final String TAG;
    private boolean prepared;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Position in milliseconds applied in onPrepared; 0 means no pending seek.
     */
    private int seekPosition;
    /**
     * When true, onPrepared starts playback; pause and play clear it.
     */
    private boolean startWhenPrepared;
    private boolean waitingForSurface;
    /**
     * Package-visible and set by the surface callback; true once the current holder has reported a
     * size.
     */
    boolean surfaceReady;
    private final SurfaceHolder.Callback callback;
    private final Handler handler;
    RendererListener listener;
}
