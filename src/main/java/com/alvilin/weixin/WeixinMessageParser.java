/*
 * Converts JSON text from the Weixin channel into int codes and data objects. parseType, parseCmd,
 * parseEvent and parseMsgType each read one top-level key. The three int classifiers map that key
 * to a constant and return 0 for an unknown value or for input that fails to parse. The data
 * parsers read fields from the nested "data" object and mostly return null on failure. Each method
 * builds its own JSONObject, so the methods share no state and can be called in any order on the
 * same string.
 */
package com.alvilin.weixin;

import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinImageData;
import com.alvilin.weixin.data.WeixinPlayData;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import org.json.JSONObject;

/**
 * 微信消息解析
 */
public final class WeixinMessageParser {
    
    // 微信指令:播放指定微信影片
    public static int CMD_PLAY        = 1;
    // 微信指令:播放停止
    public static int CMD_STOP        = 2;
    // 微信指令:播放暂停
    public static int CMD_PAUSE       = 3;
    // 微信指令:播放继续
    public static int CMD_RESUME      = 4;
    // 微信指令:直播
    public static int CMD_PLAY_LIVE   = 5;
    
    /**
     * 解析type命令
     */
    public static String parseType(String msg) {
        // Starts as "" so that a malformed string yields an empty type rather than null. A missing
        // "type" key also gives "", because optString returns "" for absent keys.
        String typeCmd = "";
        try {
            JSONObject json = new JSONObject(msg);
            typeCmd = json.optString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeCmd;
    }
    
    /**
     * 解析传过来的微信命令
     * 
     * @param msg 消息, cmd 为 play, stop, pause, resume, play_live
     */
    public static int parseCmd(String msg) {
        // 0 matches none of the CMD_ constants, so it stands for an unknown cmd, a missing key or
        // unparsable JSON. Example: {"cmd":"pause"} gives 3, but {"cmd":"Pause"} gives 0 because
        // equals is case-sensitive.
        int weixinCmd = 0;
        try {
            JSONObject json = new JSONObject(msg);
            String cmd = json.optString("cmd");
            if ("play".equals(cmd)) {
                weixinCmd = CMD_PLAY;
            } else if ("stop".equals(cmd)) {
                weixinCmd = CMD_STOP;
            } else if ("pause".equals(cmd)) {
                weixinCmd = CMD_PAUSE;
            } else if ("resume".equals(cmd)) {
                weixinCmd = CMD_RESUME;
            } else if ("play_live".equals(cmd)) {
                weixinCmd = CMD_PLAY_LIVE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weixinCmd;
    }
    
    /**
     * 解析传过来的消息
     * 
     * @param msg 消息,按照协议解析
     * @return 解析失败时返回 null
     */
    public static WeixinPlayData parseChatData(String msg) {
        WeixinPlayData weixinPlayData = null;
        try {
            // A malformed string throws here, and the catch returns null.
            JSONObject json = new JSONObject(msg);
            
            // data
            JSONObject dataJsonObj = json.optJSONObject("data");
            
            // If "data" is absent, optJSONObject returns null and the first field read below
            // throws. The catch then drops this object and returns null.
            weixinPlayData = new WeixinPlayData();
            
            // pid        String    影片id
            weixinPlayData.pid = dataJsonObj.optString("pid");
            // category    int    影片类型
            weixinPlayData.category = dataJsonObj.optInt("category");
            // index    String    选集
            weixinPlayData.index = dataJsonObj.optString("index");
            // title    String    影片名称
            weixinPlayData.title = dataJsonObj.optString("title");
            // wx_openid    String    微信openid
            weixinPlayData.wxOpenId = dataJsonObj.optString("wx_openid");
        } catch (Exception e) {
            e.printStackTrace();
            // Discards the object created before the failing read, so callers only ever see a
            // filled object or null.
            weixinPlayData = null;
        }
        return weixinPlayData;
    }
    
    // 同步消息元
    public static int EVT_BIND            = 17;
    public static int EVT_UNBIND          = 18;
    public static int EVT_SUBSCRIBE       = 19;
    public static int EVT_UNSUBSCRIBE     = 20;
    public static int EVT_CHAT_PREPARE    = 21;
    
    /**
     * 获取同步消息元
     */
    public static int parseEvent(String msg) {
        // 0 means no recognised event value.
        int evt = 0;
        try {
            JSONObject json = new JSONObject(msg);
            // Unlike the optString lookups elsewhere, getString throws when "evt" is missing. That
            // case also ends in the catch and returns 0.
            String evtStr = json.getString("evt");
            if ("bind".equals(evtStr)) {
                evt = EVT_BIND;
            } else if ("unbind".equals(evtStr)) {
                evt = EVT_UNBIND;
            } else if ("subscirbe".equals(evtStr)) {
                evt = EVT_SUBSCRIBE;
            } else if ("unsubscirbe".equals(evtStr)) {
                evt = EVT_UNSUBSCRIBE;
            } else if ("chat-prepare".equals(evtStr)) {
                evt = EVT_CHAT_PREPARE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return evt;
    }
    
    // 数据消息类型
    public static int MSG_CHAT    = 33;
    public static int MSG_MEDIA   = 34;
    
    /**
     * 消息分发消息类型
     */
    public static int parseMsgType(String msg) {
        // 0 means neither chat nor media. For example, {"msg":"chat"} gives 33 and {"msg":"text"}
        // gives 0.
        int msgType = 0;
        try {
            JSONObject json = new JSONObject(msg);
            String msgTypeStr = json.optString("msg");
            if ("chat".equals(msgTypeStr)) {
                msgType = MSG_CHAT;
            } else if ("media".equals(msgTypeStr)) {
                msgType = MSG_MEDIA;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgType;
    }
    
    /**
     * 解析传过来的消息
     */
    public static WeixinChat parseChat(String msg) {
        WeixinChat weixinChat = null;
        try {
            JSONObject json = new JSONObject(msg);
            
            // data
            JSONObject dataJsonObj = json.optJSONObject("data");
            
            // This catch does not reset weixinChat, unlike the other data parsers. When "data" is
            // missing, the exception on the first read leaves an object holding its field
            // defaults. Only a malformed top-level string returns null.
            weixinChat = new WeixinChat();
            
            // pid        String    影片id
            weixinChat.pid = dataJsonObj.optString("pid");
            // category    String    影片类型
            weixinChat.category = dataJsonObj.optString("category");
            weixinChat.content = dataJsonObj.optString("content");
            weixinChat.openId = dataJsonObj.optString("openid");
            // optLong yields 0 for a missing key, which replaces the -1 defaults declared in
            // WeixinChat.
            weixinChat.offset = dataJsonObj.optLong("offset");
            weixinChat.ctime = dataJsonObj.optLong("ctime");
            
            weixinChat.nickname = dataJsonObj.optString("nickname");
            weixinChat.headImgUrl = dataJsonObj.optString("headimgurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weixinChat;
    }
    
    /**
     * 解析图片消息
     */
    public static WeixinImageData parseImageData(String msg) {
        WeixinImageData weixinImageData = null;
        try {
            JSONObject json = new JSONObject(msg);
            
            // data
            JSONObject dataJsonObj = json.optJSONObject("data");
            
            // Follows the same pattern as parseChatData: a missing "data" object makes the first
            // read throw, and the catch returns null.
            weixinImageData = new WeixinImageData();
            
            // pid        String    影片id
            weixinImageData.pid = dataJsonObj.optString("pid");
            // category    String    影片类型
            weixinImageData.category = dataJsonObj.optString("category");
            // wx_openid    String    微信openid
            weixinImageData.wxOpenId = dataJsonObj.optString("wx_openid");
            // img_url    String    图片地址
            weixinImageData.imgUrl = dataJsonObj.optString("img_url");
        } catch (Exception e) {
            e.printStackTrace();
            weixinImageData = null;
        }
        return weixinImageData;
    }
    
    /**
     * 解析多媒体消息
     */
    public static WeixinMediaData parseMediaData(String msg) {
        WeixinMediaData weixinMediaData = null;
        try {
            JSONObject json = new JSONObject(msg);
            
            // data
            JSONObject dataJsonObj = json.optJSONObject("data");
            
            weixinMediaData = new WeixinMediaData();
            
            // 类型
            weixinMediaData.mediaType = dataJsonObj.optString("type");
            // "id" and "mediaid" are lower-case, while the keys read below are capitalised. All
            // lookups are case-sensitive.
            weixinMediaData.id = dataJsonObj.optString("id");
            weixinMediaData.weixinId = dataJsonObj.optString("openid");
            weixinMediaData.mediaId = dataJsonObj.optString("mediaid");
            // 消息发送的时间
            weixinMediaData.createTime = dataJsonObj.optLong("CreateTime");
            // "PicUrl", like "CreateTime" and "MsgId", must match the sender's capitalisation
            // exactly. A differently cased key silently yields "" or 0 instead of failing.
            weixinMediaData.mediaUrl = dataJsonObj.optString("PicUrl");
            weixinMediaData.msgId = dataJsonObj.optString("MsgId");
            // 过期时间
            weixinMediaData.expire = dataJsonObj.optLong("expire");
        } catch (Exception e) {
            e.printStackTrace();
            weixinMediaData = null;
        }
        return weixinMediaData;
    }
    
}
