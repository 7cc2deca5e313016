/*
 * Callback telling whether details for a video id finished loading.
 */
package com.pv.twonkyvideo.app;

public abstract interface ItemDetailsListener
{
  public abstract void onDetailsReady(String videoId, boolean loaded);
}
