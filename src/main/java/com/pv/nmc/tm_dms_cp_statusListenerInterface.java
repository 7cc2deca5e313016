package com.pv.nmc;

/** Receives the status events of a media server context (see tm_dms_cp_j). */
public interface tm_dms_cp_statusListenerInterface {
  void statusCallback(int context, int status, String info);
}
