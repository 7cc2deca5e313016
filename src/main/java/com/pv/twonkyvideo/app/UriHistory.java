/*
 * Keeps a stream's candidate URIs in order with the current one first: push puts a URI in front
 * and append adds one at the end. Both rebuild the iterator after changing the list, so an
 * iterator that predates a change is never used again.
 */
package com.pv.twonkyvideo.app;

import android.net.Uri;

import java.util.ArrayList;
import java.util.ListIterator;

class UriHistory
{
  private static final String logTag = VideoItem.class.getSimpleName() + "." + UriHistory.class.getSimpleName();
  private ListIterator iterator;
  private ArrayList uris = new ArrayList();

  public UriHistory()
  {
    this.iterator = this.uris.listIterator();
  }

  public final void append(Uri uri)
  {
    String appendLog = "addToList " + uri.toString();
    Integer index = Integer.valueOf(0);
    if (this.iterator.hasPrevious())
    {
      index = Integer.valueOf(this.iterator.previousIndex());
      String indexLog = "addToList prev index" + index;
    }
    this.uris.add(uri);
    this.iterator = this.uris.listIterator(index.intValue());
  }

  public final Uri getCurrent()
  {
    // The iterator only ever sits at 0 or 1, so this returns uris[0], or null when empty; e.g.
    // after push(a), the first call takes next() and the second previous(), both returning a.
    if (this.iterator.hasPrevious())
      return (Uri)this.iterator.previous();
    if (this.iterator.hasNext())
      return (Uri)this.iterator.next();
    return null;
  }

  public final void push(Uri uri)
  {
    String pushLog = "pushToList " + uri.toString();
    this.uris.add(0, uri);
    this.iterator = this.uris.listIterator(0);
  }
}
