/*
 * Creator behind GOAudioTrackItem.CREATOR: it rebuilds an item through the package-private Parcel
 * constructor and allocates typed arrays of the requested size.
 */
package com.allevan.android.goevent.goframework.audio;

import android.os.Parcel;
import android.os.Parcelable;

final class TrackItemCreator implements Parcelable.Creator<GOAudioTrackItem> {
    @Override
    public GOAudioTrackItem createFromParcel(Parcel source) {
        return new GOAudioTrackItem( source );
    }

    @Override
    public GOAudioTrackItem[] newArray(int size) {
        return new GOAudioTrackItem[ size ];
    }
}
