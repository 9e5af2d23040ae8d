/*
 * Holds one chat entry, with Gson names for JSON mapping and a Parcelable form for passing between
 * Android components. WeixinChatDatas.filterChats uses matches to select entries.
 */
package com.alvilin.weixin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WeixinChat implements Parcelable {
    
    @SerializedName("pid")
    public String pid = "";
    
    @SerializedName("category")
    public String category = "";
    
    @SerializedName("content")
    public String content = "";
    
    @SerializedName("openid")
    public String openId = "";
    
    @SerializedName("offset")
    public long offset = -1;
    
    @SerializedName("ctime")
    public long ctime = -1;
    
    @SerializedName("nickname")
    public String nickname = "";
    
    @SerializedName("headimgurl")
    public String headImgUrl = "";
    
    
    public WeixinChat() {
    }
    
    /**
     * Compares pid ignoring case and offset exactly, with the int argument widened to long. For
     * example, matches("ABC", 5) is true for pid "abc" with offset 5.
     */
    public final boolean matches(String pid, int offset) {
        return this.pid.equalsIgnoreCase(pid) && this.offset == offset;
    }
    
    public static final Parcelable.Creator<WeixinChat> CREATOR = new Parcelable.Creator<WeixinChat>() {
        
        @Override
        public WeixinChat[] newArray(int size) {
            return new WeixinChat[size];
        }
        
        @Override
        public WeixinChat createFromParcel(Parcel source) {
            return new WeixinChat(source);
        }
    };
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other shifts every later field.
     */
    public WeixinChat(Parcel source) {
        pid = source.readString();
        category = source.readString();
        content = source.readString();
        openId = source.readString();
        offset = source.readLong();
        ctime = source.readLong();
        nickname = source.readString();
        headImgUrl = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(category);
        dest.writeString(content);
        dest.writeString(openId);
        dest.writeLong(offset);
        dest.writeLong(ctime);
        dest.writeString(nickname);
        dest.writeString(headImgUrl);
    }
    
}
