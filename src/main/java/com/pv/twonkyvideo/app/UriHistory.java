package com.pv.twonkyvideo.app;

import android.net.Uri;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Candidate URIs in priority order. getCurrent moves the iterator, so calls alternate between
 * previous() and next(). From position 0 both return the first element.
 */
class UriHistory
{
  private static final String logTag = VideoItem.class.getSimpleName() + "." + UriHistory.class.getSimpleName();
  private ListIterator iterator;
  private ArrayList uris = new ArrayList();

  public UriHistory()
  {
    this.iterator = this.uris.listIterator();
  }

  public final void append(Uri paramUri)
  {
    String str1 = "addToList " + paramUri.toString();
    Integer localInteger = Integer.valueOf(0);
    if (this.iterator.hasPrevious())
    {
      localInteger = Integer.valueOf(this.iterator.previousIndex());
      String str2 = "addToList prev index" + localInteger;
    }
    this.uris.add(paramUri);
    // The iterator is rebuilt because ArrayList iterators throw ConcurrentModificationException
    // after the list changes.
    this.iterator = this.uris.listIterator(localInteger.intValue());
  }

  public final Uri getCurrent()
  {
    if (this.iterator.hasPrevious())
      return (Uri)this.iterator.previous();
    if (this.iterator.hasNext())
      return (Uri)this.iterator.next();
    return null;
  }

  public final void push(Uri paramUri)
  {
    String str = "pushToList " + paramUri.toString();
    this.uris.add(0, paramUri);
    // A pushed URI becomes the first entry and the current one.
    this.iterator = this.uris.listIterator(0);
  }
}
