/*
 * Carries the progress, max and animate values for one call to the bar's setProgressInternal, so
 * the call can be queued and run later.
 */
package com.pv.twonkyvideo.common;

/**
 * A Runnable that applies a pending progress update to a
 * {@link VerticalProgressBar VerticalProgressBar}.
 */
final class ProgressUpdater implements Runnable {
  final VerticalProgressBar bar;
  private int progress;
  private int max;
  private boolean animate;

  ProgressUpdater(final VerticalProgressBar bar,
                  final int progress,
                  final int max,
                  final boolean animate) {
    this.bar = bar;
    this.progress = progress;
    this.max = max;
    this.animate = animate;
  }

  @Override
  public void run() {
    bar.setProgressInternal(progress, max, animate);
    // After applying the values, the updater stores itself in the bar's refreshProgressRunnable
    // field.
    this.bar.refreshProgressRunnable = this;
  }

  /**
   * Changes only the values the next run will apply; the bar is not touched here.
   */
  public void update(final int progress,
                     final int max,
                     final boolean animate) {
    this.progress = progress;
    this.max = max;
    this.animate = animate;
  }
}
