/*
 * Delivers native player events on the looper given at construction and routes each message code
 * to a listener on the owner. Error codes go to the error listener and info codes to the info
 * listener. Codes 4, 5 and 6 go to the progress, seek and playback completion listeners.
 * message.arg1 is passed on as the extra value or position, and codes with no case are ignored.
 */
package com.pv.pvplayerservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Handles player events notifications
 */
final class EventHandler extends Handler {

    /**
     * Supplies the listener fields; the separate player field is the instance passed to callbacks,
     * and PVPlayer constructs this with itself for both.
     */
    final PVPlayer owner;
    private PVPlayer player;

    public EventHandler(PVPlayer owner, PVPlayer player, Looper loop) {
        super(loop);
        this.owner = owner;
        this.player = player;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case PVPlayer.MEDIA_ERROR_UNKNOWN:
                // Logging only happens when PVPlayer.DEBUG is true, which it is not as declared.
                if (PVPlayer.DEBUG) {
                    Log.e("PVPlayer", "Unknown error event: " + message.arg1);
                }

                // Listener fields are read when the message is handled, not when it was queued, so
                // a listener set or cleared in between decides delivery.
                if (owner.errorListener != null) {
                    owner.errorListener.onErrorEventReceived(player,
                            PVPlayer.MEDIA_ERROR_UNKNOWN,
                            message.arg1);
                }
                break;
            case PVPlayer.AIRTUNES_CLIENT_CONNECTION_LOST:
                if (PVPlayer.DEBUG) {
                    Log.e("PVPlayer", "Lost connection for client with Id " + message.arg1);
                }

                if (owner.errorListener != null) {
                    owner.errorListener.onErrorEventReceived(player,
                            PVPlayer.AIRTUNES_CLIENT_CONNECTION_LOST,
                            message.arg1);
                }
                break;
            case PVPlayer.MEDIA_INFO_UNKNOWN:
                if (PVPlayer.DEBUG) {
                    Log.e("PVPlayer", "Unknown info event: " + message.arg1);
                }

                if (owner.infoListener != null) {
                    owner.infoListener.onInfoEventReceived(player,
                            PVPlayer.MEDIA_INFO_UNKNOWN,
                            message.arg1);
                }
                break;
            case PVPlayer.MEDIA_INFO_DURATION:
                if (PVPlayer.DEBUG) {
                    Log.e("PVPlayer", "duration: " + message.arg1);
                }

                if (owner.infoListener != null) {
                    owner.infoListener.onInfoEventReceived(player,
                            PVPlayer.MEDIA_INFO_DURATION,
                            message.arg1);
                }
                break;
            // Codes 4 to 6 have no named constants; for progress, arg1 is the media position in
            // milliseconds.
            case 4: // Progress callback
                if (PVPlayer.DEBUG) {
                    Log.e("PVPlayer", "position: " + message.arg1);
                }

                if (owner.progressListener != null) {
                    owner.progressListener.onProgressChanged(player,
                            message.arg1);
                }
                break;
            case 5: // Seek complete
                if (PVPlayer.DEBUG) {
                    Log.e("PVPlayer", "Seek complete");
                }

                // Seek and playback completion pass only the player; arg1 is unused.
                if (owner.seekListener != null) {
                    owner.seekListener.onSeekCompleted(player);
                }
                break;
            case 6: // Playback complete
                if (PVPlayer.DEBUG) {
                    Log.e("PVPlayer", "Playback complete");
                }

                if (owner.playbackCompletionListener != null) {
                    owner.playbackCompletionListener.onPlaybackCompleted(player);
                }
                break;
        }
    }
}
