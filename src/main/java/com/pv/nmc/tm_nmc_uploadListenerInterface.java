package com.pv.nmc;

/** Fills the buffer with the next data of an upload and returns its length; 0 ends it. */
public interface tm_nmc_uploadListenerInterface {
  int uploadCallback(byte[] buffer);
}
