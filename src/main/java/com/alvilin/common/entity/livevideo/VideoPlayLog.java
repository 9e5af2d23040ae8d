/*
 * Log of one playback. Program, definition, site and start time are fixed at construction, and
 * duration is set later through setDuration. The object can be parcelled; the Parcel constructor
 * reads fields in the order writeToParcel writes them, with logTime first. The public recorded
 * flag is not parcelled, so an unparcelled copy starts with false from its initializer.
 */
package com.alvilin.common.entity.livevideo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VideoPlayLog implements Parcelable, Serializable {

    private String programId;
    private int definition;
    private String siteName;
    private long startTime;
    private long duration;
    /**
     * Only the constructors assign this field, 0 in the main constructor or the parcelled value,
     * but it still travels first in the parcel.
     */
    private long logTime;
    public boolean recorded = false;

    /**
     * Duration starts at 0 and stays there until setDuration is called.
     */
    public VideoPlayLog(String programId, int definition, String siteName, long startTime) {
        logTime = 0;
        this.programId = programId;
        this.definition = definition;
        this.siteName = siteName;
        this.startTime = startTime;
        duration = 0;
    }

    public final String getProgramId() {
        return programId;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final int getDefinition() {
        return definition;
    }

    public final String getSiteName() {
        return siteName;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getDuration() {
        return duration;
    }

    /**
     * Read order must match writeToParcel exactly, starting with logTime; recorded is not read and
     * keeps its initializer value.
     */
    public VideoPlayLog(Parcel parcel) {
        logTime = parcel.readLong();
        programId = parcel.readString();
        definition = parcel.readInt();
        siteName = parcel.readString();
        startTime = parcel.readLong();
        duration = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(logTime);
        dest.writeString(programId);
        dest.writeInt(definition);
        dest.writeString(siteName);
        dest.writeLong(startTime);
        dest.writeLong(duration);
    }

    /**
     * Static CREATOR that Android uses to rebuild logs; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<VideoPlayLog> CREATOR = new Parcelable.Creator<VideoPlayLog>() {

        @Override
        public VideoPlayLog createFromParcel(Parcel source) {
            return new VideoPlayLog(source);
        }

        @Override
        public VideoPlayLog[] newArray(int size) {
            return new VideoPlayLog[size];
        }

    };
}
