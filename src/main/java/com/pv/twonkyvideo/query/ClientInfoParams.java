/*
 * Holds a single client_version key with an empty value, and reports a count of 13.
 */
package com.pv.twonkyvideo.query;

public final class ClientInfoParams extends ResultLoader {
    public static final String CLIENT_PARAMS[] = {
        "client_version", ""
    };

    public ClientInfoParams() {
    }

    @Override
    public final int getCount() {
        return 13;
    }
}
