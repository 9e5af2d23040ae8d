package com.alvilin.common.entity.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A stream URL of a live channel (table tvchannelurls) with what the player learnt about it.
 */
public class ChannelUrl implements Parcelable {
    public String url;
    public String channelId;
    public int channelNum;
    public String channelTitle;
    public List<String> categories = new ArrayList<String>();
    /** Decoder that plays it. */
    public int codec;
    public int ratio;
    public int volume;
    public int accessCount;
    public long usedTime;

    public ChannelUrl() {
    }

    public ChannelUrl(String url, String channelId, int channelNum, String channelTitle,
            List<String> categories) {
        this.url = url;
        this.channelId = channelId;
        this.channelNum = channelNum;
        this.channelTitle = channelTitle;
        this.categories = categories;
    }

    public ChannelUrl(ChannelUrl other) {
        this(other.url, other.channelId, other.channelNum, other.channelTitle,
                other.categories == null ? null : new ArrayList<String>(other.categories));
        codec = other.codec;
        ratio = other.ratio;
        volume = other.volume;
        accessCount = other.accessCount;
        usedTime = other.usedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(channelId);
        dest.writeInt(channelNum);
        dest.writeString(channelTitle);
        dest.writeStringList(categories);
        dest.writeInt(codec);
        dest.writeInt(ratio);
        dest.writeInt(volume);
        dest.writeInt(accessCount);
        dest.writeLong(usedTime);
    }

    public static final Parcelable.Creator<ChannelUrl> CREATOR = new Parcelable.Creator<ChannelUrl>() {

        @Override
        public ChannelUrl createFromParcel(Parcel source) {
            ChannelUrl channelUrl = new ChannelUrl(source.readString(), source.readString(),
                    source.readInt(), source.readString(), source.createStringArrayList());
            channelUrl.codec = source.readInt();
            channelUrl.ratio = source.readInt();
            channelUrl.volume = source.readInt();
            channelUrl.accessCount = source.readInt();
            channelUrl.usedTime = source.readLong();
            return channelUrl;
        }

        @Override
        public ChannelUrl[] newArray(int size) {
            return new ChannelUrl[size];
        }
    };
}
