/*
 * Lets Android rebuild SeekBarSavedState objects and arrays from a Parcel by calling the Parcel
 * constructor, which reads progress and then max.
 */
package com.pv.twonkyvideo.common;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<SeekBarSavedState> {
  @Override
  public SeekBarSavedState createFromParcel(Parcel in) {
    return new SeekBarSavedState(in);
  }

  @Override
  public SeekBarSavedState[] newArray(int size) {
    return new SeekBarSavedState[size];
  }
}
