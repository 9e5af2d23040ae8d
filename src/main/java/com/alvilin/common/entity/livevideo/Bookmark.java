package com.alvilin.common.entity.livevideo;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.common.util.StringUtil;

import java.io.Serializable;

/**
 * Serializable representation of a video bookmark / watch history.
 *
 * Stores program information and viewing progress.
 */
public class Bookmark implements Parcelable, Serializable {

    /** Unique program identifier */
    public String programId;

    /** Episode index within the program */
    public int episodeIndex;

    /** Display title of the program */
    public String programTitle;

    /** Title of the current episode */
    public String episodeTitle;

    /** URL of the program cover image */
    public String coverUrl;

    /** Playback progress ratio */
    public float progressRatio;

    /** Video definition */
    public int definition;

    /** Last playback position for the current episode */
    public long lastPosition;

    /** Total duration for the current episode */
    public long totalDuration;

    /** Timestamp of last modification */
    public long updateTime;

    /** Timestamp of record creation */
    public long createTime;

    /** User-marked favorite flag */
    public Boolean favorite;

    /** Content source type */
    public int sourceType;

    /** Provider site identifier */
    public String providerSite;

    /** Provider priority */
    public int providerPriority;

    /** Provider parse method */
    public int parseMethod;

    /** Download state of the video */
    public int downloadState;

    /** Local storage path for downloaded files */
    public String storePath;

    /** Direct video source URL */
    public String sourceUrl;

    /** Content provider URL */
    public String providerUrl;

    /** Completion flag; 1 means completed */
    public int completedFlag;

    /**
     * Video quality type
     */
    public int quality;
    
    /**
     * Starts at 1 in the default constructor, so a new record counts as one play.
     */
    public int playCount;

    /** URL for external subtitle file */
    public String subtitleUrl;

    /** Sequence number */
    public int sequence;

    /** Number of retry attempts */
    public int retryCount;

    /** Total bytes */
    public long totalBytes;

    /** Visibility flag; 1 means visible */
    public int visibleFlag;

    /**
     * Deletion flag; 1 means deleted
     */
    public int deleteFlag;

    /** User remark/note */
    public String remark;

    /**
     * Defaults use -1 to mean unset for episodeIndex, lastPosition, totalDuration,
     * providerPriority, parseMethod and downloadState; strings start empty rather than null.
     */
    public Bookmark() {
        // Immediately set to 0 here; the copy and parcel constructors also overwrite it later.
        deleteFlag = 0;
        programId = "";
        // -1 means no episode chosen yet.
        episodeIndex = -1;
        programTitle = "";
        episodeTitle = "";
        coverUrl = "";
        progressRatio = 0.0F;
        definition = 0;
        lastPosition = -1L;
        totalDuration = -1L;
        createTime = 0L;
        updateTime = 0L;
        // Boxed Boolean, so it can be null after a copy or parcel read even though it starts
        // false.
        favorite = false;
        sourceType = 0;
        providerSite = "";
        providerPriority = -1;
        parseMethod = -1;
        downloadState = -1;
        storePath = "";
        sourceUrl = "";
        providerUrl = "";
        completedFlag = 0;
        quality = 0;
        playCount = 1;
        subtitleUrl = "";
        sequence = 0;
        retryCount = 0;
        totalBytes = 0L;
        remark = "";
        visibleFlag = 1;
    }

    /**
     * Field-by-field shallow copy; a null argument throws NullPointerException.
     */
    public Bookmark(Bookmark bookmark) {
        // This first assignment is overwritten from the source further down.
        deleteFlag = 0;
        programId = bookmark.programId;
        episodeIndex = bookmark.episodeIndex;
        programTitle = bookmark.programTitle;
        episodeTitle = bookmark.episodeTitle;
        coverUrl = bookmark.coverUrl;
        progressRatio = bookmark.progressRatio;
        definition = bookmark.definition;
        lastPosition = bookmark.lastPosition;
        totalDuration = bookmark.totalDuration;
        createTime = bookmark.createTime;
        updateTime = bookmark.updateTime;
        favorite = bookmark.favorite;
        sourceType = bookmark.sourceType;
        providerSite = bookmark.providerSite;
        providerPriority = bookmark.providerPriority;
        parseMethod = bookmark.parseMethod;
        downloadState = bookmark.downloadState;
        storePath = bookmark.storePath;
        sourceUrl = bookmark.sourceUrl;
        providerUrl = bookmark.providerUrl;
        completedFlag = bookmark.completedFlag;
        quality = bookmark.quality;
        playCount = bookmark.playCount;
        subtitleUrl = bookmark.subtitleUrl;
        sequence = bookmark.sequence;
        retryCount = bookmark.retryCount;
        totalBytes = bookmark.totalBytes;
        deleteFlag = bookmark.deleteFlag;
        remark = bookmark.remark;
        visibleFlag = bookmark.visibleFlag;
    }

