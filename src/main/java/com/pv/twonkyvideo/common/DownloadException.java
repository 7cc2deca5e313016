package com.pv.twonkyvideo.common;

/**
 * DownloadException is an exception thrown for errors during download
 * of a file.
 */
public final class DownloadException extends Exception {
    public DownloadException(String errString) {
        super(errString);
    }
}
