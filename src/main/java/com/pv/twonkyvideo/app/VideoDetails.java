package com.pv.twonkyvideo.app;

import android.database.Cursor;

/**
 * A snapshot of one cursor row's descriptive columns, read from the cursor's current position.
 * Each field is null when the cursor is null or lacks that column.
 */
public final class VideoDetails
{
  final VideoItem video;
  private final String videoName;
  private final String duration;
  private final String viewCount;
  private final String description;
  private final String mediaDate;
  private final String serviceName;
  private final String tag;

  public VideoDetails(VideoItem paramVideoItem, Cursor paramCursor)
  {
    this.video = paramVideoItem;
    if (paramCursor == null)
    {
      this.videoName = null;
      this.duration = null;
      this.viewCount = null;
      this.description = null;
      this.mediaDate = null;
      this.serviceName = null;
      this.tag = null;
      return;
    }
    // Values are kept as the cursor's raw strings. Duration and view count are not parsed, so
    // callers must handle the formats themselves.
    int i1 = paramCursor.getColumnIndex("videoName");
    if (i1 != -1)
      this.videoName = paramCursor.getString(i1);
    else
      this.videoName = null;
    int i2 = paramCursor.getColumnIndex("duration");
    if (i2 != -1)
      this.duration = paramCursor.getString(i2);
    else
      this.duration = null;
    int i3 = paramCursor.getColumnIndex("sourceViewCount");
    if (i3 != -1)
      this.viewCount = paramCursor.getString(i3);
    else
      this.viewCount = null;
    int i4 = paramCursor.getColumnIndex("description");
    if (i4 != -1)
      this.description = paramCursor.getString(i4);
    else
      this.description = null;
    int i5 = paramCursor.getColumnIndex("mediaDate");
    if (i5 != -1)
      this.mediaDate = paramCursor.getString(i5);
    else
      this.mediaDate = null;
    int i6 = paramCursor.getColumnIndex("serviceName");
    if (i6 != -1)
      this.serviceName = paramCursor.getString(i6);
    else
      this.serviceName = null;
    int i7 = paramCursor.getColumnIndex("tag");
    if (i7 != -1)
      this.tag = paramCursor.getString(i7);
    else
      this.tag = null;
  }

  public final String getDescription()
  {
    return this.description;
  }

  public final String getDuration()
  {
    return this.duration;
  }

  public final String getMediaDate()
  {
    return this.mediaDate;
  }

  public final String getServiceName()
  {
    return this.serviceName;
  }

  public final String getTag()
  {
    return this.tag;
  }

  public final String getVideoName()
  {
    return this.videoName;
  }

  public final String getViewCount()
  {
    return this.viewCount;
  }
}
