/*
 * An audio item that parcels no data: writeToParcel writes nothing and createFromParcel reads
 * nothing, so every unparcelled item is a new, empty AudioItem.
 */
package com.mivorio.dev295341.app767228;

import android.os.Parcel;
import android.os.Parcelable;

/** The audio item an audio service broadcast carries (InterstitialHelperBase keeps the paused one). */
public class AudioItem implements Parcelable {
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
