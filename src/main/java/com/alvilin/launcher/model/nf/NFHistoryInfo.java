package com.alvilin.launcher.model.nf;

import android.os.Parcel;
import android.os.Parcelable;

public class NFHistoryInfo extends NFInfo {
    
    /**
     * The constructor of the NFHistoryInfo class.
     * 
     * @param title The construction parameters.
     * @param description The construction parameters.
     */
    public NFHistoryInfo(String title, String description) {
        super(title, description);
    }
    
    /**
     * Reads in the same order that NFInfo.writeToParcel writes.
     */
    protected NFHistoryInfo(Parcel in) {
        super(in);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Holds no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<NFHistoryInfo> CREATOR = new Parcelable.Creator<NFHistoryInfo>() {
        @Override
        public NFHistoryInfo createFromParcel(Parcel in) {
            return new NFHistoryInfo(in);
        }

        @Override
        public NFHistoryInfo[] newArray(int size) {
            return new NFHistoryInfo[size];
        }
    };

}
