package com.media.renderers;

import android.content.Context;
import android.util.Log;

import com.pv.twonkyvideo.managers.RendererSession;

import java.util.Observable;

/**
 * Process-wide singleton holding one local session and at most one remote session. release removes
 * all observers.
 */
public class RendererManager extends Observable {

    private static final String TAG = RendererManager.class.getSimpleName();

    private Context context;

	private RendererSession localRenderer;
	/**
	 * Currently selected remote renderer.
	 */
	private RendererSession remoteRenderer;
    
    private final RendererConfig config = new RendererConfig(this);
	/**
	 * Get the renderer singleton
	 */
    public static final RendererManager getInstance() {
        return RendererManagerHolder.INSTANCE;
    }

    /**
     * Initialise with a context and create the local renderer session
     * @param context
     */
    public final void init(final Context context) {
    	// Must run before getRenderer("localRenderer"), which dereferences localRenderer. context
    	// must be set before createRenderer uses it.
    	this.context = context;
    	this.localRenderer = this.createRenderer("localRenderer","TwonkyVideoRenderer");
    	this.remoteRenderer = null;
    }
    /**
     * Destroy the session object
     */
    public final void release() {
    	deleteObservers();
    	// Stop all sessions and their playlists
    	if(localRenderer != null) localRenderer.stopSessionAndPlaylist();
    	if(remoteRenderer != null) remoteRenderer.stopSessionAndPlaylist();
    }
    
    /**
     * Get a renderer session
     *
     * @param rendererId Renderer Id
     * @param rendererName Renderer Name
     * @return Requested new renderer session or null in error
     */
    public final RendererSession getRenderer(final String rendererId, final String rendererName) {
        final RendererSession ret;
        //
        if (rendererId == null) {
            Log.e(TAG, "RendererManager, invalid rendererId");
            ret = null;
        } else if ("localRenderer".equals(rendererId)) {
            this.localRenderer.validateSession(rendererId, "TwonkyVideoRenderer");
            ret = this.localRenderer;
        } else if (this.remoteRenderer == null) {
            this.remoteRenderer = this.createRenderer(rendererId, rendererName);
            ret = this.remoteRenderer;
        } else if (rendererId.equals(this.remoteRenderer.getRendererId())) {
            this.remoteRenderer.validateSession(rendererId, rendererName);
            // get the same renderer session
            ret = this.remoteRenderer;
        } else {
    		this.remoteRenderer.closeSession();
        	// Nulling first keeps createRenderer from also stopping the session just closed.
        	this.remoteRenderer = null;
        	this.remoteRenderer = this.createRenderer(rendererId, rendererName);
        	ret = this.remoteRenderer;
        }
        //
        return ret;
    }
    /**
     * Create a renderer session, stopping the previous session of the same kind
     * @param rendererId id of the current renderer
     */
    private final RendererSession createRenderer(final String rendererId, final String rendererName) {
        final RendererSession ret;
        if ("localRenderer".equals(rendererId)) {
            if (this.localRenderer != null) this.localRenderer.stopSessionAndPlaylist();
            this.localRenderer = new RendererSession(this.context, rendererId, "TwonkyVideoRenderer");
            ret = this.localRenderer;
        } else {
        	if (this.remoteRenderer != null) this.remoteRenderer.stopSessionAndPlaylist();
            this.remoteRenderer = new RendererSession(this.context, rendererId, rendererName);
            ret = this.remoteRenderer;
        }
        //
        return ret;
    }
    
    /**
     * Set selected renderer's name and id
     */
    public final void setRendererNames(final String id, final String name) {
        // Only records the selection; no session is opened or changed.
        config.rendererId = id;
        config.rendererName = name;
    }

	public final RendererConfig getConfig()
	{
		return config;
	}

    /**
     * @return Has renderer saved
     */
    public final boolean hasSelectedRenderer() {
        // A selection counts once an id is set; the name may still be null.
        return this.config.getRendererId() != null;
    }

	public final RendererSession getLocalRenderer()
	{
		return localRenderer;
	}
	public final RendererSession getRemoteRenderer()
	{
		return remoteRenderer;
	}

	public static boolean isLocalRenderer(String rendererId)
	{
		return "localRenderer".equals(rendererId);
	}

	/**
	 * Factory constructor of Renderer instances (both local and remote)
	 */
	public final Renderer newRenderer(final String rendererId) {
		if ("localRenderer".equals(rendererId)) {
			return new RoutingRenderer(context, rendererId);
		}else {
			return new NmcRenderer(rendererId, null);
		}
	}
	
}
