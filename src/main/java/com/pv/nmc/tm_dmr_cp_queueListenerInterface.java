package com.pv.nmc;

/** Receives the queue events of a renderer context (see tm_dmr_cp_j). */
public interface tm_dmr_cp_queueListenerInterface {
  void queueCallback(int context, int queueIndex, int length, int playIndex);
}
