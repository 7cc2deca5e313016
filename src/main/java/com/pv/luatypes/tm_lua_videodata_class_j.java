/*
 * Holds one video's descriptive strings in public mutable fields, from ID and title to the source
 * and unravelled URLs, duration, fmt_map and rating. The constructor copies each argument into the
 * matching field.
 */
package com.pv.luatypes;

public class tm_lua_videodata_class_j
{
  public tm_lua_videodata_class_j(String videoId, String videoTitle,
      String startTime, String url, String unravelledUrl, String durationSecs,
      String fmt_map, String aveRating)
  {
    
    this.VideoID = videoId;
    this.VideoTitle = videoTitle;
    this.StartTime = startTime;
    this.Url = url;
    this.UnravelledUrl = unravelledUrl;
    this.DurationSecs = durationSecs;
    this.fmt_map = fmt_map;
    this.AveRating = aveRating;
  }
  
  
  public String VideoID;
  public String VideoTitle;
  public String StartTime;
  public String Url;
  public String UnravelledUrl;
  public String DurationSecs;
  public String fmt_map;
  public String AveRating;
}
