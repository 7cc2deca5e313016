package com.pv.nmc;

/**
 * ioctl command names for use with the NMC SDK.
 */

public class tm_nmc_ioctl {

    /** Sets NMC mode to be Standalone. */
    public static final String SET_MODE_STANDALONE = "SetNMCMode Standalone";
    /** Sets NMC mode to be Mobile. */
    public static final String SET_MODE_MOBILE = "SetNMCMode Mobile";
    /** Sets NMC mode to be Stationary. */
    public static final String SET_MODE_STATIONARY = "SetNMCMode Stationary";

    /** Sets the NMC data directory. */
    public static final String SET_DATA_DIR = "SetNMCDataDirectory";
    /** Sets the NMC UserAgent value. */
    public static final String SET_USER_AGENT = "SetNMCUserAgent";

    // Stationary Mode.
    /** Sets the Stationary Mode platform name. */
    public static final String SET_STATIONARY_PLATFORM = "SetStationaryPlatform";
    /** Sets the Stationary Mode poll interval. */
    public static final String SET_STATIONARY_POLL_INTERVAL = "SetStationaryPollInterval";
    /** Sets an NMC ini file property with key and value. */
    public static final String SET_INI_PROPERTY = "SetIniProperty";

    /**
     * Sets the log source.
     * @see #SET_LOG_LEVEL
     */
    public static final String SET_LOG_SOURCE = "SetLogSource";
    /** Sets the log level. */
    public static final String SET_LOG_LEVEL = "SetLogLevel";

    /** Start NMC running. */
    public static final String START = "StartNMC";

    /**
     * Stop NMC running.
     */
    public static final String STOP = "StopNMC";

    /** Rescans for new devices. */
    public static final String RESCAN = "NMCRescan";

    /**
     * Sets the request timeout.
     * @see #GET_REQUEST_TIMEOUT
     */
    public static final String SET_REQUEST_TIMEOUT = "SetNMCRequestTimeout";

    /** Gets the NMC clients. */
    public static final String GET_CLIENTS = "GetNMCClients";
    /** Gets the current run state. */
    public static final String GET_RUNSTATE = "GetNMCRunState";
    /** Gets the current NMC state. */
    public static final String GET_STATE = "GetNMCState";
    /**
     * Gets the NMC SDK version.
     */
    public static final String GET_VERSION = "GetNMCVersion";
    /** Gets the Stationary Mode base URL. */
    public static final String GET_STATIONARY_URL = "GetNMCStationaryURL";
    /** Gets the Stationary Mode base URL available status. */
    public static final String GET_STATIONARY_EXISTS = "GetNMCStationaryExists";
    /** Gets the Stationary Mode platform name. */
    public static final String GET_STATIONARY_PLATFORM = "GetStationaryPlatform";
    /** Gets the Stationary Mode poll interval. */
    public static final String GET_STATIONARY_POLL_INTERVAL = "GetStationaryPollInterval";

    /**
     * Gets the request timeout.
     * @see #SET_REQUEST_TIMEOUT
     */
    public static final String GET_REQUEST_TIMEOUT = "GetNMCRequestTimeout";

    /**
     * Gets an NMC ini file property.
     * @see #SET_INI_PROPERTY
     */
    public static final String GET_INI_PROPERTY = "GetIniProperty";
}
