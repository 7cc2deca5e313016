package com.pv.twonkyvideo.common;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar drawn bottom to top: the platform bar turned by 90 degrees. Progress changes
 * reach onProgressRefresh on the UI thread; calls from other threads are posted through a
 * {@link ProgressUpdater}.
 */
public class VerticalProgressBar extends ProgressBar {

  /** The updater that last ran, kept for reuse by the next posted change. */
  ProgressUpdater refreshProgressRunnable;

  public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public synchronized void setProgress(int progress) {
    updateProgress(progress, false);
  }

  /**
   * Sets the progress, kept within 0..max; fromUser tells a change made by touch.
   */
  synchronized void updateProgress(int progress, boolean fromUser) {
    progress = Math.max(0, Math.min(progress, getMax()));
    if (progress == getProgress()) {
      return;
    }
    super.setProgress(progress);
    if (Looper.myLooper() == Looper.getMainLooper()) {
      setProgressInternal(progress, getMax(), fromUser);
    } else {
      ProgressUpdater updater = refreshProgressRunnable;
      if (updater != null) {
        refreshProgressRunnable = null;
        updater.update(progress, getMax(), fromUser);
      } else {
        updater = new ProgressUpdater(this, progress, getMax(), fromUser);
      }
      post(updater);
    }
  }

  /** Applies a progress change on the UI thread. */
  void setProgressInternal(int progress, int max, boolean fromUser) {
    onProgressRefresh(max > 0 ? (float) progress / max : 0f, fromUser);
    invalidate();
  }

  /** Called with the new progress as a fraction of max. */
  void onProgressRefresh(float scale, boolean fromUser) {
  }

  /** The current progress. */
  public final int getValue() {
    return getProgress();
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    canvas.rotate(-90);
    canvas.translate(-getHeight(), 0);
    super.onDraw(canvas);
  }

  @Override
  public Parcelable onSaveInstanceState() {
    SeekBarSavedState state = new SeekBarSavedState(super.onSaveInstanceState());
    state.progress = getProgress();
    state.max = getMax();
    return state;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    SeekBarSavedState saved = (SeekBarSavedState) state;
    super.onRestoreInstanceState(saved.getSuperState());
    setMax(saved.max);
    setProgress(saved.progress);
  }
}
