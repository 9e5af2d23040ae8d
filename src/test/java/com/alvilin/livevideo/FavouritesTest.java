package com.alvilin.livevideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * My programs lists what was watched, through the backend's bookmarks, and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FavouritesTest {

    @Test
    public void aWatchedProgramIsListedAndDeleted() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.MovieInfoActivity intent.extra.CATEGORY_ID=2"
                + " intent.extra.PROGRAM_ID=p2001"));
        AppHost.waitForText("Blue Horizon");
        AppHost.press("ENTER");
        AppHost.press("BACK");
        AppHost.launch(AppHost.intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_MY_FAVOR"));
        String screen = AppHost.waitForText("Watched Blue Horizon");
        assertTrue(screen, screen.contains("Watched Blue Horizon"));
        // MENU starts deleting; OK on the program deletes it
        AppHost.press("MENU");
        AppHost.press("DPAD_RIGHT");
        AppHost.press("ENTER");
        screen = AppHost.screenText();
        assertFalse(screen, screen.contains("Blue Horizon"));
    }
}
