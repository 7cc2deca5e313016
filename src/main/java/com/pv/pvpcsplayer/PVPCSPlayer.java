/*
 * Wraps a native media player behind PlayerInterface and drives it through a small state machine
 * kept on the Java side. The class loads the native libraries once, when it is first initialised,
 * choosing the set by API level; CreatePlayer returns null if that load failed. Calls such as
 * prepareAsync, start, pause and seekto move mState and call the native methods. Native events
 * arrive through notify and are posted to an EventHandler on the creating thread's looper. The
 * handler updates the shared fields, calls the listeners and, on failures or detected freezes,
 * resets and prepares again up to a retry limit.
 */
package com.pv.pvpcsplayer;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidException;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Each instance owns one native session. All state changes made by events happen on the
 * EventHandler's looper thread, so public calls are expected from that same thread.
 */
public class PVPCSPlayer implements PlayerInterface {
	// ----------------------------------------------------------------------
	// load native library
	// ----------------------------------------------------------------------
	private static final int SDK_VERSION = 7;

	private static final String BUILD_VERSION = "pvdev_fsp_integration.2561678.BOM1";

	/**
	 * Returns false rather than throwing, so that a missing library is reported later as an
	 * InstantiationException from the constructor. Each supported branch loads four optional codec
	 * libraries inside an inner try, so a missing one only logs a warning. The player library, its
	 * API-specific adaptor and the platform UI library load outside that try, so a failure there
	 * reaches the outer catch. Example: on API level 9 or 10, pvpcsplayer_adaptor10 is used; a
	 * missing adaptor file returns false.
	 */
	private static boolean loadNativeLibrary() {
		boolean ret = true;
		try {
			LOG("SDK_VERSION = " + SDK_VERSION);
			LOG("BUILD_VERSION = " + BUILD_VERSION);
			LOG("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
			// Level 7 is the only branch that loads libui instead of libsurfaceflinger_client.
			if (Build.VERSION.SDK_INT == 7) {
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");

					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");

					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");

					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e1) {
					LOG("WARNING: " + e1.getMessage());
				}

				LOG("try to load libpvpcsplayer.so for v2.1");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");

				LOG("try to load libpvpcsplayer_adaptor7.so for v2.1");
				System.loadLibrary("pvpcsplayer_adaptor7");
				LOG("loaded libpvpcsplayer_adaptor7.so");

				System.loadLibrary("ui");
				LOG("loaded libui.so");
			} else if (Build.VERSION.SDK_INT == 8) {
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");

					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");

					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");

					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e1) {
					LOG("WARNING: " + e1.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v2.2");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");

				LOG("try to load libpvpcsplayer_adaptor8.so for v2.2");
				System.loadLibrary("pvpcsplayer_adaptor8");
				LOG("loaded libpvpcsplayer_adaptor8.so");

				System.loadLibrary("surfaceflinger_client");
				LOG("loaded libsurfaceflinger_client.so");
			} else if (Build.VERSION.SDK_INT == 9
					|| Build.VERSION.SDK_INT == 10) {
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");

					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");

					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");

					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e1) {
					LOG("WARNING: " + e1.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v2.3");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");

				LOG("try to load libpvpcsplayer_adaptor10.so for v2.3");
				System.loadLibrary("pvpcsplayer_adaptor10");
				LOG("loaded libpvpcsplayer_adaptor10.so");

				System.loadLibrary("surfaceflinger_client");
				LOG("loaded libsurfaceflinger_client.so");
			} else if (Build.VERSION.SDK_INT == 11
					|| Build.VERSION.SDK_INT == 12) {
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");

					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");

					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");

					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e1) {
					LOG("WARNING: " + e1.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v3.0");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");

				LOG("try to load libpvpcsplayer_adaptor12.so for v3.0/v3.1");
				System.loadLibrary("pvpcsplayer_adaptor12");
				LOG("loaded libpvpcsplayer_adaptor12.so");

				System.loadLibrary("surfaceflinger_client");
				LOG("loaded libsurfaceflinger_client.so");
			} else if (Build.VERSION.SDK_INT > 12) {
				try {
					LOG("try to load libavutil_v7.so");
					System.loadLibrary("avutil_v7");
					LOG("loaded libavutil_v7.so");

					LOG("try to load libavcodec_v7.so");
					System.loadLibrary("avcodec_v7");
					LOG("loaded libavcodec_v7.so");

					LOG("try to load libavutil_v6.so");
					System.loadLibrary("avutil_v6");
					LOG("loaded libavutil_v6.so");

					LOG("try to load libavcodec_v6.so");
					System.loadLibrary("avcodec_v6");
					LOG("loaded libavcodec_v6.so");
				} catch (UnsatisfiedLinkError e1) {
					LOG("WARNING: " + e1.getMessage());
				}
				LOG("try to load libpvpcsplayer.so for v3.0");
				System.loadLibrary("pvpcsplayer");
				LOG("loaded libpvpcsplayer.so");

				LOG("try to load libpvpcsplayer_adaptor12.so for over v3.1");
				System.loadLibrary("pvpcsplayer_adaptor12");
				LOG("loaded libpvpcsplayer_adaptor12.so");

				System.loadLibrary("surfaceflinger_client");
				LOG("loaded libsurfaceflinger_client.so");
			} else {
				// Levels below 7 reach this point; the AndroidException is caught just below and
				// turns into a false result.
				throw new AndroidException(
						"exception: SDK VERSION NOT MATCH");
			}
		} catch (UnsatisfiedLinkError e) {
			LOG("WARNING: Could not load the required native library:" + e);
			ret = false;
		} catch (AndroidException e) {
			LOG("WARNING: " + e);
			ret = false;
		}
		return ret;
	}

