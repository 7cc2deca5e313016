package com.pv.pvplayerservice;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Internal media player implementation.
 */
public class PVPlayer {
    /**
     * Unspecified media error.
     *
     * @see com.pv.pvplayerservice.PVPlayer.OnErrorEventListener
     */
    public static final int MEDIA_ERROR_UNKNOWN = -100;

    /**
     * Airtunes client connection lost.
     *
     * @see com.pv.pvplayerservice.PVPlayer.OnErrorEventListener
     */
    public static final int AIRTUNES_CLIENT_CONNECTION_LOST = -1100;

    /**
     * Unspecified media info.
     *
     * @see com.pv.pvplayerservice.PVPlayer.OnInfoEventListener
     */
    public static final int MEDIA_INFO_UNKNOWN = 100;

    /**
     * Media duration info.
     *
     * @see com.pv.pvplayerservice.PVPlayer.OnInfoEventListener
     */
    public static final int MEDIA_INFO_DURATION = 101;

    /**
     * Enables per-event logging in notify and EventHandler.
     */
    final static Boolean DEBUG = false;
    private final static String TAG = "PVPlayer";
    private EventHandler eventHandler;
    OnInfoEventListener infoListener;
    OnErrorEventListener errorListener;
    OnProgressChangeListener progressListener;
    OnSeekCompletionListener seekListener;
    OnPlaybackCompletionListener playbackCompletionListener;
    /**
     * Starts true in the static block and is cleared if either library fails to load, so create()
     * builds a player only when both loaded.
     */
    private static Boolean nativeLoaded = false;

    static {
        nativeLoaded = true;
        try {
            System.loadLibrary("airtunes");
        } catch (UnsatisfiedLinkError ex) {
            Log.e(TAG, "WARNING: Could not load libairtunes.so");
            nativeLoaded = false;
        }
        try {
            System.loadLibrary("pvplayerservice");
        } catch (UnsatisfiedLinkError ex) {
            Log.e(TAG, "WARNING: Could not load libpvplayerservice.so");
            nativeLoaded = false;
        }
    }

    private int mNativeContext; // accessed by native methods
    private int mNativeAirtunesContext; // accessed by native methods
    private int mNativeListenerContext; // accessed by native methods

    private Context context;
    /**
     * The native side gets this weak reference from instantiate and hands it back to notify.
     * Holding it there does not keep the player reachable, and events for a collected player are
     * dropped.
     */
    private WeakReference selfRef = new WeakReference(this);

    /**
     * Initializes the media player.
     * @param context Activity context the player should use
     */
    private PVPlayer(Context context) {
        this.context = context;

        String packagename = this.context.getPackageName();
        // The native player exists before eventHandler is assigned. notify drops any event that
        // arrives before then, because the handler is still null.
        instantiate(selfRef, packagename, Build.VERSION.SDK_INT);

        eventHandler = null;
        Looper looper;
        // Listeners run on the looper of the creating thread, or on the main looper if that thread
        // has none. If neither exists, eventHandler stays null and every event is dropped.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, this, looper);
        }

        WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        String ipString = ((ip >> 0) & 0xFF) + "."
                + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "."
                + ((ip >> 24) & 0xFF);

