/*
 * Carries one server row's name, bookmark and icon; populateServerList fills it in and sets it as
 * the item view's tag.
 */
package com.pv.twonkyvideo.app;

import android.graphics.Bitmap;

final class ServerInfo {
    String name;
    String bookmark;
    Bitmap icon;

    ServerInfo() {
    }
}
