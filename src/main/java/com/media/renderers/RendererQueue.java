/*
 * Connects a RendererSession caller to a Renderer obtained from RendererManager. Each control call
 * becomes a RendererCommand2 wrapped in a RendererCommandTask and runs on a single-thread
 * executor, so commands reach the renderer one at a time in call order. The renderer calls back
 * through the RendererListener methods, which update the cached state, duration, position and
 * video size and forward events to observers through StateNotifier. Most getters answer from these
 * cached fields, and some also queue a refresh command. ShutdownThread or SuspendThread tears the
 * executor down in the background, and getExecutor recreates it only while the queue is active or
 * after allowExecutor was called.
 */
package com.media.renderers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class RendererQueue implements RendererListener, RendererSession, Observer {

    static final String LOG_TAG = RendererQueue.class.getSimpleName();

    // Parent
    private final String rendererName;
    /**
     * Defaults to UNKNOWN, but the constructor always overwrites it with rType.
     */
    private RendererType rendererType = RendererType.UNKNOWN;

    // Internal properties
    final StateNotifier notifier = new StateNotifier();
    /**
     * Set by allowExecutor; together with active it decides whether getExecutor may recreate a
     * missing executor.
     */
    private boolean executorEnabled = false;
    private boolean active = false;

    // Player
    boolean seeking = false;
    /**
     * Target set by setPosition, held until onSeek2 copies it into currentPosition or getLength
     * returns it once.
     */
    private int seekPosition = 0;
    final String queueId;

    // Queue elements
    final List queue = new ArrayList();
    // Renderer elements
    ExecutorService executor;
    /**
     * Sentinel for an unknown duration, position or seek target; getLength and getCount clamp
     * negative values to 0 before returning them.
     */
    private final int NO_VALUE = -1;
    final Renderer renderer;
    private final RendererSession2 commandSource;

    // Player state
    PlayerState state;
    int duration;                // 재생 시간 정보
    int currentPosition;         // 재생 position 정보
    int volume;
    // State helper objects
    private Future pendingTask;
    /**
     * Built with the no-argument constructor, so the constructing thread needs a Looper;
     * PlaylistObserver removes pendingRunnable from this handler.
     */
    final Handler handler = new Handler();
    /**
     * Callback scheduled on handler; PlaylistObserver.forwardResult cancels it and sets it to null
     * before notifying.
     */
    Runnable pendingRunnable;


    /**
     * Receives the value from onSeekRequested; reset3 sets it back to 0.
     */
    private int bufferPercent;
    private int videoWidth;
    private int videoHeight;
    /**
     * Item last opened through openSource; it is null after reset3, and onStateChanged then sends
     * a null title.
     */
    MediaItem currentItem;


    /**
     * Creates new RendererQueue to control renderer
     *
     * @param rendererName Renderer name
     * @param queueId       Playlist ID
     * @param rType content type
     */


    public RendererQueue(final String rendererName, final String queueId, RendererType rType) {
        String msg = "Creating RendererQueue based on " + rendererName;

        this.rendererName = rendererName;
        this.queueId = queueId;

        // The executor exists from construction, so commands run even before start2 marks the
        // queue active.
        this.executor = Executors.newSingleThreadExecutor();
        this.renderer = RendererManager.getInstance().newRenderer(this.rendererName);

        // APP에서 Renderer MSG 처리
        this.renderer.setListener(this);
        this.rendererType = rType;
        this.commandSource = new RendererSession2(rendererName);

        this.state = PlayerState.IDLE;
        this.currentPosition = NO_VALUE;
        this.currentItem = null;

    }

    /**
     * 현재 선택된 Renderer에 대한 세션 종료.
     */
    @Override
    public final void stopSession() {
        String msg = "close() [" + this.queueId + "]";
        // Playback fields are cleared first, so getters report IDLE and zero values right away.
        reset3();

        if (this.renderer != null) {
            this.renderer.clearListener(this);
        }

        // The executor is fetched before deactivateQueue: while the queue is still active,
        // getExecutor recreates a missing executor, which the shutdown thread then stops.
        ExecutorService service = getExecutor();
        deactivateQueue();
        if (service != null && !service.isShutdown()) {
            String msg2 = "shutdownExecutor [" + this.queueId + "]";
            if (this.executor != null) {
                // Shutdown runs on its own thread, so this call returns without waiting up to 8
                // seconds for queued commands to finish.
                new ShutdownThread(this).start();
            }
        }

        // The list is cleared at once, independent of the background shutdown.
        if (this.queue != null) {
            this.queue.clear();
        }
    }

    @Override
    public final void resetSession() {
        String msg = "suspend() [" + this.queueId + "]";
        // Unlike stopSession, this keeps the playback state, the listener and the queue contents,
        // and does not release the renderer; only the executor is shut down and set to null.
        ExecutorService service = getExecutor();
        deactivateQueue();
        if (service != null && !service.isShutdown()) {
            String msg2 = "suspendExecutor [" + this.queueId + "]";
            if (this.executor != null) {
                new SuspendThread(this).start();
            }
        }
    }

    /**
     * Returns RendererType
     *
     * @return RendererType
     */
    public final RendererType getRendererType() {
        return this.rendererType;
    }

    @Override
    public final String getUri() {
        return this.rendererName;
    }

    @Override
    public final String getTitle() {
        return this.queueId;
    }

    @Override
    public final void setSurface(SurfaceHolder holder) {
        String msg = "setSurfaceHolder " + this.renderer + " holder=" + holder;
        if (this.renderer != null) {
            this.renderer.setSurface(holder);
        }
    }

    @Override
    public final int getLength() {
        String msg = "getCurrentPosition: " + this.currentPosition + "[" + this.queueId + "]";
        // Starts from currentPosition clamped to 0. When not seeking and in an active state, it
        // also queues a position refresh and, if a seek target is pending, returns that target
        // once and clears it. Example: currentPosition -1, PLAYING, seekPosition 5000 returns
        // 5000, and later calls return the clamped currentPosition. While seeking it returns
        // seekPosition directly.
        int position = this.currentPosition < 0 ? 0 : this.currentPosition;
        if (this.state == PlayerState.IDLE) {
            position = 0;
        } else if (!this.seeking) {
            if (this.state == PlayerState.BUFFERING || this.state
                    == PlayerState.PLAYING || this.state == PlayerState.PAUSED
                    || this.state == PlayerState.PREPARING) {
                execute(new RendererCommandTask(this, new RendererCommand2(
                        Objects.requireNonNull(this.commandSource), RendererCommand.CMD_GET_CURRENT_POSITION, 0, null)));
                if (this.seekPosition != NO_VALUE) {
                    position = this.seekPosition;
                    this.seekPosition = NO_VALUE;
                }
            }
        } else {
            position = this.seekPosition;
        }
        return  position;
    }

    @Override
    public final int getCount() {
        String msg = "getDuration: mDuration: " + this.duration + "["
                + this.queueId
                + "]";
        // Example: a duration of -1 after reset3 is reported as 0.
        return this.duration < 0 ? 0 : this.duration;
    }

    /**
     * Tells if the player is paused
     *
     * @return True if paused
     */
    @Override
    public final boolean isBuffering() {
        return this.state == PlayerState.PAUSED;
    }

    /**
     * Tells if media is playing or being prepared
     *
     * @return True if playing or preparing
     */
    @Override
    public final boolean isLoaded() {
        return this.state == PlayerState.PLAYING || this.state
                == PlayerState.PREPARING;
    }

    /**
     * Tells if the player is idle
     *
     * @return True if idle
     */
    @Override
    public final boolean isReady() {
        return this.state == PlayerState.IDLE;
    }

    @Override
    public final void openSource(String url, String artworkUrl, String title, int startPosition) {
        String msg1 = "openVideo() " + this.renderer;
        String msg2 = "openVideo() + url: " + url;
        String msg3 = "openVideo() + id: " + artworkUrl;
        String msg4 = "openVideo() + mimeType: " + title;
        String msg5 = "openVideo() + seekPos: " + startPosition;

        // reset3 first drops the previous item and the cached values, so getters read IDLE until
        // the renderer reports a new state; the new item carries startPosition and is sent as the
        // payload of CMD_ADD_QUEUE.
        reset3();
        this.currentItem = new MediaItem(Objects.requireNonNull(this.commandSource), url, artworkUrl, title, startPosition);
        execute(
                new RendererCommandTask(
                        this,
                        new RendererCommand2(Objects.requireNonNull(this.commandSource),
                                RendererCommand.CMD_ADD_QUEUE, 0,
                                this.currentItem)));
    }



    /**
     * Resumes the renderer
     */
    @Override
    public final void previous() {
        String msg = "resume[" + this.queueId + "]";
        execute(
                new RendererCommandTask(
                        this,
                        new RendererCommand2(Objects.requireNonNull(this.commandSource),
                                RendererCommand.CMD_RESUME, 0, null)));
    }
    @Override
    public final void next() {
        String msg = "pause() [" + this.queueId + "]";
        execute(
                new RendererCommandTask(
                        this,
                        new RendererCommand2(Objects.requireNonNull(this.commandSource),
                                RendererCommand.CMD_PAUSE, 0, null)));
    }

    /**
     * Seeks renderer content to given position
     *
     * @param percent The position to seek
     */


    @Override
    public final void setPosition(int percent) {
        String msg = "seekTo: msec=" + percent + "[" + this.queueId + "]";
        // Ignored while a seek is in progress; otherwise the target is stored so that onSeek2 and
        // getLength can report it before the renderer confirms it.
        if (!this.seeking) {
            this.seekPosition = percent;
            execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_SEEK, percent, null)));
        }
    }

    /**
     * 플레이 되는 Renderer를 종료한다.
     */

    @Override
    public final void clearSession() {
        String msg = "stop() [" + this.queueId + "]";
        execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_STOP, 0, null)));
    }

    /**
     * 현재 선택된 Renderer 큐를 활성화 한다.
     */
    @Override
    public final void start2() {
        String msg = "activateQueue[" + this.queueId + "]";
        this.active = true;
    }

    /**
     * Clearing active stops getExecutor from recreating the executor, unless allowExecutor was
     * called.
     */
    final void deactivateQueue() {
        String msg = "deactivateQueue[" + this.queueId + "]";
        this.active = false;
    }

    /**
     * Tells is renderer active
     *
     * @return True if active
     */
    @Override
    public final boolean isPlaying() {
        String msg = "isActive: " + this.active + "[" + this.queueId + "]";
        return this.active;
    }

    /**
     * Lets getExecutor recreate the executor even when the queue is inactive; no method in this
     * class sets the flag back to false.
     */
    public final void allowExecutor() {
        this.executorEnabled = true;
    }

    // True for the local renderer
    @Override
    public final boolean isPaused() {
        return this.rendererName.equals("localRenderer");
    }

    /**
     * Renderer에 open할 URL을 설정.
     */
    private boolean openMediaItem(MediaItem mediaItem) {
        String msg =
                "onAddToQueue: Trying to open: " + mediaItem.getUrl() + "[" + this.queueId + "]";
        return this.renderer.openVideo(mediaItem.getUrl(), mediaItem.isActive(),
                mediaItem.getArtworkUrl(),
                mediaItem.getPosition());
    }

    /**
     * Starts a playlist transfer and reports its result to the given observer.
     */
    final void onTransferQueue(String name, Observer observer) {
        // Events flow from TransferQueue to PlaylistObserver to the caller's observer; name may be
        // null.
        PlaylistObserver playlistObserver = new PlaylistObserver(this, name);
        playlistObserver.addObserver(observer);
        new TransferQueue().addObserver(playlistObserver);
    }

    final boolean onRemoveFromQueue(int index) {
        String msg = "onRemoveFromQueue() index " + index + "[" + this.queueId + "]";
        boolean restartPlay = false;
        // Removing index 0 stops playback first and restarts play afterwards; other indexes only
        // stop. remove(int) uses the index overload, so an index outside the list throws
        // IndexOutOfBoundsException. Returns true whenever removal does not throw.
        if (index == 0) {
            onStop2();
            restartPlay = true;
        }
        int position = index;
        if (this.queue.remove(position) != null) {
            String msg2 = "Item removed from internal queue list[" + this.queueId + "]";
        }
        this.renderer.stop();
        if (restartPlay) {
            onPlay2();
        }
        return true;
    }

    final boolean onPlayIndex(int index) {
        boolean result = false;
        // The valid range is 0 to size-1; for example, with 3 items, index 3 logs and returns
        // false.
        if (index >= 0 && index < this.queue.size()) {
            result = onPlay2();
        } else {
            Log.e(LOG_TAG, "Request to Play invalid index.  index=" + index + "  mQueue.size()=" + this.queue.size());
        }
        return result;
    }

    final boolean onAddToQueue(MediaItem mediaItem) {
        return openMediaItem(mediaItem);
    }

    /**
     * Stops playback, then clears the renderer's own content; the local queue list is left
     * untouched.
     */
    final boolean onClearQueue() {
        onStop2();
        this.renderer.clear();
        return true;
    }

    final boolean onPause() {
        String msg = "onPause() [" + this.queueId + "]";
        boolean result = false;
        if (this.renderer != null) {
            this.renderer.pause();
            result = true;
        }
        return result;
    }

    final boolean onResume() {
        String msg = "onResume() [" + this.queueId + "]";
        boolean result = false;
        if (this.renderer != null) {
            this.renderer.resume();
            result = true;
        }
        return result;
    }

    /**
     * Opens every queued item that is not opened yet.
     */
    final void onOpenQueueItems() {
        // Each element is cast to MediaItem, so the list must hold only MediaItem instances.
        Iterator iterator = this.queue.iterator();
        while (iterator.hasNext()) {
            MediaItem item = (MediaItem) iterator.next();
            if (!item.isLoaded()) {
                openMediaItem(item);
            }
        }
    }

    final boolean startSeeking() {
        this.seeking = true;
        return true;
    }

    /**
     * Refreshes the player state from the renderer, ignoring buffering.
     */
    final PlayerState updatePlayState() {
        // BUFFERING is never stored, so the previous state stays: PLAYING followed by BUFFERING
        // still returns PLAYING. Without a renderer the state falls back to IDLE with an unknown
        // position.
        if (this.renderer != null) {
            PlayerState rendererState = this.renderer.getState();
            if (rendererState != PlayerState.BUFFERING) {
                this.state = rendererState;
            }
        } else {
            this.state = PlayerState.IDLE;
            this.currentPosition = NO_VALUE;
        }
        return this.state;
    }

    final boolean onStop2() {
        String msg = "onStop() [" + this.queueId + "]";
        boolean result = false;
        if (this.renderer != null) {
            this.renderer.stop();
            result = true;
        }
        return result;
    }


    final boolean onPlay2() {
        String msg = "onPlay() [" + this.queueId + "]";
        boolean result = false;
        if (this.renderer != null) {
            this.renderer.play();
            result = true;
        }
        return result;
    }

    final boolean onSeek2(int percent) {
        String msg = "onSeek() [" + this.queueId + "]";

        boolean result = false;
        // Seeks only when not IDLE, then copies seekPosition into currentPosition so readers see
        // the target before a position refresh returns. seeking is cleared on both paths, so a
        // seek rejected while IDLE also ends the seek.
        if (this.renderer != null && this.state != PlayerState.IDLE) {
            this.renderer.seekTo(percent);
            this.currentPosition = this.seekPosition;

            String msg2;

            msg2 = "onSeek() mCurrentPosition " + this.currentPosition;
            result = true;
            execute(new RendererCommandTask(
                    this,
                    new RendererCommand2(Objects.requireNonNull(this.commandSource),
                            RendererCommand.CMD_GET_CURRENT_POSITION, 0, null)));
        }
        this.seeking = false;

        String msg2 = "onSeek() returned " + result;
        return result;
    }

    /**
     * Returns every playback field to its initial value; the active flag, the volume and the
     * executor are left as they are.
     */
    private void reset3() {
        String msg = "reset()[" + this.queueId + "]";
        this.state = PlayerState.IDLE;
        this.bufferPercent = 0;
        this.duration = NO_VALUE;
        this.currentPosition = NO_VALUE;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.seeking = false;
        this.seekPosition = NO_VALUE;
        this.currentItem = null;
    }

    @Override
    public final void setVolumeLevel(int level) {
        String msg = "setVolume() " + level + "[" + this.queueId + "]";
        if (this.renderer != null) {
            // The level is cached only when a renderer exists; getProgress returns this cached
            // value rather than reading it back from the renderer.
            execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_SET_VOLUME, level, null)));
            this.volume = level;
        }
    }

    @Override
    public final int getProgress() {
        String msg = "getVolume() [" + this.queueId + "]";
        return this.volume;
    }

    @Override
    public final void addObserver2(Observer observer) {
        this.notifier.addObserver(observer);
    }

    @Override
    public final void removeObserver(Observer observer) {
        this.notifier.deleteObserver(observer);
    }

    @Override
    public final void update(Observable observable, Object arg) {
        String msg =
                "update  " + this.renderer + " observer=" + observable
                .toString() + ", data=" + arg
                        .toString();
    }

    @Override
    public final void onSeekRequested(int position) {
        // The reported value is stored as bufferPercent.
        this.bufferPercent = position;
    }

    @Override
    public final void onError(int errorCode) {
        Log.e(LOG_TAG, "onRendererError:  [" + this.queueId + "]" + errorCode);
        // Codes below 2000, such as 1500, move the state to ERROR; higher codes, such as 2100,
        // leave the state alone. Every code is forwarded to observers.
        if (errorCode < 2000) {
            this.state = PlayerState.ERROR;
        }
        this.notifier.sendEvent(errorCode);
    }

    @Override
    public final void onStateChanged(PlayerState playerState, int arg2) {
        // BUFFERING is reported to observers but not stored as the state.
        if (playerState != PlayerState.BUFFERING) {
            String msg =
                    "onRendererEvent [" + this.queueId + "]: " + playerState + " param1: " + arg2
                            + " param2: 0";
            this.state = playerState;
        }
        // Active playback refreshes position (value 1), duration and volume; completion refreshes
        // duration, then position. The single executor runs them in this order.
        if (playerState == PlayerState.PLAYING || playerState == PlayerState.PREPARING) {
            execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_GET_CURRENT_POSITION, 1, null)));
            execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_GET_DURATION, 0, null)));
            execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_GET_VOLUME, 0, null)));
        } else if (playerState == PlayerState.COMPLETED) {
            execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_GET_DURATION, 0, null)));
            execute(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_GET_CURRENT_POSITION, 0, null)));
        }

        // A null currentItem makes getTitle throw; the catch sends the event with a null title
        // instead.
        try {
            this.notifier.sendStateEvent(playerState, this.currentItem.getTitle());
        } catch (NullPointerException e) {
            Log.w(LOG_TAG, "onRendererEvent, mCurrentQueueItem is null");
            this.notifier.sendStateEvent(playerState, null);
        }
    }

    @Override
    public final void onAutoPlay(boolean nextRequestedByUser) {
        String msg1 = "onReadyToPlay: [" + this.queueId + "] isReady=" + nextRequestedByUser;
        // True submits CMD_PLAY_QUEUED_ITEM and keeps its Future; false cancels a pending Future
        // without interrupting it if it is already running. The stored Future is null when
        // submission failed.
        if (nextRequestedByUser) {
            pendingTask = submit(new RendererCommandTask(this, new RendererCommand2(Objects.requireNonNull(this.commandSource), RendererCommand.CMD_PLAY_QUEUED_ITEM, 0, null)));
        } else if (pendingTask != null) {
            pendingTask.cancel(false);
            pendingTask = null;
        }

        StateNotifier notifier = this.notifier;
        Message msg = Message.obtain();
        // Observers receive code 6 with the boolean as obj.
        msg.what = 6;
        msg.obj = nextRequestedByUser;
        notifier.postMessage(msg);
    }



    @Override
    public final void onVideoSizeChanged(int width, int height) {
        String msg =
                "onVideoSizeChanged: [" + this.queueId + "] [" + width + "," + height + "][" + this.queueId + "]";
        this.videoWidth = width;
        this.videoHeight = height;
        StateNotifier notifier = this.notifier;
        Message msg2 = Message.obtain();
        // Code 3 carries the width in arg1 and the height in arg2.
        msg2.what = 3;
        msg2.arg1 = width;
        msg2.arg2 = height;

        notifier.postMessage(msg2);
    }

    @Override
    public final MediaItem getStatus() {
        return this.currentItem;
    }

    /**
     * Returns the index of the first item whose URL matches case-insensitively, or NO_VALUE when
     * none matches.
     */
    private int findQueueIndex(String stringToFind) {
        int index = NO_VALUE;

        for (int i = 0; i < this.queue.size(); ++i) {
            MediaItem item = (MediaItem) this.queue.get(i);
            if (item.getUrl().equalsIgnoreCase(stringToFind)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * cmd must be a RendererCommandTask, because the log text casts it. A command is dropped with
     * a log entry when the executor is missing, shut down or rejects it; nothing is retried.
     */
    private void execute(Runnable cmd) {
        String msg =
                "execute, cmd=" + ((RendererCommandTask) cmd).command.getType().toString() + "["
                        + this.queueId
                        + "]";
        ExecutorService exec = getExecutor();
        if (exec != null && !exec.isShutdown()) {
            try {
                exec.execute(cmd);
            } catch (RejectedExecutionException e) {
                Log.e(LOG_TAG, "execute: " + e.toString() + "[" + this.queueId + "]");
            }
        } else if (exec != null && exec.isShutdown()) {
            Log.w(LOG_TAG, "execute: executor is shutdown[" + this.queueId + "]");
        } else {
            Log.e(LOG_TAG, "execute: Failed to get executor[" + this.queueId + "]");
        }
    }

    /**
     * Works like execute but returns the Future, or null when no running executor accepts the
     * command.
     */
    private Future submit(Runnable command) {
        String msg =
                "submit, cmd=" + ((RendererCommandTask) command).command.getType().toString() + "["
                        + this.queueId
                        + "]";

        ExecutorService exec = getExecutor();
        Future future;
        if (exec != null && !exec.isShutdown()) {
            try {
                future = exec.submit(command);
            } catch (RejectedExecutionException e) {
                Log.e(LOG_TAG, "submit: " + e.toString() + "[" + this.queueId + "]");
                future = null;
            }
        } else {
            Log.e(LOG_TAG, "submit: Failed to get executor[" + this.queueId + "]");
            future = null;
        }

        return future;
    }

    /**
     * Recreates a missing executor only when allowExecutor was called or the queue is active;
     * otherwise it returns null. The shutdown threads set the field to null, so after stopSession
     * or resetSession commands are dropped until start2 or allowExecutor is called.
     */
    private ExecutorService getExecutor() {
        if (this.executor == null) {
            if (this.executorEnabled || this.isPlaying()) {
                this.executor = Executors.newSingleThreadExecutor();
                if (this.executor == null) {
                    Log.e(LOG_TAG,
                            "getExecutor, FATAL ERROR, Could not create new executor[" + this.queueId
                                    + "]");
                }
            } else if (!this.isPlaying()) {
                Log.w(LOG_TAG,
                        "getExecutor, queue is not active, do not create new executor[" + this.queueId
                                + "]");
            }
        }
        return this.executor;
    }
}