        // An IllegalArgumentException here is swallowed, so construction still completes, just
        // without a local host.
        try {
            setLocalHost(ipString);
        } catch (IllegalArgumentException ex) {
        }
    }

    public void setOnInfoEventListener(OnInfoEventListener infoEventListener) {
        infoListener = infoEventListener;
    }

    public void setOnErrorEventListener(OnErrorEventListener errorEventListener) {
        errorListener = errorEventListener;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener progressEventListener) {
        progressListener = progressEventListener;
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener seekCompEventListener) {
        seekListener = seekCompEventListener;
    }

    public void setOnPlaybackCompletionListener(OnPlaybackCompletionListener playbackCompletionEventListener) {
        playbackCompletionListener = playbackCompletionEventListener;
    }

    /**
     * Creates the media player.
     *
     * @param context Activity context that the player should run in
     * @return The created {@code PVPlayer} instance. {@code Null} if the underlying native libraries are not loaded.
     */
    public static PVPlayer create(Context context) {
        // Don't create the player if the underlying native libraries aren't loaded.
        return nativeLoaded ? new PVPlayer(context) : null;
    }

    /**
     * Sets the media file location.
     *
     * @param path The file location
     */
    public void setDataSource(String path) {
        // The nulls mean no download info, user agent, server info or cookie.
        nativesetDataSource(path, null, null, null, null);
    }

    /**
     * Sets the media file location together with additional source info.
     *
     * @param path The file location
     * @param pvdownloadInfo Download info
     * @param pvuseragent User agent
     * @param pvserver_info Server info
     * @param pvcookie Cookie
     */
    public void setDataSource(String path, String pvdownloadInfo, String pvuseragent, String pvserver_info, byte[] pvcookie) {
        nativesetDataSource(path, pvdownloadInfo, pvuseragent, pvserver_info, pvcookie);
    }

    public void setDataSource(Context context, Uri uri) {
    }

    /**
     * Loads the media source specified using {@link #setDataSource(String) setDataSource} and puts the player in a
     * prepared state, ready to play.
     */
    public void prepare() {
        nativeprepare();
    }

    /**
     * Starts or resumes the media segment.
     */
    public void start() {
        nativestart();
    }

    /**
     * Stops and frees the media resources.
     */
    public void release() {
        // Call reset first so we can call shutdown.
        try {
            // Only IllegalStateException is caught. Any other exception from reset propagates and
            // destroy is not reached.
            reset();
        } catch (IllegalStateException ex) {
            // Probably tried to call reset in the wrong state.
            // Send release anyways.
        }
        destroy();
    }

    /**
     * Stops playback.
     */
    public void stop() {
        nativestop();
    }

    /**
     * Pauses the current media segment without releasing the resources.
     * Call {@link #start()} to resume.
     */
    public void pause() {
        nativepause();
    }

    /**
     * Resets the player.
     */
    public void reset() {
        nativereset();
    }

    /**
     * Sets the current media position.
     * 
     * @param msec Position in milliseconds.
     */
    public void seekTo(int msec) {
        nativeseek(msec);
    }

    /**
     * Synchronized on the player, so concurrent release calls run shutdown one at a time.
     */
    private synchronized void destroy() {
        shutdown();
    }

    /**
     * Called from native code with the weak reference given to instantiate. It posts what and arg1
     * (arg2 is always 0) to eventHandler, so listeners run on that handler's looper thread.
     */
    private static void notify(Object mediaplayer_ref, int what, int arg1) {
        PVPlayer mp = (PVPlayer) (((WeakReference) mediaplayer_ref).get());
        if (mp == null) {
            Log.e(TAG, "Null object");
            return;
        }
        if (mp.eventHandler != null) {
            if (DEBUG) {
                Log.e(TAG, "notify: what=" + what + ", val=" + arg1);
            }
            Message m = mp.eventHandler.obtainMessage(what, arg1, 0);
            mp.eventHandler.sendMessage(m);
        }
    }

    private native void instantiate(Object mediaplayer_this, String packagename, int sdkver);

    private native void shutdown();

    private native void nativepause();

    private native void nativeprepare();

    private native void nativereset();

    private native void nativeseek(int msec);

    private native void nativesetDataSource(String path,
            String pvdownloadInfo, String pvuseragent,
            String pvserver_info, byte[] cookie);

    private native void nativestart();

    private native void nativestop();

    // Airtunes functions.
    private native void setLocalHost(String host);

    /**
     * The returned id is what removeClient, setParameter and setVolume expect. It is also the arg1
     * reported with AIRTUNES_CLIENT_CONNECTION_LOST.
     */
    public native int addClient(String host, int port, int version);

    public native void removeClient(int id);

    public native void setParameter(int id, int parameter);

    public native void setVolume(int id, int volume);

    /**
     * Implement this interface to receive media info events.
     */
    public interface OnInfoEventListener {

        /**
         * @param mp The media player reporting the info event
         * @param what The type of info reported
         * @param extra Additional info like duration or related player messages
         */
        void onInfoEventReceived(PVPlayer mp, int what, int extra);
    }

    /**
     * Implement this interface to receive media errors.
     */
    public interface OnErrorEventListener {

        /**
         * @param mp The media player reporting the error
         * @param what The type of error reported
         * @param extra Additional info related to the event
         */
        void onErrorEventReceived(PVPlayer mp, int what, int extra);
    }

    /**
     * Implement this interface to receive progress notifications.
     */
    public interface OnProgressChangeListener {

        /**
         * Reports current media position (in milliseconds) from
         * media object handle.
         *
         * @param mp The media player reporting the position
         * @param position Media position in milliseconds
         */
        void onProgressChanged(PVPlayer mp, int position);
    }

    /**
     * Implement this interface to receive completion notifications when the player seeks
     * to a new position after a call to {@link #seekTo(int msec) seekTo}.
     */
    public interface OnSeekCompletionListener {

        /**
         * @param mp The media player reporting the seek completion
         */
        void onSeekCompleted(PVPlayer mp);
    }

    /**
     * Implement this interface to receive media player event notifications
     * when the media player completes playing media.
     */
    public interface OnPlaybackCompletionListener {

        /**
         * @param mp The media player reporting the event
         */
        void onPlaybackCompleted(PVPlayer mp);
    }
}
