package com.media.renderers;

import android.os.Message;

/**
 * Runnable that notifies the observers of a {@code StateNotifier} with a message
 *
 */
final class NotifyRunnable implements Runnable {

    final StateNotifier owner;
    final Message message;

    NotifyRunnable(StateNotifier owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    /**
     * Marks the notifier as changed and passes the message to its observers
     */
    @Override
    public final void run() {
        // notifyObservers does nothing unless the changed flag is set first, and it clears the
        // flag again afterwards.
        owner.setChanged();
        owner.notifyObservers(message);
    }
}
