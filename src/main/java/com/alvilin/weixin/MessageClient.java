/*
 * Java binding to a native message client. The static block loads the native library, preferring a
 * plugin-supplied file and otherwise loading the packaged MessageClient library. init returns a
 * long connection handle. That handle is passed to waitForData, getMessage, sendOnlineMessage and
 * replyMessage, and is finally released with free.
 */
package com.alvilin.weixin;

import com.alvilin.common.Launcher;
import com.alvilin.common.util.Logger;
import com.alvilin.plugincenter.PluginUtil;

import java.io.File;

/**
 * 客户端底层连接服务器
 */
public class MessageClient {
    private static final String TAG = "MessageClient";

    //load so
    static {
        // Falls back to loadLibrary("MessageClient") when no plugin file is returned or the file
        // does not exist. A failed load throws UnsatisfiedLinkError, which makes class
        // initialization fail.
        final File file = PluginUtil.getSoFile(Launcher.appContext,"message_client_so");
        if(null != file) {
            if(file.exists()){
                System.load(file.getAbsolutePath());
                Logger.verboseIfLauncherDebug(TAG,"load message client so "+file.getAbsolutePath());
            }else {
                System.loadLibrary("MessageClient");
                Logger.verboseIfLauncherDebug(TAG,"load default client so ");
            }
        } else {
            System.loadLibrary("MessageClient");
            Logger.verboseIfLauncherDebug(TAG,"load default client so ");
        }
    }

    /**
     * 连接message_server
     * @param user        用户名
     * @param auth        密钥
     * @param serverPort  端口号
     * @return 连接指针
     */
    public native static long init(String user, String auth, int serverPort);

    /**
     * 发送本地在线状态
     * @param conn  连接的指针
     * @param onlineStatus 在线状态标志位
     * @return 发送结果
     */
    public native static int sendOnlineMessage(long conn, int onlineStatus);

    /**
     * 返回一条消息
     * @param conn  连接的指针
     * @return 一条消息
     */
    public native static String getMessage(long conn);


    /**
     * 等待直到该连接有数据需要取回，或者超时
     * @param conn  连接的指针
     * @param microTime 超时时间
     * @return 等待结果
     */
    public native static int waitForData(long conn, int microTime);

    /**
     * 回复服务器消息
     * @param conn  连接的指针
     * @param message 消息
     * @param type 消息类型
     * @return 发送结果
     */
    public native static int replyMessage(long conn, String message, int type);

    /**
     * 释放资源
     * @param conn  连接的指针
     * @return 释放结果
     */
    public native static int free(long conn);

}