	private static final String TAG = "PVPCSPlayer";

	/**
	 * TAG and isLogOn are compile-time constants, so LOG works even while loadNativeLibrary runs
	 * from the static initialiser further down.
	 */
	private final static boolean isLogOn = true;

	private static void LOG(String msg) {
		if (isLogOn) {
			Log.i(TAG, msg);
		}
	}

	// ----------------------------------------------------------------------
	// static help functions
	// ----------------------------------------------------------------------

	public static int setSurfaceType(SurfaceHolder surfaceHolder) {
		
		// Sets the holder's surface type and returns 0 for the normal-buffer case or 3 for push
		// buffers, which are the values of the two SurfaceHolder constants it sets. Only Samsung
		// devices on API level 8 get the normal type; the manufacturer name is compared without
		// regard to case.
		int ret = 0;
		
		if (Build.MANUFACTURER.compareToIgnoreCase("Samsung") == 0 && Build.VERSION.SDK_INT == 8) {
			LOG("use normal buffer for Samsung 2.2");
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL); 
		}
		else {
			LOG("use push buffer");
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			ret = 3;
		}
		
		return ret;
	}
	
	public static PlayerInterface CreatePlayer() {
		// Returns null instead of throwing when the native libraries could not be loaded, so
		// callers must check the result.
		PVPCSPlayer player = null;
		try {
			player = new PVPCSPlayer();
		} catch (InstantiationException e) {
			LOG(e.toString());
		}
		return player;
	}

	// ----------------------------------------------------------------------
	// class and object members
	// ----------------------------------------------------------------------

	private static enum State {
		/**
		 * IDLE is the only state in which prepareAsync does anything, and the once-a-second freeze
		 * check stops rescheduling itself in it.
		 */
		STATE_IDLE, // initiated
		STATE_PREPARING, // preparing
		STATE_PREPARED, // prepared
		STATE_STARTED, // playback
		STATE_PAUSED,
		STATE_SEEKING,// seek
		STATE_SEEKING_PAUSED // seek during paused
	};

	public int mNativeContext = 0;
	public int mNativeListenerContext;
	public Surface mNativeSurface;
	private EventHandler mEventHandler;
	private WeakReference<PVPCSPlayer> mSelfRef;
	private String dataSourceUri;
	private int mDuration = 0;
	private int mCurrentPosition = 0;
	private int mVideoHeight = 0;
	private int mVideoWidth = 0;
	private int mVideoSarWidth = 0;
	private int mVideoSarHeight = 0;

	private int mRetryCount = 0;
	/**
	 * Settings handed to nativeinit on every prepare. The retry path writes the current bitrate
	 * values into it before preparing again.
	 */
	private Bundle mSettings;
	/**
	 * -1 until a BSS_TO_BITRATE event stores a value. Used as the default Bitrate_Int and as the
	 * base when the peak bitrate is lowered.
	 */
	private int mBitrate = -1;
	private int mPeakBitrate = 1900000;

	/**
	 * -1 means no limit event has arrived yet. For video, this decides whether a freeze first
	 * requests a lower rate or goes straight to recovery.
	 */
	private int mVideoBitrateLimit = -1;
	private int mAudioBitrateLimit = -1;

	/**
	 * Latest requested seek target, or -1. A delayed DO_SEEK message runs only if its argument
	 * still equals this value.
	 */
	private int mSeekPosition = -1;

	/**
	 * Number of one-second freeze checks a stream may fail before a retry is triggered.
	 * Overwritten from the settings bundle by setDataSource(Bundle).
	 */
	private int mFreezeThreshold = 10;
	private int mMaxAutoRetry = 5;
	private boolean mAudioEnableRetry = true;
	private boolean mVideoEnableRetry = true;
	private boolean mRetryOnLirate = true;
	private boolean mEnableAutoRetry = true;

	private boolean mBuffering = false;
	/**
	 * When true, the next PREPARED event starts playback directly instead of calling the prepared
	 * listener. It is set by loop mode and by retries.
	 */
	private boolean mRetryOnStart = false;
	private boolean mLoopMode = false;

	/**
	 * Counted up once per freeze check while started and not buffering. Cleared only by reset or
	 * by the matching bitrate-limit event.
	 */
	private int mAudioStuckCount = 0;
	private int mVideoStuckCount = 0;
	
	private boolean mLiveStream = false;
	private boolean mSeekDisabled = false;
	/**
	 * Records that the player was paused when a retry began, so the automatic start after
	 * preparing can pause it again.
	 */
	private boolean mPauseBeforeRetry = false;
	
	private State mState = State.STATE_IDLE;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;

	// ----------------------------------------------------------------------
	// constructor
	// ----------------------------------------------------------------------
	private static boolean nativeLibraryLoaded = loadNativeLibrary();

	private PVPCSPlayer() throws InstantiationException {
		if (!nativeLibraryLoaded) {
			throw new InstantiationException("Your device is not supported.");
		}
		
		mSettings = new Bundle();
		// A current-thread looper is preferred so that events run on the thread that created the
		// player. Without one, the main looper is used.
		mPauseBeforeRetry = false;
		
		/*
		 * Native setup requires a weak reference to our object. It's easier to
		 * create it here than in C++.
		 */
		final PVPCSPlayer player = this;
		mSelfRef = new WeakReference<PVPCSPlayer>(player);

		mEventHandler = null;

		// post events from the current thread if possible.
		// otherwise default to main thread.

		Looper looper;

		if ((looper = Looper.myLooper()) != null) {
			mEventHandler = new EventHandler(player, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			mEventHandler = new EventHandler(player, looper);
		} else
			mEventHandler = null;
	}

	public void SendMessage(int msg, int arg1, int arg2, Object obj) {
		// Requires a non-null mEventHandler. The message is queued and runs later on the handler's
		// looper, not inside this call.
		Message m = mEventHandler.obtainMessage(msg, arg1, arg2, obj);
		mEventHandler.sendMessage(m);
	}
	
	public void SendMessage(int msg) {
		
		LOG("SendMessage: msg=" + msg);
		mEventHandler.sendEmptyMessage(msg);
	}

	// ----------------------------------------------------------------------
	// native method
	// ----------------------------------------------------------------------
	private native void nativeinit(Object playerRef, Bundle settings);

	private native void nativestart();

	private native void nativeseek(int msec);

	private native void nativereset();
	
	private native void nativepauseresume(boolean isPause);

	// ----------------------------------------------------------------------
	// public method
	// ----------------------------------------------------------------------

	@Override
	public void start() throws IllegalStateException {
		LOG("start " + mState);
		try {
			// Code 64 is DELAYED_CHECK_STUCK, so a first start also begins the once-a-second
			// freeze check. A resume from PAUSED does not send it again.
			if (mState == State.STATE_PREPARED) {
				nativestart();
				mState = State.STATE_STARTED;
				SendMessage(64);
			} else if (mState == State.STATE_PAUSED) {
				nativepauseresume(false);
				mState = State.STATE_STARTED;
			} else {
				// This exception is also caught by the catch-all below, which logs and throws a
				// new IllegalStateException with the same state text.
				throw new IllegalStateException("state =" + mState);
			}
		} catch (Exception x) { // catch all
			x.printStackTrace();
			if (mState == State.STATE_PREPARED) {
				LOG("Error starting player");
			} else {
				LOG("Error resuming player");
			}
			throw new IllegalStateException("state =" + mState);
		}
		return;
	}

	@Override
	public void pause() throws IllegalStateException {
		LOG("pause " + mState);
		// Only a started player can be paused. Pausing while seeking or preparing throws.
		if (mState != State.STATE_STARTED) {
			throw new IllegalStateException("state =" + mState);
		}
		try {
			nativepauseresume(true);
			mState = State.STATE_PAUSED;
		} catch (Exception x) { // catch all
			x.printStackTrace();
			LOG("Error pausing player");
			throw new IllegalStateException("state =" + mState);
		}
		return;
	}

	@Override
	public void seekto(int msec) throws IllegalArgumentException,
			IllegalStateException, UnsupportedOperationException {
		LOG("seekto " + mState);
		// A negative position is still accepted when seeking is disabled, so it goes on to the
		// range and state checks.
		if (mSeekDisabled && msec >= 0) {
			throw new UnsupportedOperationException("seek is disabled");
		}
		// Parsed as (msec < 0 and mDuration != 0) or msec > mDuration. With mDuration 0, a
		// negative msec passes and any positive msec throws. With mDuration 60000, -1 and 60001
		// both throw.
		if (msec < 0 && mDuration != 0 || msec > mDuration) {
			throw new IllegalArgumentException("SeekPos(" + msec
					+ ") is not in the range of [0, " + mDuration + "]");
		} else if (mState != State.STATE_PAUSED && mState != State.STATE_STARTED) {
			throw new IllegalStateException("state =" + mState);
		} else {
			// The state change and native seek happen in the DO_SEEK handler 200 ms later. Until
			// then mState stays STARTED or PAUSED.
			mSeekPosition = msec;
			// delay the seek so that quickly repeated requests only run the last one
			mEventHandler.removeMessages(MsgTypes.DO_SEEK);
			Message m = mEventHandler.obtainMessage(MsgTypes.DO_SEEK, msec, 0);
			mEventHandler.sendMessageDelayed(m, 200L);
		}
	}

	@Override
	public void reset() {
		LOG("reset " + mState);
		// Setting IDLE first also stops the freeze check from rescheduling itself. mSettings, the
		// bitrates, mRetryCount, mLoopMode, mPauseBeforeRetry and the listeners are kept, so the
		// retry and loop paths can prepare again with them.
		mState = State.STATE_IDLE;

		mDuration = 0;
		mCurrentPosition = 0;
		mVideoHeight = 0;
		mVideoWidth = 0;
		mVideoSarHeight = 0;
		mVideoSarWidth = 0;
		mSeekPosition = -1;
		dataSourceUri = null;
		mVideoBitrateLimit = -1;
		mAudioBitrateLimit = -1;
		mSeekPosition = -1;
		mAudioStuckCount = 0;
		mVideoStuckCount = 0;
		mRetryOnStart = false;
		mSeekDisabled = false;
		
		nativereset();
		
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		// A null holder leaves any previous surface in place.
		if (sh != null) {
			mNativeSurface = sh.getSurface();
		}
	}

	@Override
	public void setDataSource(Uri uri) throws IllegalArgumentException,
			IllegalStateException {
		String scheme = uri.getScheme();
		String uriStr = (scheme == null || scheme.equals("file")) ? uri
				.getPath() : uri.toString();
		setDataSource(uriStr);
	}

	@Override
	public void setDataSource(String uri_string)
			throws IllegalArgumentException, IllegalStateException {
		// The 1000-character limit applies to the string after any Uri conversion. The state is
		// not checked here.
		if (uri_string == null) {
			throw new IllegalArgumentException(
					"URI_String is not set in bundle.");
		} else if (uri_string.length() > 1000) {
			throw new IllegalArgumentException("URI_String is too long to handle.");
		}
		dataSourceUri = uri_string;
		mSettings.putString("PlayerSettingKey.URI_String", uri_string);
	}

	@Override
	public void setDataSource(Bundle settings) throws IllegalArgumentException,
			IllegalStateException {
		// The whole bundle is validated before mSettings changes, so a rejected bundle leaves the
		// previous settings and retry options unchanged.
		String uri_string = settings.getString("PlayerSettingKey.URI_String");
		if (uri_string == null) {
			throw new IllegalArgumentException(
					"URI_String is not set in bundle.");
		} else if (uri_string.length() > 1000) {
			throw new IllegalArgumentException("URI_String is too long to handle.");
		}

		// Every value must be a String, an Integer or a Boolean. Any other type is rejected before
		// mSettings is replaced.
		Iterator<String> it = settings.keySet().iterator();
		while (it.hasNext()) {// quick check correctness of bundle
			String key = it.next();
			Object obj = settings.get(key);
			Class<String> strCls = java.lang.String.class;
			if (strCls.isInstance(obj)) {
				String val = (String) obj;
				LOG(key + ":" + val);
			} else if (Integer.class.isInstance(obj)) {
				int val_i = (Integer) obj;
				LOG(key + ":" + val_i);
			} else if (Boolean.class.isInstance(obj)) {
				LOG(key + ":" + obj);
			} else {
				throw new IllegalArgumentException(
						"The input bundle should contain only String/String or String/Int pairs");
			}
		}

		// The caller's bundle object itself becomes mSettings. Later prepareAsync and retry writes
		// therefore appear in it.
		mSettings = settings;

		// Each key missing from the bundle falls back to the same default the field was given at
		// declaration.
		mFreezeThreshold = mSettings.getInt(
				"PlayerSettingKey.FreezeThreshold_Int", 10);

		mMaxAutoRetry = mSettings.getInt("PlayerSettingKey.NumAutoRetry_Int",
				5);

		mAudioEnableRetry = mSettings.getBoolean(
				"PlayerSettingKey.AutoRetryWhenAudioFroze_Boolean", true);

		mVideoEnableRetry = mSettings.getBoolean(
				"PlayerSettingKey.AutoRetryWhenVideoFroze_Boolean", true);

		mRetryOnLirate = mSettings.getBoolean(
				"PlayerSettingKey.AudiLimitBitrateWhenStartFailed_Boolean",
				true);

		mEnableAutoRetry = mSettings.getBoolean(
				"PlayerSettingKey.AutoRetryWhenFail_Boolean", true);
	}

	/**
	 * Does nothing unless the state is IDLE. The URI from the most recent setDataSource call is
	 * used. The chosen URI is stored back into the bundle, so it survives the
	 * dataSourceUri clear in reset.
	 */
	@Override
	public void prepareAsync() throws IllegalStateException {
		LOG("prepareAsync " + mState);
		if (mState != State.STATE_IDLE) {
			return;
		}
		// A bundle URI wins over dataSourceUri. When only dataSourceUri is set, it is copied into
		// the bundle, because nativeinit reads the bundle.
		String uriStr = mSettings.getString("PlayerSettingKey.URI_String");
		if (uriStr != null) {
			dataSourceUri = uriStr;
		} else if (dataSourceUri != null) {
			mSettings.putString("PlayerSettingKey.URI_String", dataSourceUri);
		} else {
			// The call throws IllegalArgumentException, not IllegalStateException, when neither
			// source holds a URI, and mState stays IDLE.
			throw new IllegalArgumentException("URL is not set");
		}
		mState = State.STATE_PREPARING;

		// A stored value of -1 counts as missing. Example: before any bitrate event, Bitrate_Int
		// becomes -1 and PeakBitrate_Int becomes 1900000.
		int Bitrate_Int = mSettings.getInt("PlayerSettingKey.Bitrate_Int", -1);
		if (Bitrate_Int == -1) {
			mSettings.putInt("PlayerSettingKey.Bitrate_Int", mBitrate);
		}

		int PeakBitrate_Int = mSettings.getInt(
				"PlayerSettingKey.PeakBitrate_Int", -1);
		if (PeakBitrate_Int == -1) {
			mSettings.putInt("PlayerSettingKey.PeakBitrate_Int", mPeakBitrate);
		}

		int IsPDL_Int = mSettings.getInt("PlayerSettingKey.IsPDL_Int", -1);
		if (IsPDL_Int == -1) {
			mSettings.putInt("PlayerSettingKey.IsPDL_Int", 0);
		}
		
		LOG(mSettings.toString());
		// The weak reference is passed down, and notify later casts its first argument back to it.
		nativeinit(mSelfRef, mSettings);
	}

	@Override
	public int getVideoWidth() {
		return mVideoWidth;
	}

	@Override
	public int getVideoHeight() {
		return mVideoHeight;
	}

	@Override
	public int getVideoSarWidth() {
		return mVideoSarWidth;
	}

	@Override
	public int getVideoSarHeight() {
		return mVideoSarHeight;
	}

	@Override
	public boolean isPlaying() {
		return mState == State.STATE_STARTED;
	}

	@Override
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public int getDuration() {
		return mDuration;
	}

	@Override
	public void setLooping(boolean bLoop) {
		this.mLoopMode = bLoop;
	}

	@Override
	public boolean isLooping() {
		return this.mLoopMode;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	// ----------------------------------------------------------------------
	// event handler
	// ----------------------------------------------------------------------

	private static void notify(Object selfRef, int msg, int val1, int val2,
			int val3, int val4) {

		// selfRef must be the WeakReference passed to nativeinit, or the cast below fails. A
		// collected player only logs "Null object".
		LOG("notify msg=" + msg + "val1=" + val1 + "val2=" + val2
				+ "val3=" + val3 + "val4=" + val4);
		PVPCSPlayer player = ((WeakReference<PVPCSPlayer>) selfRef).get();
		if (player == null) {
			LOG("Null object");
		} else
			// player is allocated and object is valid
			if (player.mEventHandler != null) {
				Message m = player.mEventHandler.obtainMessage(msg, val1, val2);
				player.mEventHandler.sendMessage(m);
				// A VIDEO_SIZE event carries four values, but a Message holds two ints. val3 and
				// val4 follow at once as SAR_SIZE, and the size listener fires only after both
				// have been stored.
				if (m.what == MsgTypes.VIDEO_SIZE) {
					m = player.mEventHandler.obtainMessage(MsgTypes.SAR_SIZE,
							val3, val4);
					player.mEventHandler.sendMessage(m);
				}
			}
	}

	/**
	 * owner is the outer instance and player is the constructor argument. The constructor passes
	 * the outer instance, so both refer to the same object, and player is what listeners receive.
	 */
	private class EventHandler extends Handler {
		private PVPCSPlayer owner;
		private PVPCSPlayer player;

		public EventHandler(PVPCSPlayer player, Looper looper) {
			super(looper);
			this.owner = PVPCSPlayer.this;
			this.player = player;
			LOG("EventHandler ctor");
		}

		@Override
		public void handleMessage(Message msg) {

			// Cases that end in return are complete. LIRATE_REQ, START_FAILED, MEDIA_ERROR and
			// RECOVER end in break and fall through to the retry step at the end of this method.
			switch (msg.what) {
			case MsgTypes.FREEZE_RETRY_SETTINGS:
				// A zero argument turns automatic retry off for that track. A nonzero one leaves
				// the current setting, so this message can never turn retry back on.
				if (msg.arg1 == 0) {
					owner.mAudioEnableRetry = false;
				}
				if (msg.arg2 == 0) {
					owner.mVideoEnableRetry = false;
				}
				return;
			case MsgTypes.PREPARED:
				// A late PREPARED after a reset or a second prepare is ignored unless the state is
				// still PREPARING.
				if (owner.mState == State.STATE_PREPARING) {
					owner.mState = State.STATE_PREPARED;
					
					if (owner.mRetryOnStart)
					{
						owner.mRetryOnStart = false;
						try {
							owner.start();
							// Restores the pause that tryRetry recorded, so a retried stream that
							// was paused comes back paused.
							if (owner.mPauseBeforeRetry) {
								owner.pause();
								owner.mPauseBeforeRetry = false;
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
							// A failed automatic start posts RECOVER, which runs tryRetry and so
							// counts toward the retry limit.
							owner.SendMessage(MsgTypes.RECOVER);
						}
					} else if (owner.mOnPreparedListener != null) {
						owner.mOnPreparedListener.onPrepared(player, owner.mLiveStream);
					}
				}
				return;

			case MsgTypes.PLAYBACK_COMPLETE:
				LOG("PLAYBACK_COMPLETE_EVENT, mLoopMode=" + owner.mLoopMode
						+ " mSeekDisabled=" + owner.mSeekDisabled);

				if (owner.mLoopMode) {
					if (owner.mOnInfoListener != null) {
						owner.mOnInfoListener.onInfo(player, 7, 0);
					}
					// Loop mode restarts from the beginning by resetting and preparing again.
					// mRetryOnStart makes the new PREPARED start playback itself instead of
					// calling onPrepared.
					owner.reset();
					owner.mRetryOnStart = true;
					owner.prepareAsync();
				} else if (owner.mOnCompletionListener != null) {
					if (owner.mState == State.STATE_STARTED) {
						// Pausing first leaves the player in PAUSED, so a completion listener can
						// resume it with start().
						owner.pause();
					}
					owner.mOnCompletionListener.onCompletion(player);
				} else {
					owner.reset();
				}
				return;

			case MsgTypes.DURATION:
				LOG("DURATION_EVENT");
				owner.mDuration = msg.arg1;
				return;

			case MsgTypes.PROGRESS:
				LOG("PROGRESS_EVENT " + msg.arg1);
				owner.mCurrentPosition = msg.arg1;
				return;

			case MsgTypes.VIDEO_SIZE:
				LOG("VideoSize: width=" + msg.arg1 + ", height=" + msg.arg2);
				owner.mVideoWidth = msg.arg1;
				owner.mVideoHeight = msg.arg2;
				return;

			case MsgTypes.SAR_SIZE: {
				LOG("VideoSize: mClipSarWidth=" + msg.arg1
						+ ", mClipSarHeight=" + msg.arg2);
				owner.mVideoSarWidth = msg.arg1;
				owner.mVideoSarHeight = msg.arg2;
				if (owner.mOnVideoSizeChangedListener != null) {
					owner.mOnVideoSizeChangedListener.onVideoSizeChanged(player,
							owner.mVideoWidth, owner.mVideoHeight,
							owner.mVideoSarWidth, owner.mVideoSarHeight);
				}
				return;
			}
			case MsgTypes.DO_SEEK: {
				// Drops a seek that a newer seekto has replaced. The state moves to SEEKING or
				// SEEKING_PAUSED only here, just before the native call.
				if (owner.mSeekPosition == msg.arg1) {
					if (owner.mState == State.STATE_STARTED) {
						owner.mState = State.STATE_SEEKING;
					} else if (owner.mState == State.STATE_PAUSED) {
						owner.mState = State.STATE_SEEKING_PAUSED;
						LOG("DO_SEEK STATE_SEEKING_PAUSED");
					}
					owner.nativeseek(msg.arg1);
				}
				return;
			}
			case MsgTypes.PLAYBACK_SEEK_COMPLETE: {
				if (owner.mState == State.STATE_SEEKING) {
					owner.mState = State.STATE_STARTED;
				} else if (owner.mState == State.STATE_SEEKING_PAUSED) {
					// An argument of -1 marks a paused seek as STARTED without any native call.
					// Any other value resumes through start(), which needs the state set to PAUSED
					// first.
					if (msg.arg1 == -1) {
						owner.mState = State.STATE_STARTED;
					} else {
						try {
							owner.mState = State.STATE_PAUSED;
							owner.start();
						} catch (IllegalStateException e) {
							e.printStackTrace();
							// On failure the seek listener is skipped and recovery is requested
							// instead.
							owner.SendMessage(MsgTypes.RECOVER);
							return;
						}
					}
				}

				if (owner.mOnSeekCompleteListener != null) {
					owner.mOnSeekCompleteListener.onSeekComplete(player);
				}
				return;
			}
			case MsgTypes.BUFFERING_START:
				owner.mBuffering = true;
				return;
			case MsgTypes.BUFFERING_END:
				owner.mBuffering = false;
				return;
			case MsgTypes.LIVE_STREAM:
				owner.mLiveStream = true;
				return;
			case MsgTypes.LOST_SYNC: {
				if (owner.mOnInfoListener != null) {
					owner.mOnInfoListener.onInfo(player, 4, 0);
				}
			}
				return;
			case MsgTypes.BAD_INTERLEAVING: {
				LOG("Content Poorly Interleaved");
				if (owner.mOnInfoListener != null) {
					owner.mOnInfoListener.onInfo(player, 5, 0);
				}
			}
				return;
			case MsgTypes.SEEK_DISABLED: {
				LOG("JAVA SEEK DISABLED");
				owner.mSeekDisabled = true;
				if (owner.mOnInfoListener != null) {
					owner.mOnInfoListener.onInfo(player, 6, 0);
				}
				return;
			}
			case MsgTypes.BSS_TO_BITRATE: {
				LOG("bss to bitrate " + msg.arg1);
				owner.mBitrate = msg.arg1;
				if (owner.mOnInfoListener != null) {
					// The info value is in kilobits per second. Example: 850000 is reported as
					// 850.
					owner.mOnInfoListener.onInfo(player, 2,
							owner.mBitrate / 1000);
				}
				// A new bitrate clears both limits. The next video freeze therefore asks for a
				// lower rate again before forcing a recovery.
				owner.mAudioBitrateLimit = -1;
				owner.mVideoBitrateLimit = -1;
				return;
			}
			case MsgTypes.VBR_AUDIO_LIMIT: {
				owner.mAudioStuckCount = 0;
				owner.mAudioBitrateLimit = msg.arg1;
				return;
			}
			case MsgTypes.VBR_VIDEO_LIMIT: {
				owner.mVideoStuckCount = 0;
				owner.mVideoBitrateLimit = msg.arg1;
				// Also resets the retry counter, so each video limit gives a fresh set of
				// automatic retries.
				owner.mRetryCount = 0;
				return;
			}
			case MsgTypes.LIRATE_REQ: {
				if (owner.mRetryOnLirate) {
					// Lowers the peak to one below the current bitrate. Example: 850000 gives
					// 849999, reported as 849. The break then runs tryRetry, which writes this
					// peak into the settings before preparing again.
					owner.mPeakBitrate = owner.mBitrate - 1;
					if (owner.mOnInfoListener != null) {
						owner.mOnInfoListener.onInfo(player, 3,
								owner.mPeakBitrate / 1000);
					}
				}
				break;
			}
			case MsgTypes.ON_ERROR: {
				owner.reset();
				if (owner.mOnErrorListener != null) {
					// The third argument is msg.what, which is always 99 in this case. The reset
					// comes first, so the listener sees an IDLE player.
					owner.mOnErrorListener.onError(player, 2, msg.what);
				}
				return;
			}
			case MsgTypes.START_FAILED:
			case MsgTypes.MEDIA_ERROR:
			case MsgTypes.RECOVER:
				break;
			case MsgTypes.DELAYED_CHECK_STUCK: {
				// Counting is skipped while buffering or in any state other than STARTED. Both
				// counters keep rising once past the threshold, so each later tick triggers again
				// until reset clears them. Example: with a threshold of 10, the eleventh counted
				// tick fires.
				if (owner.mState == State.STATE_STARTED
						&& owner.mBuffering == false) {
					{
						owner.mAudioStuckCount++;
						if (owner.mAudioStuckCount > owner.mFreezeThreshold && owner.mAudioEnableRetry) {
							owner.SendMessage(MsgTypes.RECOVER);
						}
					}
					{
						owner.mVideoStuckCount++;
						if (owner.mVideoStuckCount > owner.mFreezeThreshold && owner.mVideoEnableRetry) {
							// The first video freeze with no limit yet asks for a lower peak rate
							// through LIRATE_REQ. After a limit exists, the freeze goes straight
							// to RECOVER.
							if (owner.mVideoBitrateLimit == -1) {
								owner.SendMessage(MsgTypes.LIRATE_REQ);
							} else {
								owner.SendMessage(MsgTypes.RECOVER);
							}
						}
					}
				}
				if (owner.mState != State.STATE_IDLE) {
					// check again in one second
					owner.mEventHandler.removeMessages(MsgTypes.DELAYED_CHECK_STUCK);
					owner.mEventHandler
					.sendMessageDelayed(
							owner.mEventHandler
							.obtainMessage(MsgTypes.DELAYED_CHECK_STUCK),
							1000L);
				}
				return;
			}
			default:
				LOG("Unknown Event!");
				return;
			}

			// try reset playback engine and params and then recover
			if (tryRetry() == false && owner.mOnErrorListener != null) {
				owner.mOnErrorListener.onError(player, 1, msg.what);
			}
		}

		/**
		 * Returns true only when a new prepare was started. reset does not clear mRetryCount, so
		 * the count survives across retries until it passes mMaxAutoRetry or a VBR_VIDEO_LIMIT
		 * clears it.
		 */
		private boolean tryRetry() {
			boolean isRetryFine = false;
			if (owner.mEnableAutoRetry) {
				try {
					if (owner.mState == State.STATE_PAUSED) {
						// This check must run before reset, which sets the state to IDLE.
						owner.mPauseBeforeRetry = true;
					}
					owner.reset();
					owner.mRetryCount++;

					// With the default limit of 5, the sixth consecutive retry gives up. It clears
					// the counter and the queued retry triggers so that they do not start another
					// round.
					if (owner.mRetryCount > owner.mMaxAutoRetry) {
						owner.mRetryCount = 0;
						owner.mEventHandler.removeMessages(MsgTypes.LIRATE_REQ);
						owner.mEventHandler.removeMessages(MsgTypes.START_FAILED);
						owner.mEventHandler.removeMessages(MsgTypes.RECOVER);
						LOG("Reset " + owner.mMaxAutoRetry + " times, gave up");
						isRetryFine = false;
					} else {
						// The current bitrate and the possibly lowered peak are written into the
						// settings that the following nativeinit reads.
						owner.mSettings.putInt(
								"PlayerSettingKey.Bitrate_Int",
								owner.mBitrate);
						owner.mSettings.putInt(
								"PlayerSettingKey.PeakBitrate_Int",
								owner.mPeakBitrate);

						owner.mRetryOnStart = true;

						// The state is IDLE after reset, so this prepare always proceeds. It
						// throws only if no URI is available.
						owner.prepareAsync();
						isRetryFine = true;
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
					isRetryFine = false;
				}
			}
			return isRetryFine;
		}
	}

	// Event codes shared with the native player
	protected class MsgTypes {
		/**
		 * The event and DO_SEEK values come from notify or from this class's own SendMessage
		 * calls. DELAYED_CHECK_STUCK equals the literal 64 that start sends.
		 */
		private static final int FREEZE_RETRY_SETTINGS = 2;
		private static final int PREPARED = 4;
		private static final int MEDIA_ERROR = 5;
		private static final int DURATION = 7;
		private static final int PROGRESS = 8;
		private static final int VIDEO_SIZE = 9;
		private static final int PLAYBACK_COMPLETE = 10;
		private static final int VBR_AUDIO_LIMIT = 11;
		private static final int VBR_VIDEO_LIMIT = 12;
		private static final int LIRATE_REQ = 13;
		private static final int BSS_TO_BITRATE = 15;
		private static final int PLAYBACK_SEEK_COMPLETE = 16;
		private static final int START_FAILED = 17;
		private static final int BUFFERING_START = 19;
		private static final int BUFFERING_END = 20;
		private static final int RECOVER = 21;
		private static final int LIVE_STREAM = 22;
		private static final int LOST_SYNC = 23;
		private static final int BAD_INTERLEAVING = 24;
		private static final int SEEK_DISABLED = 25;
		private static final int SAR_SIZE = 26;
		private static final int DO_SEEK = 32;
		private static final int DELAYED_CHECK_STUCK = 64;
		private static final int ON_ERROR = 99;
	};

};
