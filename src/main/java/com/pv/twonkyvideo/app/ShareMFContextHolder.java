package com.pv.twonkyvideo.app;

import android.content.Context;

/**
 * Pairs a share activity with a context. Only the context can be reassigned.
 */
public final class ShareMFContextHolder {
    final ShareMFActivityBase activity;
    Context context;

    public ShareMFContextHolder(ShareMFActivityBase activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
