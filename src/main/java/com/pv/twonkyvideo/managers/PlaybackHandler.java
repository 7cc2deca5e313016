/*
 * Runs playback requests for a RendererSession on the looper of the thread that built this
 * handler. prepare records the item's id and queues message 1000. play queues message 1001 only
 * when its item's id matches that recorded id, so each play needs a prepare before it. Message 24
 * passes an error code and text on to every session listener.
 */
package com.pv.twonkyvideo.managers;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.app.VideoItem;
import com.pv.twonkyvideo.ui.PlaybackCallback;

import java.util.List;

final class PlaybackHandler extends Handler
{
   /**
    * Id from the latest prepare; play consumes it and clearCurrent drops it.
    */
   private String currentId;

   final RendererSession manager;

   PlaybackHandler(RendererSession session)
   {
      this.manager = session;
   }

   public final void handleMessage(Message msg)
   {
      switch (msg.what)
      {
         case 1000:
         {
            // The item carried by message 1000 is not used; the playlist's current entry is
            // prepared instead, and with no playlist every listener gets status 21.
            if (manager.playlist != null)
            {
               manager.prepareUri(manager.playlist.getCurrent());
            }
            else for (PlaybackCallback listener : (List<PlaybackCallback>) manager.listeners)
            {
               listener.onStatusChanged(manager.getRendererId(), 21);
            }
            break;
         }
         case 1001:
         {
            manager.startPlayback((VideoItem) msg.obj);
            break;
         }
         case 24:
         {
            Log.e(RendererSession.TAG, "error message received ");

            if (manager.listeners.isEmpty())
            {
               Log.e(RendererSession.TAG, "error, No Session listener");
            }
            else
            {
               Log.e(RendererSession.TAG, "notifying listeners on error");
               for (PlaybackCallback listener : (List<PlaybackCallback>) manager.listeners)
               {
                  // arg1 holds the error code and obj its text; obj must be a String or the cast
                  // fails.
                  listener.onErrorReported(msg.arg1, (String) msg.obj);
               }
            }
            break;
         }
         default:
         {
            break;
         }
      }
   }

   public final void prepare(VideoItem item)
   {
      if (item != null)
      {
         Log.v(RendererSession.TAG, "PlaybackHandler::prepareMessage, id=" + item.getVideoId());

         currentId = item.getVideoId();
         Message preMsg = obtainMessage(1000, item);
         sendMessage(preMsg);
      }
   }

   public final void play(VideoItem item)
   {
      if (item != null)
      {
         Log.v(RendererSession.TAG, "PlaybackHandler::playMessage, id=" + item.getVideoId());

         if ((currentId != null) && (currentId.equals(item.getVideoId())))
         {
            Message msg = obtainMessage(1001, item);
            sendMessage(msg);
         }
         // Cleared whether or not the ids matched, so after any play a new prepare is needed
         // before another 1001 message can be sent.
         currentId = null;
      }
   }

   public final void clearCurrent()
   {
      currentId = null;
   }
}
