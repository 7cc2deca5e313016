package com.pv.twonkyvideo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A vertical progress bar the user drags: the top is max, the bottom 0. When a touch ends,
 * onStartTrackingTouch reports the progress it chose.
 */
public abstract class AbsVerticalSeekBar extends VerticalProgressBar {

  public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setFocusable(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
        setPressed(true);
        trackTouch(event);
        break;
      case MotionEvent.ACTION_UP:
        trackTouch(event);
        setPressed(false);
        onStartTrackingTouch();
        break;
      case MotionEvent.ACTION_CANCEL:
        setPressed(false);
        break;
      default:
        break;
    }
    return true;
  }

  private void trackTouch(MotionEvent event) {
    int available = getHeight() - getPaddingTop() - getPaddingBottom();
    float scale = available <= 0 ? 0f
        : 1f - (event.getY() - getPaddingTop()) / available;
    scale = Math.max(0f, Math.min(1f, scale));
    updateProgress(Math.round(scale * getMax()), true);
  }

  /** A touch has chosen a progress. */
  void onStartTrackingTouch() {
  }
}
