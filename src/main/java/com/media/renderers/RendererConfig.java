package com.media.renderers;

/**
 * Mutable selection holder written by RendererManager.setRendererNames. Both fields are null until
 * a renderer is selected.
 */
public final class RendererConfig {

	/**
	 * Back reference to renderer manager
	 */
	final RendererManager manager;
	String rendererName;
	/**
	 * ID of the selected renderer.
	 */
	String rendererId;

    RendererConfig(final RendererManager manager) {
        this(manager, null, null);
    }

    /**
     * The name comes before the id here, the reverse of setRendererNames.
     */
    private RendererConfig(final RendererManager manager, String name, String id) {
        super();
        this.manager = manager;
        this.rendererName = name;
        this.rendererId = id;
    }

    /**
     * @return Currently selected renderer id
     */
    public final String getRendererId() {
        return this.rendererId;
    }
}
