/*
 * Takes a fixed snapshot of one video's descriptive fields from a cursor and exposes them through
 * getters. The constructor reads seven named columns at the cursor's current position without
 * moving it, so the caller must have the cursor on a valid row. A null cursor or an absent column
 * leaves the matching field null instead of failing.
 */
package com.pv.twonkyvideo.app;

import android.database.Cursor;

public final class VideoDetails
{
  /**
   * Back reference to the owning item; VideoItem passes itself when it builds details.
   */
  final VideoItem video;
  private final String videoName;
  private final String duration;
  private final String viewCount;
  private final String description;
  private final String mediaDate;
  private final String serviceName;
  private final String tag;

  public VideoDetails(VideoItem video, Cursor cursor)
  {
    this.video = video;
    // A null cursor gives an object whose getters all return null.
    if (cursor == null)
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
    // getColumnIndex returns -1 for an absent column, so each field is read only when its column
    // exists; a row lacking tag still fills the other six.
    int videoNameColumn = cursor.getColumnIndex("videoName");
    if (videoNameColumn != -1)
      this.videoName = cursor.getString(videoNameColumn);
    else
      this.videoName = null;
    int durationColumn = cursor.getColumnIndex("duration");
    if (durationColumn != -1)
      this.duration = cursor.getString(durationColumn);
    else
      this.duration = null;
    // The view count comes from the column named sourceViewCount.
    int viewCountColumn = cursor.getColumnIndex("sourceViewCount");
    if (viewCountColumn != -1)
      this.viewCount = cursor.getString(viewCountColumn);
    else
      this.viewCount = null;
    int descriptionColumn = cursor.getColumnIndex("description");
    if (descriptionColumn != -1)
      this.description = cursor.getString(descriptionColumn);
    else
      this.description = null;
    int mediaDateColumn = cursor.getColumnIndex("mediaDate");
    if (mediaDateColumn != -1)
      this.mediaDate = cursor.getString(mediaDateColumn);
    else
      this.mediaDate = null;
    int serviceNameColumn = cursor.getColumnIndex("serviceName");
    if (serviceNameColumn != -1)
      this.serviceName = cursor.getString(serviceNameColumn);
    else
      this.serviceName = null;
    int tagColumn = cursor.getColumnIndex("tag");
    if (tagColumn != -1)
      this.tag = cursor.getString(tagColumn);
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
