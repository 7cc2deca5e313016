/*
 * Handler that relays each message it receives to its owner, marking the owner changed and then
 * notifying the owner's observers with that message.
 */
package com.pv.twonkyvideo.query;

import android.os.Handler;
import android.os.Message;

final class TwitterHandler extends Handler {
    final TwitterShareProvider owner;

    TwitterHandler(TwitterShareProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        owner.setChanged();
        owner.notifyObservers(msg);
    }
}
