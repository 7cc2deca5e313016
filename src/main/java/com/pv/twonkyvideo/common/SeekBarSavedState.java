package com.pv.twonkyvideo.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

final class SeekBarSavedState extends View.BaseSavedState {

  public static final Parcelable.Creator<SeekBarSavedState> CREATOR =
      new SavedStateCreator();

  int progress;
  int max;

  /** Creates a state wrapping the superclass state. */
  SeekBarSavedState(final Parcelable superState) {
    super(superState);
  }

  /** Restores the state from a parcel; used by {@link #CREATOR}. */
  SeekBarSavedState(final Parcel in) {
    super(in);
    progress = in.readInt();
    max = in.readInt();
  }

  @Override
  public void writeToParcel(final Parcel out, final int flags) {
    super.writeToParcel(out, flags);
    out.writeInt(progress);
    out.writeInt(max);
  }

}
