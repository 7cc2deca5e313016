/*
 * Routes each Renderer call to one of three renderers, chosen per item in openVideo. DLNA
 * bookmarks go to an NmcRenderer, HLS playlists go to a LocalVideoRenderer once the PCS library
 * has loaded, and everything else goes to a MediaPlayerRenderer. The constructor starts the loader
 * service and registers a cursor listener; their callbacks later fill pcsRenderer and
 * remoteRenderer. Every other call forwards to the active renderer, returning null or 0 before
 * anything is opened. A surface must be set before openVideo, which returns false without one.
 */
package com.media.renderers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.d.table.ListingTable;
import com.pv.dmr.MediaRendererPlayer;
import com.pv.service.TmsMonitor;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.app.NmcIconResolver;
import com.pv.twonkyvideo.managers.MdnsManager;
import com.pv.twonkyvideo.twonky.TmsCursorHelper;

public class RoutingRenderer implements Renderer
{

	static final String TAG = RoutingRenderer.class.getSimpleName();

	/**
	 * Package-visible so that PlayerLoadReceiver can build the PCS renderer and stop the loader
	 * service with it.
	 */
	final Context context;

	/** Renderer for DLNA bookmarks, created once the renderer cursor is ready */
	NmcRenderer remoteRenderer;

	/** The embedded "TwonkyVideoRenderer" media renderer */
	final MediaRendererPlayer twonkyRenderer;

	/**
	 * Renderer for HLS playlists, available once the PCS player library has
	 * been loaded
	 */
	LocalVideoRenderer pcsRenderer;

	/**
	 * Default renderer instance
	 */
	private final MediaPlayerRenderer defaultRenderer;

	/** Currently active renderer instance */
	private Renderer activeRenderer;

	/** Renderer event listener delegate */
	private RendererListener listener;

	/**
	 * Kept so that openVideo can hand it to whichever renderer it selects, including renderers
	 * created after setSurface ran.
	 */
	private SurfaceHolder surfaceHolder;

	private final MdnsManager videoManager;

	/** Constructor */
	public RoutingRenderer(final Context context, final String id)
	{
		super();
		final String dbgLine = "LocalRenderers: " + id;
		this.context = context;
		defaultRenderer = new MediaPlayerRenderer(context);
		pcsRenderer = null;
		// new Handler() binds to the constructing thread's looper, so pcsRenderer is assigned on
		// that thread; until then, playlists go to the default renderer.
		PlayerLoadReceiver pcsLoaderServiceReceiver = new PlayerLoadReceiver(this, new Handler());
		Intent loaderIntent = new Intent(context, PCSLoaderService.class);
		loaderIntent.setAction("LoadPVPCS");
		loaderIntent.putExtra("ResultReceiver", pcsLoaderServiceReceiver);
		context.startService(loaderIntent);

		String mime = null;
		try
		{
			// Takes the first configured AV MIME type. If the resource is missing or the array is
			// empty, mime stays null and is passed on as null.
			mime = context.getResources().getStringArray(R.array.mimetypes_av)[0];
		} catch (ArrayIndexOutOfBoundsException e)
		{
			Log.e(TAG, "Could not read LDMR config files.");
		} catch (Resources.NotFoundException e)
		{
			Log.e(TAG, "Could not read LDMR config files.");
		}

		listener = null;
		twonkyRenderer = new MediaRendererPlayer(context, "TwonkyVideoRenderer", mime);
		TmsMonitor helper = new TmsMonitor(context);
		twonkyRenderer.setResolver(helper);
		videoManager = new MdnsManager(context);
		videoManager.init(helper);

		MetadataRecord.setFallback(new NmcIconResolver(context));
		// The cursor listener fills remoteRenderer later; a null cursor leaves bookmarks without a
		// renderer.
		ListingTable cursor = TmsCursorHelper.getRendererCursor();
		if (cursor != null)
		{
			cursor.addListener(new RendererReadyListener(this));
		} else
		{
			Log.e(TAG, "setRendererObserver(): Failed to get renderer cursor");
		}
	}

	/** Get the name of the currently active renderer. */
	@Override
	public final String getName()
	{
		return activeRenderer != null ? activeRenderer.getName() : null;
	}

	/** Set the current listener for renderer events. */
	@Override
	public final void setListener(final RendererListener listener)
	{
		// Reaches a renderer only at the next openVideo, which passes it on; the active renderer
		// keeps the previous listener until then.
		this.listener = listener;
	}

	/** Clear the listener from receiving any renderer events. */
	@Override
	public final void clearListener(final RendererListener listener)
	{
		if (this.listener != null && this.listener.equals(listener)) this.listener = null;
	}

