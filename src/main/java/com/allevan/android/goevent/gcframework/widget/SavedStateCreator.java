/*
 * Parcelable creator that rebuilds a ScrollView.SavedState through its Parcel constructor and
 * allocates arrays of the requested size.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the state ScrollView saves (its zoom).
 */
class SavedStateCreator implements Parcelable.Creator<ScrollView.SavedState> {

    @Override
    public ScrollView.SavedState createFromParcel(Parcel in) {
        return new ScrollView.SavedState(in);
    }

    @Override
    public ScrollView.SavedState[] newArray(int size) {
        return new ScrollView.SavedState[size];
    }
}
