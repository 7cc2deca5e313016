/*
 * Relays the results of a TransferQueue to this object's own observers in two stages. The first
 * event either ends the relay on error, forwarding a new error event and unsubscribing, or checks
 * the renderer's content type and stays subscribed. The second event always unsubscribes and
 * forwards the event unchanged. Before each forward, any runnable pending on the renderer's
 * handler is cancelled.
 */
package com.media.renderers;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

final class PlaylistObserver extends Observable implements Observer {
    private boolean firstCallback;
    private final String name;
    final RendererQueue renderer;

    PlaylistObserver(RendererQueue renderer, String name) {
        this.firstCallback = true;
        this.renderer = renderer;
        if (name != null) {
            this.name = name;
        } else {
            // A null name is stored as an empty string.
            this.name = "";
        }

    }

    @Override
    public final void update(Observable observable, Object data) {
        if (!(data instanceof TransferEvent) || !(observable instanceof TransferQueue)) {
            Log.e(RendererQueue.LOG_TAG,
                    "Callback from unknown Observable: " + observable.toString());
            observable.deleteObserver(this);
        }

        TransferEvent event = (TransferEvent) data;
        if (this.firstCallback) {
            this.firstCallback = false;
            if (event.isError) {
                Log.e(RendererQueue.LOG_TAG,
                        "Could not download playlist- aborting due to error: " + event.message);
                String errorMessage = event.message;
                // setChanged is required, or notifyObservers sends nothing.
                this.setChanged();
                this.forwardResult(new TransferEvent(true, errorMessage, null));
                observable.deleteObserver(this);
            } else {
                // Only UNKNOWN reaches the default branch, which just logs; the observer stays
                // subscribed for the next event.
                switch (this.renderer.getRendererType()) {
                    case MUSIC:
                    case VIDEOS:
                    case PHOTOS:
                        break;
                    default:
                        Log.e(RendererQueue.LOG_TAG, "uploadToServer failed due to unknown content type.");

                }
            }
        } else {
            if (event.isError) {
                Log.e(RendererQueue.LOG_TAG,
                        "Could not upload playlist- aborting due to error: " + event.message);
            }

            observable.deleteObserver(this);
            this.setChanged();
            this.forwardResult(data);
        }

    }

    private void forwardResult(Object data) {
        if (this.renderer.pendingRunnable != null) {
            this.renderer.handler.removeCallbacks(this.renderer.pendingRunnable);
            this.renderer.pendingRunnable = null;
        }

        this.notifyObservers(data);
    }
}
