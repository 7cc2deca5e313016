package com.pv.twonkyvideo.app;

import android.database.Cursor;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ordered VideoItems built from a cursor, plus a current position. Out-of-range lookups return
 * null instead of throwing.
 */
public class VideoList
{
  private static final String logTag = VideoList.class.getSimpleName();
  private int position;
  private int sourceId;
  private CopyOnWriteArrayList items;

  public VideoList(Cursor paramCursor, int paramInt)
  {
    this.sourceId = paramInt;
    this.items = new CopyOnWriteArrayList();
    fillFromCursor(paramCursor);
  }

  private VideoList()
  {
    this.sourceId = -1;
  }

  /**
   * Returns false for a null or empty cursor. Each row becomes one VideoItem tagged with sourceId,
   * and the cursor is left past the last row.
   */
  private boolean fillFromCursor(Cursor paramCursor)
  {
    if (paramCursor == null)
      return false;
    if (paramCursor.moveToFirst())
    {
      do
      {
        VideoItem localVideoItem = new VideoItem(paramCursor, this.sourceId);
        if (!this.items.add(localVideoItem))
          return false;
      }
      while (paramCursor.moveToNext());
      return true;
    }
    return false;
  }

  public final void clear()
  {
    this.items.clear();
  }

  /**
   * A failed lookup at the current position clamps position. Example: with size 3, next() from 2
   * tries 3, gets null and sets position back to 2. With an empty list it becomes -1.
   */
  private VideoItem getItemSafely(int paramInt)
  {
    VideoItem localVideoItem;
    try
    {
      localVideoItem = (VideoItem)this.items.get(paramInt);
    }
    catch (Exception localException)
    {
      // Keep the current position inside the list bounds
      if (this.position == paramInt)
      {
        if (paramInt >= this.items.size())
          this.position = (-1 + this.items.size());
        else if (paramInt < 0)
          this.position = 0;
      }
      localVideoItem = null;
    }
    return localVideoItem;
  }

  public final VideoItem getCurrent()
  {
    return getItemSafely(this.position);
  }

  public final VideoItem getItem(int paramInt)
  {
    return getItemSafely(paramInt);
  }

  public final VideoItem next()
  {
    return getItemSafely(++this.position);
  }

  public final VideoItem previous()
  {
    return getItemSafely(--this.position);
  }

  public final VideoItem selectAt(int paramInt)
  {
    VideoItem localVideoItem = getItemSafely(paramInt);
    if (localVideoItem != null)
      this.position = paramInt;
    else
      localVideoItem = null;
    return localVideoItem;
  }

  /**
   * Matches only by videoId, because VideoItem.equals compares nothing else.
   */
  public final VideoItem selectById(String paramString)
  {
    int i = this.items.indexOf(new VideoItem(paramString, (byte)0));
    return i != -1 ? selectAt(i) : null;
  }

  public final VideoItem selectItem(VideoItem paramVideoItem)
  {
    int i = this.items.indexOf(paramVideoItem);
    return i != -1 ? selectAt(i) : null;
  }

  public final int size()
  {
    return this.items.size();
  }
}
