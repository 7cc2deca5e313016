/*
 * Holds the videos from one cursor in a copy-on-write list with a current position that next,
 * previous and the select methods move. Out-of-range reads return null instead of throwing. When
 * the index read was the position, they also pull the position back inside the list.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoList
{
  private static final String logTag = VideoList.class.getSimpleName();
  private int position;
  private int sourceId;
  private CopyOnWriteArrayList items;

  public VideoList(Cursor cursor, int sourceId)
  {
    this.sourceId = sourceId;
    this.items = new CopyOnWriteArrayList();
    fillFromCursor(cursor);
  }

  private VideoList()
  {
    this.sourceId = -1;
  }

  private boolean fillFromCursor(Cursor cursor)
  {
    // A null or empty cursor adds nothing; reading always starts from the first row.
    if (cursor == null)
      return false;
    if (cursor.moveToFirst())
    {
      do
      {
        VideoItem item = new VideoItem(cursor, this.sourceId);
        if (!this.items.add(item))
          return false;
      }
      while (cursor.moveToNext());
      return true;
    }
    return false;
  }

  public final void clear()
  {
    this.items.clear();
  }

  /**
   * Example: with 3 items at position 2, next() raises the position to 3, get throws, the position
   * drops back to 2 and null is returned; previous() at 0 resets to 0, and on an empty list the
   * position ends at 0 or -1.
   */
  private VideoItem getItemSafely(int index)
  {
    VideoItem item;
    try
    {
      item = (VideoItem)this.items.get(index);
    }
    catch (Exception e)
    {
      // Keep the current position inside the list bounds
      if (this.position == index)
      {
        if (index >= this.items.size())
          this.position = (-1 + this.items.size());
        else if (index < 0)
          this.position = 0;
      }
      item = null;
    }
    return item;
  }

  public final VideoItem getCurrent()
  {
    return getItemSafely(this.position);
  }

  public final VideoItem getItem(int index)
  {
    return getItemSafely(index);
  }

  public final VideoItem next()
  {
    return getItemSafely(++this.position);
  }

  public final VideoItem previous()
  {
    return getItemSafely(--this.position);
  }

  public final VideoItem selectAt(int index)
  {
    VideoItem item = getItemSafely(index);
    // The position moves only when the index holds an item.
    if (item != null)
      this.position = index;
    else
      item = null;
    return item;
  }

  public final VideoItem selectById(String videoId)
  {
    // The probe matches by video id through VideoItem.equals, so a null id never matches and null
    // is returned.
    int index = this.items.indexOf(new VideoItem(videoId, (byte)0));
    return index != -1 ? selectAt(index) : null;
  }

  public final VideoItem selectItem(VideoItem item)
  {
    int index = this.items.indexOf(item);
    return index != -1 ? selectAt(index) : null;
  }

  public final int size()
  {
    return this.items.size();
  }
}
