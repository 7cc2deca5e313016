/*
 * Receives the Uri of a downloaded file once it is saved.
 */
package com.pv.twonkyvideo.common;

import android.net.Uri;

public interface DownloadCallback
{
    public void onFileSaved(final Uri filepath);
}
