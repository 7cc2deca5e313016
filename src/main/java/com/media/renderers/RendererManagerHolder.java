/*
 * Holds the RendererManager singleton that getInstance returns, created when this class first
 * loads.
 */
package com.media.renderers;

final class RendererManagerHolder {
        static final RendererManager INSTANCE = new RendererManager();
        //
        private RendererManagerHolder() {
            super();
        }
}
