package com.alvilin.prevue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.AppHost;
import com.alvilin.common.config.HttpSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The trailer list shows the trailers of the list server and plays the one chosen; an answer that
 * isn't a trailer list shows the server error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TrailerListTest {

    @Test
    public void theListShowsTheTrailersAndEnterPlaysTheChosenOne() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.PREVUE"));
        String screen = AppHost.waitForText("Paper Moon Cafe");
        assertTrue(screen, screen.contains("Blue Horizon") && screen.contains("Last Signal"));
        AppHost.press("DPAD_RIGHT");
        AppHost.press("ENTER");
        assertEquals(PrevueVideoActivity.class, AppHost.top().getClass());
        String trailer = AppHost.top().getIntent().getStringExtra("intent.extra.EXTRA_PREVUE");
        assertTrue(trailer, trailer.contains("Last Signal") && trailer.contains("t2.mp4"));
    }

    @Test
    public void anAnswerThatIsNoTrailerListShowsTheServerError() throws Throwable {
        AppHost.startApp();
        // once the app has read its online parameters, which name the list too
        AppHost.settle();
        HttpSetting.prevueListUrl = AppHost.content.getBaseUrl() + "/api/time";
        AppHost.launch(AppHost.intent("alvilin.intent.action.PREVUE"));
        String screen = AppHost.waitForText("could not be loaded");
        assertTrue(screen, screen.contains("The trailers could not be loaded"));
    }
}
