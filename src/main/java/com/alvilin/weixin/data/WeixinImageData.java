package com.alvilin.weixin.data;

/**
 * 图片消息
 */
public final class WeixinImageData {
    
    // 影片id
    public String pid;
    
    // 影片类型
    public String category;
    
    // 微信openid
    public String wxOpenId;
    
    // 图片地址
    public String imgUrl;
    
    
}
