package com.pv.nmc;

/**
 * Receives the data of a download chunk by chunk: an empty array at the end, null on error.
 * Returning false stops the download.
 */
public interface tm_nmc_downloadListenerInterface {
  boolean downloadCallback(byte[] data);
}
