package com.alvilin.weixin.data;

/**
 * A WeChat user bound to this TV (table users).
 */
public class WeixinUser {
    public String openId;
    public String nickName;
    /** Head image URL. */
    public String userImg;
    public int bindStatus;
}
