package com.alvilin.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.AppHost;
import com.alvilin.livetv.TvUiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The live TV recommendations show the server's groups of the channels' programmes, and OK on one
 * playing now opens live TV on its channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RecommendTest {

    @Test
    public void theGroupsShowAndOkOnALiveProgrammeOpensItsChannel() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.RECOMMEND"));
        String screen = AppHost.waitForText("Sports One");
        assertTrue(screen, screen.contains("On now") && screen.contains("Next") && screen.contains("News 24"));
        AppHost.press("DPAD_DOWN");
        AppHost.press("DPAD_RIGHT");
        AppHost.press("ENTER");
        assertEquals(TvUiActivity.class, AppHost.top().getClass());
        screen = AppHost.waitForText("Sports One");
        assertTrue(screen, screen.contains("Sports One"));
    }
}
