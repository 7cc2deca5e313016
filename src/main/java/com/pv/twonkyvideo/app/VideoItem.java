/*
 * Models one video for listing and playback: its id, name, mime type, candidate stream URIs and a
 * VideoDetails snapshot. setDetails fills these from a cursor row, choosing how by source id.
 * requestDetails loads details asynchronously. For query sources the item observes SearchManager2
 * and runs a details query. update then matches the notice to queryId and posts 2001 to
 * DetailsHandler. DetailsHandler loads the results and calls the listener. Items compare and hash
 * by video id.
 */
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

public class VideoItem extends Observable
  implements Observer
{
  /**
   * Receiver of the next details result; each requestDetails call replaces it, and it may be null.
   */
  ItemDetailsListener listener;
  final String logTag = VideoItem.class.getSimpleName();
  String videoId = null;
  private VideoDetails details;
  /**
   * Built in a field initializer, so it binds to the Looper of the constructing thread, which must
   * have one; DetailsHandler callbacks run on that thread.
   */
  private final Handler handler = new DetailsHandler(this);
  /**
   * Set true only by setDetails when a negative id takes its stream URL from the start row; while
   * false, every requestDetails call queries again.
   */
  private boolean detailsLoaded = false;
  private String streamName = null;
  private String serviceName = null;
  private String mimeType = null;
  /**
   * Id of the latest details query; update ignores notices carrying any other id.
   */
  int queryId;
  int sourceId;
  private String videoName = null;
  private UriHistory uriList;
  private Uri unravelledUri;

  private VideoItem()
  {
  }

  private VideoItem(Cursor cursor, int sourceId, String videoId)
  {
    this.videoId = videoId;
    this.sourceId = sourceId;
    // uriList must exist before setDetails, which pushes stream URIs into it.
    this.uriList = new UriHistory();
    if (cursor != null)
    {
      setDetails(cursor, this.sourceId);
      return;
    }
    this.detailsLoaded = false;
  }

  // Creates an item holding only the video id, used for lookups
  public VideoItem(String videoId, byte marker)
  {
    // The byte only tells this apart from the private String constructor; VideoList.selectById
    // uses the result as an equals probe.
    this(videoId);
  }

  public VideoItem(Cursor cursor, int sourceId)
  {
    this(cursor, sourceId, null);
  }

  private VideoItem(String videoId)
  {
    this(null, -1, videoId);
  }

  public boolean equals(Object obj)
  {
    // An item with a null id equals nothing, not even itself, and hashes to 0; items with the same
    // id are equal whatever else differs.
    if ((obj != null) && ((obj instanceof VideoItem)) && (this.videoId != null))
      return this.videoId.equals(((VideoItem)obj).videoId);
    return false;
  }

  public int hashCode()
  {
    int hash;
    if (this.videoId != null)
      hash = this.videoId.hashCode();
    else
      hash = 0;
    return hash;
  }

  public final void requestDetails(ItemDetailsListener detailsListener)
  {
    this.listener = detailsListener;
    // Already-loaded items report success at once, on the caller's thread.
    if (!this.detailsLoaded)
    {
      String currentVideoId = this.videoId;
      String requestLog = "requestDetails, this=" + toString() + ", videoId=" + currentVideoId + ", sourceId=" + this.sourceId;
      if (currentVideoId != null)
      {
        Bundle query = QueryBuilder.buildVideoDetails(currentVideoId);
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
            String queryLog = "requestDetails: MF_VIDEO, query=" + query.toString();
            // Registering before doQuery lets update see the notice for the id doQuery returns.
            SearchManager2.getInstance().addObserver(this);
            this.queryId = SearchManager2.getInstance().doQuery(query, this.sourceId);
            String dispatchLog = "requestDetails: query dispatched, queryId=" + this.queryId;
            break;
          }
        // Sources 1 and 2 send no query; DetailsNotifier reports success from a new thread, off
        // the caller's thread.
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
        // A queryId of zero or less leaves nothing to wait for, so the item stops observing.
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

  public final String getUriString()
  {
    String uriString;
    try
    {
      // A null current URI makes toString throw; the catch turns that into a null result.
      uriString = this.uriList.getCurrent().toString();
    }
    catch (NullPointerException e)
    {
      Log.e(this.logTag, "getUriString, Uri is null");
      uriString = null;
    }
    return uriString;
  }

  public final Uri getUnravelledUri()
  {
    return this.unravelledUri;
  }

  public final void setUnravelledUri(Uri uri)
  {
    String uriLog = "setUnravelledUri to " + uri;
    this.unravelledUri = uri;
  }

  public final boolean hasUri()
  {
    return this.uriList.getCurrent() != null;
  }

  public final void setDetails(Cursor cursor, int sourceId)
  {
    if (cursor == null)
    {
      Log.e(this.logTag, "seDetails, cursor is null");
      return;
    }
    // A fresh cursor sits at -1 and is moved to the first row; otherwise the current row is used
    // as is.
    if ((cursor.getPosition() == -1) && (!cursor.moveToFirst()))
      Log.e(this.logTag, "setDetails, cursor move failed");
    this.sourceId = sourceId;
    switch (sourceId)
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
        // Without an _id column the method returns before names, URIs or details are set.
        int idColumn = cursor.getColumnIndex("_id");
        if (idColumn == -1)
        {
          Log.e(this.logTag, "setDetails id column not found");
          return;
        }
        try
        {
          this.videoId = cursor.getString(idColumn);
        }
        catch (CursorIndexOutOfBoundsException e)
        {
          Log.e(this.logTag, "setDetails, id col idx=" + idColumn + ", error=" + e.getMessage());
          // An unreadable id becomes -1, which sends the item into the negative-id branch below.
          this.videoId = "-1";
        }
        int nameColumn = cursor.getColumnIndex("videoName");
        if (nameColumn != -1)
          this.videoName = cursor.getString(nameColumn);
        int serviceColumn = cursor.getColumnIndex("serviceName");
        if (serviceColumn != -1)
          this.serviceName = cursor.getString(serviceColumn);
        int formatColumn = cursor.getColumnIndex("format");
        String preferredFormat = "";
        // Remembers the starting row, because the format loop walks the cursor to its end.
        int startPosition = cursor.getPosition();
        if (formatColumn != -1)
        {
          // MP4 streams go first; other formats except 3GPP are kept as fallbacks
          do
          {
            String format = cursor.getString(formatColumn);
            String streamUrl = cursor.getString(cursor.getColumnIndex("streamUrl"));
            if (streamUrl != null)
            {
              // Example: rows video/webm, video/mp4, video/3gpp give webm appended, mp4 pushed to
              // the front and 3gpp skipped, so the list is [mp4, webm]; rows with a null format or
              // null URL are skipped, and with several mp4 rows the last one read becomes current.
              if ((format != null) && (format.contains("mp4")))
              {
                this.uriList.push(Uri.parse(streamUrl));
                preferredFormat = format;
              }
              else if ((format != null) && (!format.contains("3gpp")))
              {
                this.uriList.append(Uri.parse(streamUrl));
              }
            }
          }
          while (cursor.moveToNext());
        }
        // The format of the last mp4 row read, or an empty string when there was none.
        this.mimeType = preferredFormat;
        // The id must parse as an integer here, or Integer.valueOf throws NumberFormatException.
        if (Integer.valueOf(this.videoId).intValue() < 0)
        {
          int streamUrlColumn = cursor.getColumnIndex("streamUrl");
          if (streamUrlColumn != -1)
          {
            // The cursor is moved back only if the loop ran, so the URL comes from the row the
            // method started on.
            if (formatColumn != -1)
              cursor.moveToPosition(startPosition);
            this.uriList.push(Uri.parse(cursor.getString(streamUrlColumn)));
            this.detailsLoaded = true;
          }
        }
        break;
      }
    case 1:
      {
        // Bookmarked items use their id as the stream URI
        int idColumn = cursor.getColumnIndex("_id");
        if (idColumn != -1)
        {
          String bookmarkId = cursor.getString(idColumn);
          // A null bookmark id returns early, leaving the name and details unset.
          if (bookmarkId == null)
          {
            Log.e(this.logTag, "createPlaylistItem() Library_data id is null");
            return;
          }
          String bookmarkLog = "createPlaylistItem() Library_data id " + bookmarkId;
          this.videoId = bookmarkId;
          this.mimeType = "dlna_bookmark_mime_type";
          this.uriList.push(Uri.parse(bookmarkId));
          // The bookmark URI also becomes the unravelled URI that the download path in
          // PlaybackHandler reads.
          setUnravelledUri(this.uriList.getCurrent());
        }
        int nameColumn = cursor.getColumnIndex("videoName");
        if (nameColumn != -1)
          this.videoName = cursor.getString(nameColumn);
        break;
      }
    default:
      {
        int idColumn = cursor.getColumnIndex("_id");
        if (idColumn != -1)
          this.videoId = cursor.getString(idColumn);
        int nameColumn = cursor.getColumnIndex("videoName");
        if (nameColumn != -1)
          this.videoName = cursor.getString(nameColumn);
        int streamUrlColumn = cursor.getColumnIndex("streamUrl");
        if (streamUrlColumn != -1)
          this.uriList.push(Uri.parse(cursor.getString(streamUrlColumn)));
        int typeColumn = cursor.getColumnIndex("type");
        String type;
        if (typeColumn != -1)
          type = cursor.getString(typeColumn);
        else
          type = null;
        if (type != null)
          this.mimeType = type;
        else
          this.mimeType = "";
        break;
      }
    }
    // Details are rebuilt from the cursor's current row each time setDetails gets this far.
    this.details = new VideoDetails(this, cursor);
  }

  public final VideoDetails getDetails()
  {
    return this.details;
  }

  public void update(Observable observable, Object data)
  {
    // data must be non-null, as toString is called on it.
    String updateLog = "update, this=" + toString() + ", observable=" + observable.toString() + ", data=" + data.toString();
    if (observable instanceof SearchManager2)
    {
      String queryIdLog = "update, queryId=" + ((Message)data).arg2 + ", expectedQueryId=" + this.queryId;
      if (MessageHelper.matchesMessageArg(data, this.queryId))
      {
        Message msg;
        // arg1 0 marks results present and 13 marks none; DetailsHandler fetches the results again
        // on its own thread.
        if (SearchManager2.getInstance().getResults2(this.queryId) != null)
          msg = this.handler.obtainMessage(2001, 0, 0);
        else
          msg = this.handler.obtainMessage(2001, 13, 0);
        this.handler.sendMessage(msg);
        // Observing stops after the matching notice, so each request is handled once.
        SearchManager2.getInstance().deleteObserver(this);
      }
    }
  }
}
