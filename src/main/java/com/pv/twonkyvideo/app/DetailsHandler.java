/*
 * Finishes a VideoItem details request on this handler's thread. Message 2001 with arg1 0 loads
 * the query results into the item and reports success. Any other arg1 reports failure.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.managers.SearchManager2;

final class DetailsHandler extends Handler
{
  final VideoItem item;

  DetailsHandler(VideoItem item)
  {
    this.item = item;
  }

  public final void handleMessage(Message msg)
  {
    if (msg.what == 2001)
    {
      if (msg.arg1 == 0)
      {
        // If getResults2 gives null at this point, the listener is not called at all.
        Cursor cursor = SearchManager2.getInstance().getResults2(this.item.queryId);
        if (cursor != null)
        {
          this.item.setDetails(cursor, this.item.sourceId);
          if (this.item.listener != null)
            this.item.listener.onDetailsReady(this.item.videoId, true);
        }
      }
      else if (this.item.listener != null)
      {
        Log.e(this.item.logTag, "handleMessage, notify listener itemDetailsFailed");
        this.item.listener.onDetailsReady(this.item.videoId, false);
      }
    }
  }
}
