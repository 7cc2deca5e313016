package com.pv.twonkyvideo.app;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pv.twonkyvideo.common.MessageHelper;
import com.pv.twonkyvideo.managers.SearchManager2;

import java.util.Observable;
import java.util.Observer;

import junit.framework.Assert;

/**
 * A video entry filled from a cursor row. While a details query is pending it observes
 * SearchManager2, and it reports results through ItemDetailsListener.
 */
public class VideoItem extends Observable
  implements Observer
{
  ItemDetailsListener listener;
  final String logTag = VideoItem.class.getSimpleName();
  String videoId = null;
  private VideoDetails details;
  private final Handler handler = new DetailsHandler(this);
  private boolean detailsLoaded = false;
  private String streamName = null;
  private String serviceName = null;
  private String mimeType = null;
  int queryId;
  int sourceId;
  private String videoName = null;
  private UriHistory uriList;
  private Uri unravelledUri;

  private VideoItem()
  {
  }

  /**
   * uriList is always created here, even when a null cursor leaves details unloaded.
   */
  private VideoItem(Cursor paramCursor, int paramInt, String paramString)
  {
    this.videoId = paramString;
    this.sourceId = paramInt;
    this.uriList = new UriHistory();
    if (paramCursor != null)
    {
      setDetails(paramCursor, this.sourceId);
      return;
    }
    this.detailsLoaded = false;
  }

  // Creates an item holding only the video id, used for lookups
  public VideoItem(String paramString, byte paramByte)
  {
    this(paramString);
  }

  public VideoItem(Cursor paramCursor, int paramInt)
  {
    this(paramCursor, paramInt, null);
  }

  private VideoItem(String paramString)
  {
    this(null, -1, paramString);
  }

  /**
   * Equality and hash use only videoId. An item with a null id equals nothing, not even itself,
   * and hashes to 0.
   */
  public boolean equals(Object paramObject)
  {
    if ((paramObject != null) && ((paramObject instanceof VideoItem)) && (this.videoId != null))
      return this.videoId.equals(((VideoItem)paramObject).videoId);
    return false;
  }

  public int hashCode()
  {
    int i;
    if (this.videoId != null)
      i = this.videoId.hashCode();
    else
      i = 0;
    return i;
  }

  /**
   * Each call replaces the listener. Loaded details are reported synchronously. Query sources
   * register as observer before dispatching, so update() can match the returned queryId. The
   * observer is removed again when queryId is not positive. Sources 1 and 2 call the listener on a
   * new thread.
   */
  public final void requestDetails(ItemDetailsListener paramItemDetailsListener)
  {
    this.listener = paramItemDetailsListener;
    if (!this.detailsLoaded)
    {
      String str1 = this.videoId;
      String str2 = "requestDetails, this=" + toString() + ", videoId=" + str1 + ", sourceId=" + this.sourceId;
      if (str1 != null)
      {
        Bundle localBundle = QueryBuilder.buildVideoDetails(str1);
        switch (this.sourceId)
        {
        case 0:
        case 4:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 11:
          {
            String str3 = "requestDetails: MF_VIDEO, query=" + localBundle.toString();
            SearchManager2.getInstance().addObserver(this);
            this.queryId = SearchManager2.getInstance().doQuery(localBundle, this.sourceId);
            String str4 = "requestDetails: query dispatched, queryId=" + this.queryId;
            break;
          }
        case 1:
        case 2:
          if (this.listener != null)
            new Thread(new DetailsNotifier(this)).start();
          break;
        case 3:
          Assert.fail("Smartlist source cannot be used for details query");
          break;
        default:
          break;
        }
        if (this.queryId <= 0)
          SearchManager2.getInstance().deleteObserver(this);
      }
    }
    else if (this.listener != null)
    {
      this.listener.onDetailsReady(this.videoId, true);
    }
  }

  public final String getVideoId()
  {
    return this.videoId;
  }

  public final String getMimeType()
  {
    return this.mimeType;
  }

  public final String getVideoName()
  {
    return this.videoName;
  }

  public final Uri getUri()
  {
    return this.uriList.getCurrent();
  }

  /**
   * Returns null when no URI is stored.
   */
  public final String getUriString()
  {
    String str;
    try
    {
      str = this.uriList.getCurrent().toString();
    }
    catch (NullPointerException localNullPointerException)
    {
      Log.e(this.logTag, "getUriString, Uri is null");
      str = null;
    }
    return str;
  }

  public final Uri getUnravelledUri()
  {
    return this.unravelledUri;
  }

  public final void setUnravelledUri(Uri paramUri)
  {
    String str = "setUnravelledUri to " + paramUri;
    this.unravelledUri = paramUri;
  }

  public final boolean hasUri()
  {
    return this.uriList.getCurrent() != null;
  }

  /**
   * The cursor is moved to the first row if it has not been positioned yet. For query sources
   * every remaining row is scanned. Example: rows webm then mp4 give URIs [mp4, webm], with
   * mimeType set to the mp4 format string.
   */
  public final void setDetails(Cursor paramCursor, int paramInt)
  {
    if (paramCursor == null)
    {
      Log.e(this.logTag, "seDetails, cursor is null");
      return;
    }
    if ((paramCursor.getPosition() == -1) && (!paramCursor.moveToFirst()))
      Log.e(this.logTag, "setDetails, cursor move failed");
    this.sourceId = paramInt;
    switch (paramInt)
    {
    case 0:
    case 3:
    case 4:
    case 5:
    case 6:
    case 8:
    case 9:
    case 10:
    case 11:
      {
        int n = paramCursor.getColumnIndex("_id");
        if (n == -1)
        {
          Log.e(this.logTag, "setDetails id column not found");
          return;
        }
        try
        {
          this.videoId = paramCursor.getString(n);
        }
        catch (CursorIndexOutOfBoundsException localCursorIndexOutOfBoundsException)
        {
          Log.e(this.logTag, "setDetails, id col idx=" + n + ", error=" + localCursorIndexOutOfBoundsException.getMessage());
          // "-1" marks a failed id read. It is negative, so it takes the streamUrl branch below.
          this.videoId = "-1";
        }
        int i1 = paramCursor.getColumnIndex("videoName");
        if (i1 != -1)
          this.videoName = paramCursor.getString(i1);
        int i2 = paramCursor.getColumnIndex("serviceName");
        if (i2 != -1)
          this.serviceName = paramCursor.getString(i2);
        int i3 = paramCursor.getColumnIndex("format");
        String str3 = "";
        int i4 = paramCursor.getPosition();
        if (i3 != -1)
        {
          // MP4 streams go first; other formats except 3GPP are kept as fallbacks
          do
          {
            String str4 = paramCursor.getString(i3);
            String str5 = paramCursor.getString(paramCursor.getColumnIndex("streamUrl"));
            if (str5 != null)
            {
              if ((str4 != null) && (str4.contains("mp4")))
              {
                this.uriList.push(Uri.parse(str5));
                str3 = str4;
              }
              else if ((str4 != null) && (!str4.contains("3gpp")))
              {
                this.uriList.append(Uri.parse(str5));
              }
            }
          }
          while (paramCursor.moveToNext());
        }
        this.mimeType = str3;
        // videoId must be numeric here, or Integer.valueOf throws NumberFormatException. A
        // negative id pushes streamUrl in front and marks details as loaded.
        if (Integer.valueOf(this.videoId).intValue() < 0)
        {
          int i5 = paramCursor.getColumnIndex("streamUrl");
          if (i5 != -1)
          {
            if (i3 != -1)
              paramCursor.moveToPosition(i4);
            this.uriList.push(Uri.parse(paramCursor.getString(i5)));
            this.detailsLoaded = true;
          }
        }
        break;
      }
    case 1:
      {
        // Bookmarked items use their id as the stream URI
        int i = paramCursor.getColumnIndex("_id");
        if (i != -1)
        {
          String str1 = paramCursor.getString(i);
          if (str1 == null)
          {
            Log.e(this.logTag, "createPlaylistItem() Library_data id is null");
            return;
          }
          String str2 = "createPlaylistItem() Library_data id " + str1;
          this.videoId = str1;
          this.mimeType = "dlna_bookmark_mime_type";
          this.uriList.push(Uri.parse(str1));
          // The unravelled URI is set at once, so a download check can use it without a details
          // query.
          setUnravelledUri(this.uriList.getCurrent());
        }
        int j = paramCursor.getColumnIndex("videoName");
        if (j != -1)
          this.videoName = paramCursor.getString(j);
        break;
      }
    // The mime type comes from the "type" column and is "" when the column or value is missing.
    default:
      {
        int k = paramCursor.getColumnIndex("_id");
        if (k != -1)
          this.videoId = paramCursor.getString(k);
        int m = paramCursor.getColumnIndex("videoName");
        if (m != -1)
          this.videoName = paramCursor.getString(m);
        int i6 = paramCursor.getColumnIndex("streamUrl");
        if (i6 != -1)
          this.uriList.push(Uri.parse(paramCursor.getString(i6)));
        int i7 = paramCursor.getColumnIndex("type");
        String str6;
        if (i7 != -1)
          str6 = paramCursor.getString(i7);
        else
          str6 = null;
        if (str6 != null)
          this.mimeType = str6;
        else
          this.mimeType = "";
        break;
      }
    }
    this.details = new VideoDetails(this, paramCursor);
  }

  public final VideoDetails getDetails()
  {
    return this.details;
  }

  /**
   * Data must be a non-null Message. Only the reply whose arg matches queryId is handled. It posts
   * 2001 with arg1 0 when results exist and 13 otherwise, then stops observing.
   */
  public void update(Observable paramObservable, Object paramObject)
  {
    String str1 = "update, this=" + toString() + ", observable=" + paramObservable.toString() + ", data=" + paramObject.toString();
    if (paramObservable instanceof SearchManager2)
    {
      String str2 = "update, queryId=" + ((Message)paramObject).arg2 + ", expectedQueryId=" + this.queryId;
      if (MessageHelper.matchesMessageArg(paramObject, this.queryId))
      {
        Message localMessage;
        if (SearchManager2.getInstance().getResults2(this.queryId) != null)
          localMessage = this.handler.obtainMessage(2001, 0, 0);
        else
          localMessage = this.handler.obtainMessage(2001, 13, 0);
        this.handler.sendMessage(localMessage);
        SearchManager2.getInstance().deleteObserver(this);
      }
    }
  }
}