    /**
     * Reads in exactly the order writeToParcel writes; any field change must be made in both
     * methods.
     */
    public Bookmark(Parcel parcel) {
        deleteFlag = 0;
        programId = parcel.readString();
        episodeIndex = parcel.readInt();
        programTitle = parcel.readString();
        episodeTitle = parcel.readString();
        coverUrl = parcel.readString();
        progressRatio = parcel.readFloat();
        definition = parcel.readInt();
        lastPosition = parcel.readLong();
        totalDuration = parcel.readLong();
        createTime = parcel.readLong();
        updateTime = parcel.readLong();
        // favorite travels as a Serializable, so a null value round-trips as null.
        favorite = (Boolean)parcel.readSerializable();
        sourceType = parcel.readInt();
        providerSite = parcel.readString();
        providerPriority = parcel.readInt();
        parseMethod = parcel.readInt();
        downloadState = parcel.readInt();
        storePath = parcel.readString();
        sourceUrl = parcel.readString();
        providerUrl = parcel.readString();
        completedFlag = parcel.readInt();
        quality = parcel.readInt();
        playCount = parcel.readInt();
        subtitleUrl = parcel.readString();
        sequence = parcel.readInt();
        retryCount = parcel.readInt();
        totalBytes = parcel.readLong();
        deleteFlag = parcel.readInt();
        remark = parcel.readString();
        visibleFlag = parcel.readInt();
    }

    /**
     * Only the exact value 1 counts as completed; any other value, including 2, is false.
     */
    public final boolean isCompleted() {
        return completedFlag == 1;
    }

    /**
     * Only 1 means visible; the default constructor sets it to 1.
     */
    public final boolean isVisible() {
        return visibleFlag == 1;
    }

    /**
     * Only 1 means deleted.
     */
    public final boolean isDeleted() {
        return deleteFlag == 1;
    }

    @Override
    public int describeContents() {
        // Parcelable contract value returned as given.
        return 24577;
    }

    /**
     * Bookmarks are equal when programIds match, whatever the episode or progress; hashCode
     * follows the same key.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Bookmark) {
            return StringUtil.isEqual(programId, ((Bookmark)obj).programId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null programId falls back to identity hash; two distinct null-id bookmarks may still be
        // equal through StringUtil.isEqual, which breaks the hash contract for that case.
        if (programId != null) {
            return programId.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(programId);
        parcel.writeInt(episodeIndex);
        parcel.writeString(programTitle);
        parcel.writeString(episodeTitle);
        parcel.writeString(coverUrl);
        parcel.writeFloat(progressRatio);
        parcel.writeInt(definition);
        parcel.writeLong(lastPosition);
        parcel.writeLong(totalDuration);
        parcel.writeLong(createTime);
        parcel.writeLong(updateTime);
        // Written as Serializable to keep the boxed type and allow null.
        parcel.writeSerializable(favorite);
        parcel.writeInt(sourceType);
        parcel.writeString(providerSite);
        parcel.writeInt(providerPriority);
        parcel.writeInt(parseMethod);
        parcel.writeInt(downloadState);
        parcel.writeString(storePath);
        parcel.writeString(sourceUrl);
        parcel.writeString(providerUrl);
        parcel.writeInt(completedFlag);
        parcel.writeInt(quality);
        parcel.writeInt(playCount);
        parcel.writeString(subtitleUrl);
        parcel.writeInt(sequence);
        parcel.writeInt(retryCount);
        parcel.writeLong(totalBytes);
        parcel.writeInt(deleteFlag);
        parcel.writeString(remark);
        parcel.writeInt(visibleFlag);
    }

    public static final Parcelable.Creator<Bookmark> CREATOR =
            new Parcelable.Creator<Bookmark>() {

                @Override
                public final Bookmark createFromParcel(Parcel parcel) {
                    return new Bookmark(parcel);
                }

                @Override
                public final Bookmark[] newArray(int i) {
                    return new Bookmark[i];
                }
            };
}
