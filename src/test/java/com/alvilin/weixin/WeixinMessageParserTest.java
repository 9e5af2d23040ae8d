package com.alvilin.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvilin.weixin.data.WeixinChat;
import com.alvilin.weixin.data.WeixinPlayData;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import org.junit.Test;

public class WeixinMessageParserTest {

    @Test
    public void playCommandCarriesTheProgram() {
        String msg = "{\"type\":\"cmd\",\"cmd\":\"play\",\"data\":{\"pid\":\"p1002\",\"category\":1,"
                + "\"index\":\"3\",\"title\":\"Night Shift\",\"wx_openid\":\"o-1\"}}";
        assertEquals("cmd", WeixinMessageParser.parseType(msg));
        assertEquals(WeixinMessageParser.CMD_PLAY, WeixinMessageParser.parseCmd(msg));
        WeixinPlayData play = WeixinMessageParser.parseChatData(msg);
        assertEquals("p1002", play.pid);
        assertEquals(1, play.category);
        assertEquals("3", play.index);
        assertEquals("o-1", play.wxOpenId);
        assertEquals(WeixinMessageParser.CMD_PLAY_LIVE,
                WeixinMessageParser.parseCmd("{\"cmd\":\"play_live\"}"));
        assertEquals(0, WeixinMessageParser.parseCmd("{\"cmd\":\"rewind\"}"));
    }

    @Test
    public void eventsKeepTheProtocolSpelling() {
        assertEquals(WeixinMessageParser.EVT_BIND, WeixinMessageParser.parseEvent("{\"evt\":\"bind\"}"));
        assertEquals(WeixinMessageParser.EVT_SUBSCRIBE,
                WeixinMessageParser.parseEvent("{\"evt\":\"subscirbe\"}"));
        assertEquals(WeixinMessageParser.EVT_CHAT_PREPARE,
                WeixinMessageParser.parseEvent("{\"evt\":\"chat-prepare\"}"));
        assertEquals(0, WeixinMessageParser.parseEvent("{\"cmd\":\"bind\"}"));
        assertEquals(0, WeixinMessageParser.parseEvent("not json"));
    }

    @Test
    public void chatAndMediaMessages() {
        String chat = "{\"msg\":\"chat\",\"data\":{\"pid\":\"c001\",\"content\":\"hi\",\"openid\":\"o-2\","
                + "\"offset\":12,\"nickname\":\"Ann\",\"headimgurl\":\"http://img/a.png\"}}";
        assertEquals(WeixinMessageParser.MSG_CHAT, WeixinMessageParser.parseMsgType(chat));
        WeixinChat parsed = WeixinMessageParser.parseChat(chat);
        assertEquals("hi", parsed.content);
        assertEquals(12, parsed.offset);
        assertEquals("Ann", parsed.nickname);

        String media = "{\"msg\":\"media\",\"data\":{\"type\":\"image\",\"id\":\"r9\",\"openid\":\"o-3\","
                + "\"mediaid\":\"m7\",\"CreateTime\":1700000000,\"PicUrl\":\"http://img/p.jpg\","
                + "\"MsgId\":\"x1\",\"expire\":259200}}";
        assertEquals(WeixinMessageParser.MSG_MEDIA, WeixinMessageParser.parseMsgType(media));
        WeixinMediaData data = WeixinMessageParser.parseMediaData(media);
        assertEquals("image", data.mediaType);
        assertEquals("o-3", data.weixinId);
        assertEquals("m7", data.mediaId);
        assertEquals(1700000000L, data.createTime);
        assertEquals("http://img/p.jpg", data.mediaUrl);
        assertNull(WeixinMessageParser.parseMediaData("{\"msg\":\"media\"}"));
    }
}
