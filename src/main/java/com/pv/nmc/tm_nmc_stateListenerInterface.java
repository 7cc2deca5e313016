package com.pv.nmc;

/** Receives state notifications (see tm_nmc_common_j.registerStateListener). */
public interface tm_nmc_stateListenerInterface {
  void stateCallback(String serviceId, String stateName);
}
