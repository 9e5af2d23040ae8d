/*
 * Keeps a long-lived push connection through the native MessageClient and blocks the calling
 * thread inside start. start reads the heartbeat interval from server config and connects with up
 * to three init attempts. It then loops: it sends an online message whenever the interval has
 * passed and waits for data. Each message is URL-decoded and its id split off. Ids already seen
 * among the last ten are dropped, the JSON part goes to the PushListener, and the id is
 * acknowledged. stop only zeroes the volatile handle, from another thread or from a listener
 * callback; the loop then exits and frees the native handle.
 */
package com.alvilin.weixin;

import android.content.Context;

import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;

import java.net.URLDecoder;
import java.util.LinkedList;

import org.json.JSONObject;

public final class WeixinPushConnection {

    private final String TAG = "WeixinPushConnection";
    
    /**
     * Every callback runs on the thread that is blocked in start.
     */
    public interface PushListener {
        void onOnline();
        void onOnlineReply(int msgid);
        void onMessage(String msg);
        void onNoData();
        void onMessageError(String msg);
    }
    
    
    // 维持在线时间（每次发送在线消息的时间间隔,秒）
    public static int keepOnlineTime = 30;
    // 最多记录最近的消息的条数
    private final int maxRecentMsgIds = 10;
    // native client资源句柄
    private volatile long clientHandle = 0;
    private PushListener listener;
    private final int port = 3000;
    /**
     * Holds ids newest first, capped at maxRecentMsgIds. Only the loop in start reads or changes
     * it.
     */
    private LinkedList<String> recentMsgIds = new LinkedList<String>();
    
    public final PushListener getListener() {
        return listener;
    }

    /**
     * Returns only after stop has zeroed the handle, or immediately if connecting fails. A null
     * context skips reading the config.
     */
    public final void start(Context context) {
        if (null != context) {
            //读取服务器配置
            String weixinConfig = AppSettings.weixinConfig;
            try {
                if (!StringUtil.isEmpty(weixinConfig)) {
                    JSONObject json = new JSONObject(weixinConfig);
                    // The raw-string check only gates the lookup. A value of 0 or below, or a
                    // non-numeric one (optInt gives 0), keeps the current interval. For example,
                    // {"keep_online_time":60} makes heartbeats go out every 60 s.
                    if (weixinConfig.contains("keep_online_time")) {
                        int time = json.optInt("keep_online_time");
                        if (time > 0) {
                            keepOnlineTime = time;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clientHandle = connectClient(AccountApi.getUuid(context));
        if (clientHandle == 0) {
            // 连接失败
            if (listener != null) {
                stop();
                listener.onOnline();
            }
        } else {
            // A local copy is needed because stop may zero clientHandle mid-iteration. The
            // remaining native calls and the final free still use the real handle.
            final long handle = clientHandle;
            // Set to the connect time, so the first online message goes out only after one full
            // interval.
            long lastSendTime = System.currentTimeMillis();
            while (clientHandle != 0) {
                long now = System.currentTimeMillis();
                // With the default of 30, this fires once more than 30000 ms have passed. The
                // check runs only between waits, so the real gap also depends on how long
                // waitForData blocks.
                if (now - lastSendTime > keepOnlineTime * 1000) {
                    // 发送在线消息告知服务器当前设备在线
                    int sendOnline = MessageClient.sendOnlineMessage(handle, 0);
                    Logger.verboseIfLauncherDebug(TAG, "sendOnline = " + sendOnline);
                    if (listener != null) {
                        listener.onOnlineReply(sendOnline);
                    }
                    lastSendTime = now;
                }
                
                // 等待返回消息
                int idx = MessageClient.waitForData(handle, 100000);
                // Only positive results are read as messages. Any other value goes straight back
                // to the top of the loop.
                if (idx > 0) {
                    String msg = MessageClient.getMessage(handle);
                    // An empty message gets no acknowledgement.
                    if (StringUtil.isEmpty(msg)) {
                        if (listener != null) {
                            listener.onNoData();
                        }
                        continue;
                    }
                    String ss = "";
                    try {
                        ss = URLDecoder.decode(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onMessageError(msg);
                        }
                        continue;
                    }
                    
                    Logger.verboseIfLauncherDebug(TAG, "msg = " + ss);
                    
                    // msgId json
                    try {
                        // The expected form is "<id> <json>". For example, "42 {...}" gives msgId
                        // "42" and jsonData " {...}", keeping the leading space. With no space,
                        // indexOf returns -1, substring throws, and onMessageError receives the
                        // decoded text.
                        String msgId = ss.substring(0, ss.indexOf(" "));
                        String jsonData = ss.substring(ss.indexOf(" "));
                        
                        String jsonStr = jsonData;
                        
                        if (listener != null) {
                            boolean valid = true;
                            // A duplicate is not delivered but is still acknowledged below. This
                            // bookkeeping runs only while a listener is set.
                            if (recentMsgIds.contains(msgId)) {
                                valid = false;
                            } else {
                                // With ten ids stored, the oldest is dropped from the back before
                                // the new id goes to the front.
                                if (recentMsgIds.size() >= maxRecentMsgIds) {
                                    recentMsgIds.removeLast();
                                }
                                recentMsgIds.addFirst(msgId);
                            }
                            if (valid) {
                                listener.onMessage(jsonStr);
                            }
                        }
                        
                        // 返回消息已收到
                        MessageClient.replyMessage(handle, "hello", Integer.valueOf(msgId));
                    } catch (Exception e) {
                        // A non-numeric id makes Integer.valueOf throw only after onMessage has
                        // run, so the listener gets both onMessage and onMessageError for it.
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onMessageError(ss);
                        }
                    }
                }
            }
            MessageClient.free(handle);
        }
    }
    
    public final void setListener(PushListener listener) {
        this.listener = listener;
    }

    public final void stop() {
        Logger.verboseIfLauncherDebug(TAG, "stop~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        // Zeroing the handle ends the loop in start(), which then frees the native handle.
        clientHandle = 0;
    }
    
    /**
     * 连接native client
     */
    private static long connectClient(String uuid) {
        // Makes up to three attempts back to back, with no delay. Each attempt rereads host and
        // port from HttpSetting, and the method returns 0 if all fail.
        long clientHandle = 0;
        for (int i = 0; i < 3; i++) {
            String host = HttpSetting.weixinPushHost;
            int port = HttpSetting.weixinPushPort;
            clientHandle = MessageClient.init(uuid, host, port);
            Logger.verboseIfLauncherDebug("WeixinPushConnection", "init MessageClient = " + clientHandle + 
                    "devId = " + uuid);
            if (clientHandle != 0) {
                break;
            }
        }
        return clientHandle;
    }
    
}
