/*
 * Live TV channel data that can move between Android components as a Parcelable and through Java
 * serialization. Fields are filled by one of four constructors: defaults, explicit values, a copy
 * of another channel, or a Parcel. writeToParcel and the Parcel constructor share one field order.
 * Two kinds of identity are offered: isSameChannel matches code and index, while equals and
 * hashCode match the code alone.
 */
package com.alvilin.common.entity.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a live TV channel.
 */
public class Channel implements Parcelable, Serializable{
    
    /**
     * Channel code
     */
    public String channelCode;
    /**
     * Channel index
     */
    public int channelIndex;
    /**
     * Channel type
     */
    public int channelType;
    /**
     * Channel name
     */
    public String channelName;
    /**
     * Channel logo
     */
    public String channelLogo;
    /**
     * Channel alias
     */
    public String channelAlias;
    /**
     * Channel tag
     */
    public List<String> channelTags;
    /**
     * Channel Sources/Urls
     */
    public List<String> channelSources;
    /**
     * Channel group id
     */
    public String channelGroupId;
    /**
     * Channel active flag (stored as status 1)
     */
    public boolean channelActive;
    
    /**
     * Travels in the parcel as an int, 1 for true and 0 for false, and reads back as true only for
     * 1.
     */
    public boolean channelVisible;
    
    public int channelRank;
    
    
    public long channelCreateTime;
    
    public long channelModifyTime;
    
    public String channelProgramId;
    
    public String channelNote;

    public int channelPosition;
    public int channelSubIndex;
    
    public long channelStartTime;
    public long channelEndTime;
    
    /**
     * Not written to the parcel; the copy constructor builds a new ChannelUrl from the source's
     * rather than sharing the same object.
     */
    public ChannelUrl channelUrl;

    /**
     * Strings start empty and both lists start as new empty ArrayLists, so callers can add tags or
     * sources without null checks. Numbers and flags keep Java's 0 and false, and channelNote and
     * channelUrl stay null.
     */
    public Channel() {
        super();
        channelCode = "";
        channelName = "";
        channelLogo = "";
        channelAlias = "";
        channelTags = new ArrayList<String>();
        channelSources = new ArrayList<String>();
        channelGroupId = "";
        channelProgramId = "";
    }
    
    /**
     * Both lists are stored by reference, so later changes to tag or sources show in this channel;
     * regionId lands in channelGroupId. Fields not passed keep Java defaults, e.g.
     * channelProgramId is null, not empty.
     */
    public Channel(String code, int number, int type, String name, String logo, String alias,
            List<String> tag, List<String> sources, String regionId, boolean active) {
        super();
        channelCode = code;
        channelIndex = number;
        channelType = type;
        channelLogo = logo;
        channelName = name;
        channelAlias = alias;
        channelTags = tag;
        channelSources = sources;
        channelGroupId = regionId;
        channelActive = active;
    }
    
    /**
     * A null argument leaves every field at its Java default (null, 0, false). The tag and source
     * lists are shared with the source channel rather than copied.
     */
    public Channel(Channel channel) {
        if (channel != null) {
            channelCode = channel.channelCode;
            channelIndex = channel.channelIndex;
            channelType = channel.channelType;
            channelName = channel.channelName;
            channelLogo = channel.channelLogo;
            channelAlias = channel.channelAlias;
            channelTags = channel.channelTags;
            channelSources = channel.channelSources;
            channelGroupId = channel.channelGroupId;
            channelActive = channel.channelActive;
            channelVisible = channel.channelVisible;
            channelRank = channel.channelRank;
            channelCreateTime = channel.channelCreateTime;
            channelProgramId = channel.channelProgramId;
            channelPosition = channel.channelPosition;
            channelSubIndex = channel.channelSubIndex;
            channelStartTime = channel.channelStartTime;
            channelEndTime = channel.channelEndTime;
            if (channel.channelUrl != null) {
                channelUrl = new ChannelUrl(channel.channelUrl);
            }
        }
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other makes every later field read from the wrong place.
     */
    public Channel(Parcel parcel) {
        super();
        channelCode = parcel.readString();
        channelIndex = parcel.readInt();
        channelType = parcel.readInt();
        channelName = parcel.readString();
        channelLogo = parcel.readString();
        channelAlias = parcel.readString();
        
        // Each list is a new ArrayList filled by readList, so the unparcelled channel does not
        // share list objects with the sender.
        channelTags = new ArrayList<String>();
        parcel.readList(channelTags, List.class.getClassLoader());
        
        channelSources = new ArrayList<String>();
        parcel.readList(channelSources, List.class.getClassLoader());
        
        channelGroupId = parcel.readString();
        // channelActive, channelNote and channelUrl are not in the parcel, so after a round trip
        // they are false, null and null.
        channelVisible = parcel.readInt()==1;
        channelRank = parcel.readInt();
        channelCreateTime = parcel.readLong();
        channelModifyTime = parcel.readLong();
        channelProgramId = parcel.readString();
        channelPosition = parcel.readInt();
        channelSubIndex = parcel.readInt();
        channelStartTime = parcel.readLong();
        channelEndTime = parcel.readLong();
    }
    
    /**
     * @param channel
     * @return true if this channelcode and channelindex is same
     */
    public final boolean isSameChannel(Channel channel) {
        // Example: code "A" with index 3 against code "A" with index 4 gives false here, while
        // equals gives true for the same pair; a null argument gives false.
        if (channel != null && StringUtil.isEqual(channelCode, channel.channelCode) && channelIndex == channel.channelIndex) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Equality uses channelCode alone, unlike isSameChannel, and is false whenever the other
     * channel's code is null. hashCode is derived from channelCode alone to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Channel) {
            Channel c = (Channel)o;
            return c.channelCode != null && c.channelCode.equals(channelCode);
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return channelCode == null ? 0 : channelCode.hashCode();
    }
    
    @Override
    public int describeContents() {
        // 0 declares no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor; adding a field means
        // writing and reading it at the same position on both sides.
        dest.writeString(channelCode);
        dest.writeInt(channelIndex);
        dest.writeInt(channelType);
        dest.writeString(channelName);
        dest.writeString(channelLogo);
        dest.writeString(channelAlias);
        dest.writeList(channelTags);
        dest.writeList(channelSources);
        dest.writeString(channelGroupId);
        dest.writeInt(channelVisible ? 1 : 0);
        dest.writeInt(channelRank);
        dest.writeLong(channelCreateTime);
        dest.writeLong(channelModifyTime);
        dest.writeString(channelProgramId);
        dest.writeInt(channelPosition);
        dest.writeInt(channelSubIndex);
        dest.writeLong(channelStartTime);
        dest.writeLong(channelEndTime);
    }
    
    /**
     * Android looks up this static CREATOR to rebuild channels; createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {

        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
        
    };
}
