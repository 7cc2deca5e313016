package com.pv.nmc;

/** Passed to the native metadata loaders. */
public interface tm_nmc_metadataListenerInterface {
}
