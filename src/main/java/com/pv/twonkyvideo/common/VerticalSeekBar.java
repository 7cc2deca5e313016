/*
 * Vertical seek bar that passes progress refreshes and the start of touch tracking on to the
 * single SeekBarListener set on it. Each callback is skipped while no listener is set.
 */
package com.pv.twonkyvideo.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical seek bar that forwards progress changes and touch tracking to a
 * {@link SeekBarListener}.
 */
public class VerticalSeekBar extends AbsVerticalSeekBar {

  public VerticalSeekBar(Context context) {
    // The constructors chain down to the three-argument form, using the platform seekBarStyle
    // attribute as the default style.
    this(context, null);
  }

  public VerticalSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.seekBarStyle);
  }

  public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private SeekBarListener listener;

  @Override
  final void onProgressRefresh(float f, boolean flag) {
    super.onProgressRefresh(f, flag);
    if (listener != null) {
      // Reads the listener into a local variable once, so the same object is used for the whole
      // call.
      SeekBarListener l = listener;
      getProgress();
      l.onProgressChanged();
    }
  }

  public void setOnSeekBarChangeListener(SeekBarListener l) {
    listener = l;
  }

  @Override
  final void onStartTrackingTouch() {
    if (listener != null) {
      listener.onStartTrackingTouch(this);
    }
  }

}
