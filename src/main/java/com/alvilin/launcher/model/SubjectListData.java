package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * The subjects tile (combina subtype "Subject").
 */
public class SubjectListData extends CombData {

    private static final long serialVersionUID = 1L;

    public SubjectListData(Map<String, String> attributes, String clickEvent) {
        super(attributes, clickEvent);
    }

    public SubjectListData(Parcel source) {
        super(source);
    }

    public static final Parcelable.Creator<SubjectListData> CREATOR = new Parcelable.Creator<SubjectListData>() {
        public final SubjectListData createFromParcel(Parcel source) {
            return new SubjectListData(source);
        }

        public final SubjectListData[] newArray(int size) {
            return new SubjectListData[size];
        }
    };
}
