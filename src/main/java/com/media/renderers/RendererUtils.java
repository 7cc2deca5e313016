/*
 * Has no members; the private constructor prevents instantiation.
 */
package com.media.renderers;

/**
 * Utilities
 *
 */
public final class RendererUtils {

    private RendererUtils() {
    }
}
