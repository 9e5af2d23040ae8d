package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import android.os.Handler;

import com.alvilin.AppHost;
import com.alvilin.launcher.util.NetworkChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The network check reports its stages on screen; its service and speed stages ask the content
 * server for the sources and read them through the source tester.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetworkCheckTest {

    @Test
    public void theCheckShowsEachStageThisMachineAnswersAndItsOutcome() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.launcher.NetworkCheckActivity"));
        String screen = AppHost.waitForText("The network ");
        // the router stage by this machine's address; the internet stage by its pings
        assertTrue(screen, screen.contains("Router: "));
        assertTrue(screen, screen.contains("The network works") || screen.contains("The network has a fault"));
        assertEquals(screen, screen.contains("Internet: reachable"), screen.contains("Video service: "));
    }

    @Test
    public void theServiceStageFetchesTheSourcesAndTheSpeedStageReadsThem() throws Throwable {
        AppHost.startApp();
        final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(4);
        NetworkChecker checker = new NetworkChecker(RuntimeEnvironment.getApplication());
        checker.startCheck(new NetworkChecker.NetworkCheckListener() {
            public void onRouterCheckFinish(int result) {
            }

            public void onInternetCheckFinish(int result) {
            }

            public void onAlvilinServicesCheckFinish(int result) {
                results.add(result);
            }

            public void onTestNetworkSpeedFinish(double average) {
                results.add(average);
            }

            public void onNetworkDisconnect() {
            }
        });
        // as after an internet stage that reached the hosts
        ReflectionHelpers.<Handler>getField(checker, "mWorkHandler").removeCallbacksAndMessages(null);
        ReflectionHelpers.<Handler>getField(checker, "mWorkHandler").sendEmptyMessage(3);
        assertEquals(1, results.poll(20, TimeUnit.SECONDS));
        double average = (Double) results.poll(20, TimeUnit.SECONDS);
        assertTrue("average " + average, average > 0);
        checker.release();
    }
}
