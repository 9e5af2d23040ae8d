package com.alvilin.launcher;

import static org.junit.Assert.assertTrue;

import java.io.File;

import com.alvilin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Send log records the device's log and uploads it to the log server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SendLogTest {

    @Test
    public void theRecordedLogIsUploaded() throws Throwable {
        HomeScreenTest.openHome();
        AppHost.launch(AppHost.intent("alvilin.intent.action.SETTINGS.SEND_LOG"));
        AppHost.press("ENTER");
        AppHost.settle();
        AppHost.press("ENTER");
        String screen = AppHost.waitForText("uploaded");
        assertTrue(screen, screen.contains("uploaded"));
        File[] uploaded = ReflectionHelpers.<File>getField(ReflectionHelpers.getField(AppHost.content, "cloud"), "logDir")
                .listFiles();
        assertTrue(uploaded.length == 1 && uploaded[0].length() > 0);
    }
}
