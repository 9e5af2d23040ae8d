package com.alvilin.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.alvilin.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * WeChat pushes through the native push client: each message reaches the listener once and every
 * delivery, repeated ones too, is acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinPushConnectionTest {

    @Test
    public void pushesArriveOnceAndAreAcknowledged() throws Throwable {
        AppHost.startApp();
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "uuid", "tv-test");
        final BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
        final WeixinPushConnection connection = new WeixinPushConnection();
        connection.setListener(new WeixinPushConnection.PushListener() {
            public void onOnline() {
            }

            public void onOnlineReply(int msgid) {
            }

            public void onMessage(String msg) {
                messages.add(msg.trim());
            }

            public void onNoData() {
            }

            public void onMessageError(String msg) {
            }
        });
        Thread client = new Thread(new Runnable() {
            public void run() {
                connection.start(RuntimeEnvironment.getApplication());
            }
        });
        client.start();
        for (int i = 0; i < 100 && AppHost.push.clients() == 0; i++) {
            Thread.sleep(20);
        }

        AppHost.push.push(5, "{\"type\":\"cmd\",\"cmd\":\"play\"}");
        AppHost.push.push(5, "{\"type\":\"cmd\",\"cmd\":\"play\"}");
        AppHost.push.push(6, "{\"type\":\"msg\",\"msg\":\"chat\"}");
        assertEquals("play", new JSONObject(messages.poll(5, TimeUnit.SECONDS)).getString("cmd"));
        assertEquals("chat", new JSONObject(messages.poll(5, TimeUnit.SECONDS)).getString("msg"));
        assertNull(messages.poll(300, TimeUnit.MILLISECONDS));
        for (int i = 0; i < 100 && AppHost.push.acks() < 3; i++) {
            Thread.sleep(20);
        }
        assertEquals(3, AppHost.push.acks());
        connection.stop();
        client.join(5000);
    }
}
