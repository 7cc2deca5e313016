/*
 * SearchParams subtype whose only behaviour is reporting a fixed count of 10 from getCount.
 */
package com.pv.twonkyvideo.query;

public class PreferenceRequest extends SearchParams {
    private static final String tag = PreferenceRequest.class.getSimpleName();

    public PreferenceRequest() {
    }

    @Override
    public final int getCount() {
        return 10;
    }
}
