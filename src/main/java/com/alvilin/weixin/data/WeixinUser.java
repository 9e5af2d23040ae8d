package com.alvilin.weixin.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WeChat user bound to this TV (table users); travels in broadcasts as a parcel.
 */
public class WeixinUser implements Parcelable {
    public String openId;
    public String nickName;
    /** Head image URL. */
    public String userImg;
    public int bindStatus;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openId);
        dest.writeString(nickName);
        dest.writeString(userImg);
        dest.writeInt(bindStatus);
    }

    public static final Parcelable.Creator<WeixinUser> CREATOR = new Parcelable.Creator<WeixinUser>() {
        @Override
        public WeixinUser createFromParcel(Parcel source) {
            WeixinUser user = new WeixinUser();
            user.openId = source.readString();
            user.nickName = source.readString();
            user.userImg = source.readString();
            user.bindStatus = source.readInt();
            return user;
        }

        @Override
        public WeixinUser[] newArray(int size) {
            return new WeixinUser[size];
        }
    };
}
