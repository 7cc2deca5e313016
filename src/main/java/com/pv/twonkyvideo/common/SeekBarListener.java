/*
 * Callbacks a VerticalSeekBar sends when touch tracking starts or its progress changes.
 */
package com.pv.twonkyvideo.common;

public interface SeekBarListener {
  public void onStartTrackingTouch(VerticalSeekBar bar);
  public void onProgressChanged();
}
