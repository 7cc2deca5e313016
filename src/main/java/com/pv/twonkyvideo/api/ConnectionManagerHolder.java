package com.pv.twonkyvideo.api;

/**
 * Holds the lazily created ConnectionManager instance.
 */
final class ConnectionManagerHolder
{
    /**
     * Created on first access to this class; class initialization guarantees it happens once.
     */
    static final ConnectionManager instance = new ConnectionManager();

    private ConnectionManagerHolder() {
    }
}
