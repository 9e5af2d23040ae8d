/*
 * TV entry holding NFInfo's title and description. It is created directly with null-safe strings
 * or rebuilt from a Parcel through CREATOR.
 */
package com.alvilin.launcher.model.nf;

import android.os.Parcel;
import android.os.Parcelable;

public class NFTvInfo extends NFInfo {

    /**
     * The constructor of the NFTvInfo class.
     * 
     * @param title The construction parameters.
     * @param description The construction parameters.
     */
    public NFTvInfo(String title, String description) {
        super(title, description);
    }
    
    protected NFTvInfo(Parcel in) {
        super(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Masking with ~CONTENTS_FILE_DESCRIPTOR clears that bit from the fixed value, so the
        // result never reports file descriptors.
        return 65537 & ~CONTENTS_FILE_DESCRIPTOR;
    }

    public static final Parcelable.Creator<NFTvInfo> CREATOR = new Parcelable.Creator<NFTvInfo>() {
        @Override
        public NFTvInfo createFromParcel(Parcel in) {
            return new NFTvInfo(in);
        }

        @Override
        public NFTvInfo[] newArray(int size) {
            return new NFTvInfo[size];
        }
    };
}
