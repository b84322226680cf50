/*
 * A Parcelable that carries no data: writeToParcel writes nothing and createFromParcel reads
 * nothing. The two therefore stay in step, and every item read back is a new empty AudioItem.
 */
package com.taltatec.gidlelyrics;

import android.os.Parcel;
import android.os.Parcelable;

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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
