package com.alvilin.weixin.weixinphoto.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture (or video) a WeChat user sent to this TV (table medias), with where it is kept.
 */
public class WeixinMediaData implements Parcelable {
    /** The message record's own id, and the media's id on WeChat. */
    public String id;
    public String mediaId;
    /** "image" or "video". */
    public String mediaType;
    /** The sender's open id. */
    public String weixinId;
    public String deviceId;
    /** Seconds since 1970, as WeChat gives it. */
    public long createTime;
    public String mediaUrl;
    /** The local copy, and its file name. */
    public String mediaPath;
    public String fileName;
    public String msgId;
    public long expire;
    /** Screen state of the photo wall: redraw needed, rotation. */
    public boolean refreshFlag;
    public int rotateState;

    public WeixinMediaData() {
    }

    /** The record travels without the photo wall's screen state. */
    public WeixinMediaData(Parcel source) {
        id = source.readString();
        mediaId = source.readString();
        mediaType = source.readString();
        weixinId = source.readString();
        deviceId = source.readString();
        createTime = source.readLong();
        mediaUrl = source.readString();
        mediaPath = source.readString();
        fileName = source.readString();
        msgId = source.readString();
        expire = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(mediaId);
        dest.writeString(mediaType);
        dest.writeString(weixinId);
        dest.writeString(deviceId);
        dest.writeLong(createTime);
        dest.writeString(mediaUrl);
        dest.writeString(mediaPath);
        dest.writeString(fileName);
        dest.writeString(msgId);
        dest.writeLong(expire);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WeixinMediaData> CREATOR = new Parcelable.Creator<WeixinMediaData>() {
        public final WeixinMediaData createFromParcel(Parcel source) {
            return new WeixinMediaData(source);
        }

        public final WeixinMediaData[] newArray(int size) {
            return new WeixinMediaData[size];
        }
    };
}
