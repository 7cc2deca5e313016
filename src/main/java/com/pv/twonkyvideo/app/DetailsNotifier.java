/*
 * Reports an item's details as loaded; VideoItem runs it on a new thread.
 */
package com.pv.twonkyvideo.app;

final class DetailsNotifier
  implements Runnable
{
  final VideoItem item;

  DetailsNotifier(VideoItem item)
  {
    this.item = item;
  }

  public final void run()
  {
    this.item.listener.onDetailsReady(this.item.videoId, true);
  }
}
