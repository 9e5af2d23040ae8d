/*
 * One cached video download: program, episode, definition, provider addresses, local store path
 * and download state. It moves between components as a Parcel, with writeToParcel and the Parcel
 * constructor sharing one field order. compareTo puts finished entries first, ordered by priority
 * and then by completion time. isPromptCache decides whether enough of the file is present by
 * comparing its on-disk size with half of VideoPlayerCacheManager.cacheFileSize, unless
 * downloadState is 1. allowRetry keeps a per-instance attempt count.
 */
package com.alvilin.common.entity.livevideo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvilin.backend.cache.VideoPlayerCacheManager;
import com.alvilin.common.util.FileUtils;

import java.io.Serializable;

public class VideoPlayerCacheData implements Parcelable, Serializable, Comparable {
    
    public String programId;
    public int episodesIndex;
    public int definition;
    public long startTime;
    public long doneTime;
    public long updateTime;
    public float fileSize;
    public String provider;
    public String storePath;
    public int priority;
    public String providerUrl;
    public String providerPlayerUrl;
    public int providerParseMethod;
    public String qqVid;
    public int qqDefinition;
    public int downloadState;
    public int downloadType;
    
    /**
     * Not written to the parcel, so an unparcelled copy starts counting attempts from 0 again.
     */
    private int retryCounter = 0;
    
    @Override
    public int describeContents() {
        return 24578;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order shared with the Parcel constructor; both sides must change together.
        dest.writeString(programId);
        dest.writeInt(episodesIndex);
        dest.writeInt(definition);
        dest.writeLong(startTime);
        dest.writeLong(doneTime);
        dest.writeLong(updateTime);
        dest.writeFloat(fileSize);
        dest.writeString(provider);
        dest.writeString(storePath);
        dest.writeInt(priority);
        dest.writeString(providerUrl);
        dest.writeString(providerPlayerUrl);
        dest.writeInt(providerParseMethod);
        dest.writeString(qqVid);
        dest.writeInt(qqDefinition);
        dest.writeInt(downloadState);
        dest.writeInt(downloadType);
    }
    
    /**
     * -1 marks unset for definition, the three times, fileSize, priority, providerParseMethod and
     * qqDefinition. An entry whose doneTime is still -1 sorts last in compareTo.
     */
    public VideoPlayerCacheData() {
        programId = "";
        episodesIndex = 0;
        definition = -1;
        startTime = -1;
        doneTime = -1;
        updateTime = -1;
        fileSize = -1.0f;
        provider = "";
        storePath = "";
        priority = -1;
        providerUrl = "";
        providerPlayerUrl = "";
        providerParseMethod = -1;
        qqVid = "";
        qqDefinition = -1;
        downloadState = 0;
        downloadType = 0;
    }
    
    /**
     * Reads in the same order writeToParcel writes; retryCounter is not included and starts at 0.
     */
    public VideoPlayerCacheData(Parcel parcel) {
        programId = parcel.readString();
        episodesIndex = parcel.readInt();
        definition = parcel.readInt();
        startTime = parcel.readLong();
        doneTime = parcel.readLong();
        updateTime = parcel.readLong();
        fileSize = parcel.readFloat();
        provider = parcel.readString();
        storePath = parcel.readString();
        priority = parcel.readInt();
        providerUrl = parcel.readString();
        providerPlayerUrl = parcel.readString();
        providerParseMethod = parcel.readInt();
        qqVid = parcel.readString();
        qqDefinition = parcel.readInt();
        downloadState = parcel.readInt();
        downloadType = parcel.readInt();
    }
    
    public static final Parcelable.Creator<VideoPlayerCacheData> CREATOR = new Parcelable.Creator<VideoPlayerCacheData>() {

        @Override
        public VideoPlayerCacheData createFromParcel(Parcel source) {
            return new VideoPlayerCacheData(source);
        }

        @Override
        public VideoPlayerCacheData[] newArray(int size) {
            return new VideoPlayerCacheData[size];
        }
        
    };
    
    /**
     * With downloadState 1 the answer is true without reading the disk. Otherwise the file at
     * storePath must be strictly larger than half the cache size. For example, with cacheFileSize
     * 100, a file of 60 gives true and a file of 50 gives false.
     */
    public final boolean isPromptCache() {
        if (downloadState != 1) {
            float fileSize = FileUtils.getFileSize(storePath);
            Log.i("VideoPlayerCacheData", "isPromptCache fileSize = " + fileSize);
            return (fileSize > VideoPlayerCacheManager.cacheFileSize / 2);
        }
        return true;
    }
    
    /**
     * The counter goes up before the check, so calls one to three return true and every later call
     * returns false; nothing in this class resets it.
     */
    public final boolean allowRetry() {
        retryCounter++;
        if (retryCounter <= 3) {
            return true;
        }
        return false;
    }
    
    /**
     * Unfinished entries (doneTime -1) sort last, and two unfinished entries compare equal.
     * Finished entries go by higher priority first, then earlier doneTime.
     */
    @Override
    public int compareTo(Object object) {
        // The cast throws ClassCastException if the argument is not a VideoPlayerCacheData.
        VideoPlayerCacheData another = (VideoPlayerCacheData)object;
        if (doneTime == -1 && another.doneTime == -1) {
            return 0;
        }
        if (another.doneTime == -1) {
            return -1;
        }
        if (doneTime == -1) {
            return 1;
        }
        
        // Example: A with priority 2 and doneTime 500 against B with priority 1 and doneTime 100
        // gives -1, so A comes first. With equal priorities, doneTime 100 sorts before 500.
        if (priority > another.priority) {
            return -1;
        }
        if (priority < another.priority) {
            return 1;
        }
        if (doneTime < another.doneTime) {
            return -1;
        }
        if (doneTime > another.doneTime) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        // Labels use snake_case names rather than the Java field names.
        StringBuilder sb = new StringBuilder();
        sb.append("program_id : ");
        sb.append(programId);
        sb.append("; episodes_index : ");
        sb.append(episodesIndex);
        sb.append("definition : ");
        sb.append(definition);
        sb.append("; start_time : ");
        sb.append(startTime);
        sb.append("done_time : ");
        sb.append(doneTime);
        sb.append("; update_time : ");
        sb.append(updateTime);
        sb.append("file_size : ");
        sb.append(fileSize);
        sb.append("; provider_site : ");
        sb.append(provider);
        sb.append("store_path : ");
        sb.append(storePath);
        sb.append("; priority : ");
        sb.append(priority);
        sb.append("provider_url : ");
        sb.append(providerUrl);
        sb.append("; provider_parse_method : ");
        sb.append(providerParseMethod);
        sb.append("; qq_vid : ");
        sb.append(qqVid);
        sb.append("; qq_definition : ");
        sb.append(qqDefinition);
        sb.append("; download_state : ");
        sb.append(downloadState);
        sb.append("; download_type : ");
        sb.append(downloadType);
        return sb.toString();
    }
}
