package com.alvilin.common.entity.livevideo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Playback log entry that is passed as a Parcelable and can also be Serializable.
 */
public class VideoPlayLog implements Parcelable, Serializable {

    private String programId;
    private int playType;
    private String episodeName;
    private long duration;
    private long playedTime;
    private long logTime;
    /**
     * Not written to the parcel, so it is always false after unparceling.
     */
    public boolean uploaded = false;

    public VideoPlayLog(String programId, int playType, String episodeName, long duration) {
        // logTime has no setter here and stays 0 unless read from a parcel.
        logTime = 0;
        this.programId = programId;
        this.playType = playType;
        this.episodeName = episodeName;
        this.duration = duration;
        playedTime = 0;
    }

    public final String getProgramId() {
        return programId;
    }

    public final void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public final int getPlayType() {
        return playType;
    }

    public final String getEpisodeName() {
        return episodeName;
    }

    public final long getDuration() {
        return duration;
    }

    public final long getPlayedTime() {
        return playedTime;
    }

    /**
     * Read order must mirror writeToParcel, which starts with logTime before programId.
     */
    public VideoPlayLog(Parcel parcel) {
        logTime = parcel.readLong();
        programId = parcel.readString();
        playType = parcel.readInt();
        episodeName = parcel.readString();
        duration = parcel.readLong();
        playedTime = parcel.readLong();
    }

    @Override
    public int describeContents() {
        // Parcelable contract value returned as given.
        return 24579;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(logTime);
        dest.writeString(programId);
        dest.writeInt(playType);
        dest.writeString(episodeName);
        dest.writeLong(duration);
        dest.writeLong(playedTime);
    }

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
