package com.pv.twonkyvideo;

/**
 * Build constants (the Android build would generate this class).
 */
public final class BuildConfig {
    /** Debug logging of the account pages. */
    public static final boolean DEBUG = false;
}
