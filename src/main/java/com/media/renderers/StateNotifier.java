package com.media.renderers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Observable;

/**
 * State event notifier class
 *
 */
public final class StateNotifier extends Observable {

    private Handler handler;

    public StateNotifier() {
        // The Handler binds to the constructing thread's looper, so construct this on a looper
        // thread. Observers are notified on that thread.
        handler = new Handler();
    }

    /**
     * Sends a player state event to the clients
     *
     * @param state The player state
     * @param id Event id
     */
    public final void sendStateEvent(PlayerState state, String id) {
        Message m = Message.obtain();
        // what 1 carries a Bundle with the state and id in obj.
        m.what = 1;

        Bundle b = new Bundle();
        b.putSerializable("EventStateKey", state);
        b.putString("EventIdKey", id);

        m.obj = b;

        postMessage(m);
    }

    /**
     * Sends an event carrying the given code to the clients
     *
     * @param errorCode Code passed along with the event
     */
    public final void sendEvent(int errorCode) {
        Message m = Message.obtain();
        // what 4 carries the code in arg1 and has no obj.
        m.what = 4;
        m.arg1 = errorCode;
        m.obj = null;

        postMessage(m);
    }

    public final void postMessage(Message message) {
        // Notification is deferred to the handler's thread instead of running on the caller's
        // thread.
        handler.post(new NotifyRunnable(this, message));
    }

    // Redeclared so NotifyRunnable in this package can mark the state changed.
    @Override
    protected synchronized void setChanged() {
        super.setChanged();
    }
}
