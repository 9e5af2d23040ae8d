package com.alvilin.weixin.data;

// 影片绑定
public final class WeixinPlayData {
    
    // 影片id
    public String pid;
    
    // 影片类型
    public int category;
    
    // 选集
    public String index;
    
    // 影片名称
    public String title;
    
    // 微信openid
    public String wxOpenId;
    
}
