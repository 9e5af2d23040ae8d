/*
 * Wraps a chat-list response (error code, message and chat entries) as Gson-mapped, Parcelable
 * data. Helpers add entries and select those that match one pid and offset.
 */
package com.alvilin.weixin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WeixinChatDatas implements Parcelable {
    
    @SerializedName("err")
    public int errCode = -1;
    
    @SerializedName("msg")
    public String msg = "";
    
    @SerializedName("data")
    public List<WeixinChat> chats = new ArrayList<WeixinChat>();
    
    public WeixinChatDatas() {
    }
    
    /**
     * 返回与指定影片id和偏移量匹配的留言，没有时返回 null
     */
    public final List<WeixinChat> filterChats(String pid, int offset) {
        // The result list is created on the first match. So the method returns null, not an empty
        // list, when nothing matches or chats is empty. Matches keep their order in chats.
        List<WeixinChat> filterChats = null;
        if (!isEmpty()) {
            for (int i = 0; i < chats.size(); i++) {
                WeixinChat weixinChat = chats.get(i);
                
                if (weixinChat.matches(pid, offset)) {
                    
                    if (filterChats == null) {
                        filterChats = new ArrayList<WeixinChat>();
                    }
                    
                    filterChats.add(weixinChat);
                }
            }
        }
        return filterChats;
    }
    
    public final void addChat(WeixinChat weixinChat) {
        // Ignores a null entry or a null list instead of throwing.
        if (chats != null && weixinChat != null) {
            chats.add(weixinChat);
        }
    }
    
    public final boolean isEmpty() {
        // A null list counts as empty, so callers need not check chats first.
        return chats == null || chats.size() <= 0;
    }
    
    public static final Parcelable.Creator<WeixinChatDatas> CREATOR = new Parcelable.Creator<WeixinChatDatas>() {
        
        @Override
        public WeixinChatDatas[] newArray(int size) {
            return new WeixinChatDatas[size];
        }
        
        @Override
        public WeixinChatDatas createFromParcel(Parcel source) {
            return new WeixinChatDatas(source);
        }
    };
    
    public WeixinChatDatas(Parcel source) {
        errCode = source.readInt();
        msg = source.readString();
        // The WeixinChat class loader lets the list's elements be rebuilt through
        // WeixinChat.CREATOR. The read order matches writeToParcel.
        chats = source.readArrayList(WeixinChat.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errCode);
        dest.writeString(msg);
        dest.writeList(chats);
    }
    
}
