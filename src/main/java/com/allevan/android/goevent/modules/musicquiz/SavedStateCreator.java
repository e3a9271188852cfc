/*
 * Lets the platform rebuild CountDownProgressView.SavedState from a parcel: createFromParcel hands
 * the parcel to the state's own constructor, and newArray makes empty typed arrays.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CountDownProgressView's saved state from a parcel.
 */
class SavedStateCreator implements Parcelable.Creator<CountDownProgressView.SavedState> {

    @Override
    public CountDownProgressView.SavedState createFromParcel(Parcel in) {
        return new CountDownProgressView.SavedState(in);
    }

    @Override
    public CountDownProgressView.SavedState[] newArray(int size) {
        // Every slot starts null; the caller fills it.
        return new CountDownProgressView.SavedState[size];
    }
}
