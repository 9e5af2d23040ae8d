package com.alvilin.livetv;

import static org.junit.Assert.assertTrue;

import com.alvilin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Live TV plays a channel of the stand-in's list, and OK opens the channel list of its category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvTest {

    @Test
    public void okOpensTheChannelListOfTheCategory() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.LIVE_TV"));
        AppHost.press("ENTER");
        String screen = AppHost.waitForText("City TV");
        assertTrue(screen, screen.contains("News 24"));
        assertTrue(screen, screen.contains("City TV"));
    }
}
