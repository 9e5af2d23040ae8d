/*
 * Plain holder that pairs a numbered, named group with its channels and an event listener, all
 * stored by reference from the constructor.
 */
package com.alvilin.common.entity.livetv;

import com.alvilin.backend.channel.ChannelEventListener;

import java.util.List;

/**
 * Represents a group of channels
 */
public final class ChannelGroup {
    public int groupId;
    public String groupName;
    public List<Channel> channels;
    public ChannelEventListener groupInfo;

    public ChannelGroup(int id, String name, List<Channel> channelList, ChannelEventListener info) {
        groupId = id;
        groupName = name;
        channels = channelList;
        groupInfo = info;
    }
}
