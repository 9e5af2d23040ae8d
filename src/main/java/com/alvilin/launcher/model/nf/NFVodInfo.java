package com.alvilin.launcher.model.nf;

import android.os.Parcel;
import android.os.Parcelable;

public class NFVodInfo extends NFInfo {

    /**
     * The constructor of the NFVodInfo class.
     * 
     * @param title The construction parameters.
     * @param description The construction parameters.
     */
    public NFVodInfo(String title, String description) {
        super(title, description);
    }
    
    /**
     * Reads the fields written by NFInfo.writeToParcel.
     */
    protected NFVodInfo(Parcel in) {
        super(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Distinct from the other NFInfo subclasses.
        return 65538;
    }

    public static final Parcelable.Creator<NFVodInfo> CREATOR = new Parcelable.Creator<NFVodInfo>() {
        @Override
        public NFVodInfo createFromParcel(Parcel in) {
            return new NFVodInfo(in);
        }

        @Override
        public NFVodInfo[] newArray(int size) {
            return new NFVodInfo[size];
        }
    };
}
