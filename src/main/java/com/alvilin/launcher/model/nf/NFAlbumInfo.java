/*
 * Parcelable album entry that carries only NFInfo's title and description, and can be built only
 * from a Parcel, through CREATOR.
 */
package com.alvilin.launcher.model.nf;

import android.os.Parcel;
import android.os.Parcelable;

public class NFAlbumInfo extends NFInfo {
    
    protected NFAlbumInfo(Parcel in) {
        super(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Returns the same fixed value for every instance.
        return 65540;
    }

    public static final Parcelable.Creator<NFAlbumInfo> CREATOR = new Parcelable.Creator<NFAlbumInfo>() {
        @Override
        public NFAlbumInfo createFromParcel(Parcel in) {
            return new NFAlbumInfo(in);
        }

        @Override
        public NFAlbumInfo[] newArray(int size) {
            return new NFAlbumInfo[size];
        }
    };

}
