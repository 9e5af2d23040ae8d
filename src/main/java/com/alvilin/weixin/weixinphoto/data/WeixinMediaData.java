package com.alvilin.weixin.weixinphoto.data;

/**
 * A picture (or video) a WeChat user sent to this TV (table medias), with where it is kept.
 */
public class WeixinMediaData {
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
}
