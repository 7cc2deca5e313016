package com.pv.nmc;

/** Receives the status events of a renderer context (see tm_dmr_cp_j). */
public interface tm_dmr_cp_statusListenerInterface {
  void statusCallback(int context, int status, String info);
}
