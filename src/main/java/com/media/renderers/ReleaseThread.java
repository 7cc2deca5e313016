/*
 * Resets and releases the renderer's MediaPlayer on its own thread, then nulls the renderer's
 * field so a later open creates a new player.
 */
package com.media.renderers;

import android.util.Log;

  final class ReleaseThread extends Thread {
     final MediaPlayerRenderer owner;

     ReleaseThread(MediaPlayerRenderer owner) {
         super();
         this.owner = owner;
     }

     @Override
     public final synchronized void run() {
         try {
             if(owner.mediaPlayer != null) {
                 owner.mediaPlayer.reset();
                 owner.mediaPlayer.release();
                 owner.mediaPlayer = null;
             }
         }
         catch (IllegalStateException e) {
             Log.e(MediaPlayerRenderer.TAG, "MediaPlayer release(): IllegalStateException ");
         }
         catch (NullPointerException ex) {
             Log.e(MediaPlayerRenderer.TAG, "MediaPlayer release(): NullPointerException ");
         }
     }
}
