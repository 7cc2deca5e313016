package com.pv.twonkyvideo.app;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens. Only the error screen is here yet; the screens package brings the
 * rest.
 */
public final class Navigator {

    private Navigator() {
    }

    /**
     * Opens the error screen for an error code and its detail text. NEW_TASK, because callers
     * pass the application context.
     */
    public static void showError(Context ctx, int code, String detail) {
        Intent intent = new Intent(ctx, ErrorHandlerActivity.class);
        intent.putExtra("com.pv.twonkyvideo.errorCode", code);
        intent.putExtra("com.pv.twonkyvideo.errorDetail", detail);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
