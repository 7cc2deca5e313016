/*
 * Sends playback usage events for one video to SearchManager2 through doQuery, tagged with the
 * source id. reportStop and reportComplete share the completed flag, so each tracker sends at most
 * one completion-type event. reportShare sends once, and reportPlayed sends on every call. A null
 * id or a negative device id is only logged, and the tracker is still built.
 */
package com.pv.twonkyvideo.managers;

import android.os.Bundle;
import android.util.Log;

import com.pv.twonkyvideo.app.QueryBuilder;

public class UsageTracker
{
   private static final String TAG = UsageTracker.class.getSimpleName();
   private boolean completed;
   private boolean reported;
   private boolean shared;
   private boolean started;
   private final int sourceId;
   private final String videoId;

   public UsageTracker(String id, int deviceId)
   {
      if ((id == null) || (deviceId < 0))
      {
         Log.e(TAG, "videoId = " + id + ", sourceId = " + deviceId);
      }
      this.videoId = id;
      this.started = false;
      this.shared = false;
      this.reported = false;
      this.completed = false;
      this.sourceId = deviceId;
   }

   public final void reportStop(int pos, int duration)
   {
      Bundle parameters = null;
      Log.i(TAG, "Usage: Stopping time: " + pos + " Duration: " + duration);

      // A zero pos or duration sends nothing. With duration 100000: pos 10000 gives UNDER_15SECS,
      // pos 40000 (ratio 2.5) gives OVER_30_SECS, pos 60000 (ratio about 1.67) gives OVER_50PCT
      // and pos 100000 gives COMPLETE. Pos 20000, or pos 50000 with its ratio of exactly 2,
      // matches no branch, so nothing is sent and completed stays false.
      if ((!this.reported) && (!this.completed) && ((pos != 0) && (duration != 0))) {
         if (pos < 15000) {
            parameters = QueryBuilder.buildUsage("PLAYED_STOPPED_UNDER_15SECS", this.videoId);
         } else if ((pos > 30000) && ((float) duration / pos > 2.0F)) {
            parameters = QueryBuilder.buildUsage("PLAYED_OVER_30_SECS", this.videoId);
         } else if ((duration > pos) && ((double) duration / pos < 2.0D)) {
            parameters = QueryBuilder.buildUsage("PLAYED_OVER_50PCT", this.videoId);
         } else if (duration <= pos) {
            parameters = QueryBuilder.buildUsage("PLAYED_COMPLETE", this.videoId);
         }
         if (parameters != null)
         {
            this.completed = true;
            sendUsage(parameters);
         }
      }
   }

   public final void reportPlayed()
   {
      sendUsage(QueryBuilder.buildUsage("PLAYED_ITEM", this.videoId));
   }

   public final void reportShare()
   {
      if (!this.shared)
      {
         this.shared = true;
         sendUsage(QueryBuilder.buildUsage("SHARE_ITEM", this.videoId));
      }
   }

   private void sendUsage(Bundle bundle)
   {
      SearchManager2.getInstance().doQuery(bundle, this.sourceId);
   }

   public final void reportComplete() {
      if (!this.completed)
      {
         this.completed = true;
         sendUsage(QueryBuilder.buildUsage("PLAYED_COMPLETE", this.videoId));
      }
   }
}