	/**
	 * Start playing a media file.
	 * 
	 * @param uri
	 *            Media source
	 * @param autoPlay
	 *            Play immediately after having received enough data
	 * @param mime
	 *            Media MIME type
	 * @param seek
	 *            Position to seek to once prepared
	 * @return true if the selected renderer accepted the media.
	 */
	@Override
	public final boolean openVideo(final String uri, final boolean autoPlay, final String mime, final int seek)
	{
		final String dbgLine = "openVideo() " + uri + " autoplay: " + autoPlay + " mime: " + mime;

		boolean result = false;

		if (surfaceHolder == null) return false;

		// Select the renderer
		Renderer renderer;
		// Selection order: the bookmark MIME type wins first. Next, a playlist MIME type or a URI
		// containing ".m3u8" picks pcsRenderer, but only once it is loaded. For example, a ".m3u8"
		// URI with mime "video/mp4" goes to pcsRenderer if it exists, and to defaultRenderer
		// otherwise.
		if (mime != null && mime.equals("dlna_bookmark_mime_type"))
		{
			renderer = remoteRenderer;
		} else if (pcsRenderer != null && ((mime != null && LocalVideoRenderer.isPlaylistMime(mime)) || (uri != null && uri.contains(".m3u8"))))
		{
			/** URI points to a playlist */
			renderer = pcsRenderer;
		} else
		{
			renderer = defaultRenderer;
		}

		/** Reset previous renderer */
		if (activeRenderer != null && !activeRenderer.equals(renderer))
		{
			activeRenderer.reset();
		}

		this.activeRenderer = renderer;
		// A bookmark chosen before remoteRenderer exists leaves no active renderer, and openVideo
		// returns false.
		if (this.activeRenderer != null)
		{
			final String activeLine = "openVideo() mActiveRenderer " + activeRenderer.getName();
			renderer.setSurface(surfaceHolder);
			renderer.setListener(this.listener);
			// The caller's autoPlay is replaced with true, so the selected renderer always starts
			// once prepared.
			result = renderer.openVideo(uri, true, mime, seek);
		} else
		{
			Log.e(TAG, "No active renderer");
		}
		return result;
	}

	/**
	 * Begin/resume playback.
	 */
	@Override
	public final void play()
	{
		if (activeRenderer != null) this.activeRenderer.play();
	}

	@Override
	public final void resume()
	{
		if (activeRenderer != null) this.activeRenderer.resume();
	}

	@Override
	public final void pause()
	{
		if (activeRenderer != null) activeRenderer.pause();
	}

	/**
	 * Stops playback.
	 */
	@Override
	public final void stop()
	{
		final String dbgLine = "stop() " + activeRenderer;
		if (activeRenderer != null) activeRenderer.stop();
	}

	@Override
	public final void seekTo(int i)
	{
		if (activeRenderer != null) activeRenderer.seekTo(i);
	}

	/**
	 * Reset player
	 */
	@Override
	public final void reset()
	{
		if (activeRenderer != null) activeRenderer.reset();
	}

	@Override
	public final void clear()
	{
		if (activeRenderer != null) activeRenderer.clear();
	}

	@Override
	public final void release()
	{
		if (activeRenderer != null)
		{
			activeRenderer.release();
		}
	}

	@Override
	public final PlayerState getState()
	{
		// Returns null, not a PlayerState, before any successful renderer selection.
		return this.activeRenderer != null ? activeRenderer.getState() : null;
	}

	@Override
	public final int getCurrentPosition()
	{
		return this.activeRenderer != null ? activeRenderer.getCurrentPosition() : 0;
	}

	@Override
	public final int getDuration()
	{
		return this.activeRenderer != null ? activeRenderer.getDuration() : 0;
	}

	@Override
	public final int getVideoWidth()
	{
		return this.activeRenderer != null ? activeRenderer.getVideoWidth() : 0;
	}

	@Override
	public final int getVideoHeight()
	{
		return this.activeRenderer != null ? activeRenderer.getVideoHeight() : 0;
	}

	/**
	 * Set SurfaceHolder to use for video rendering.
	 */
	@Override
	public final void setSurface(final SurfaceHolder sh)
	{
		final String dbgLine = "setDisplay() " + sh;
		surfaceHolder = sh;
		// Renderers that do not exist yet receive the surface later, in openVideo.
		if (defaultRenderer != null) defaultRenderer.setSurface(surfaceHolder);
		if (remoteRenderer != null) remoteRenderer.setSurface(surfaceHolder);
		if (pcsRenderer != null) pcsRenderer.setSurface(surfaceHolder);
	}

	@Override
	public final void setVolume(final int step)
	{
		if (activeRenderer != null) activeRenderer.setVolume(step);
	}

	@Override
	public final int getVolume()
	{
		return this.activeRenderer != null ? activeRenderer.getVolume() : 0;
	}
}
