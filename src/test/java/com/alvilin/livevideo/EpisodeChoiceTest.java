package com.alvilin.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvilin.AppHost;
import com.alvilin.common.api.impl.types.EpisodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The detail pages play the episode their Play button names: a variety show's, and a series'
 * episode picked in the picker, which the reopened page resumes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class EpisodeChoiceTest {

    private static String playing() {
        assertEquals(VideoActivity.class, AppHost.top().getClass());
        return ReflectionHelpers.<EpisodeInfo>callInstanceMethod(AppHost.top(), "getCurrentEpisode").title;
    }

    private static String playLabel() {
        return ((TextView) AppHost.top().findViewById(R.id.play)).getText().toString();
    }

    @Test
    public void aVarietyPagePlaysTheEpisodeItNames() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.VarietyInfoActivity intent.extra.CATEGORY_ID=3"
                + " intent.extra.PROGRAM_ID=p3001"));
        AppHost.waitForText("Weekend Kitchen");
        String label = playLabel();
        AppHost.press("ENTER");
        assertEquals(label, playing());
    }

    @Test
    public void aSeriesResumesOnTheEpisodeLastWatched() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.SoapDramaInfoActivity intent.extra.CATEGORY_ID=1"
                + " intent.extra.PROGRAM_ID=p1001"));
        AppHost.waitForText("River Town 1");
        for (String key : new String[] {"DPAD_RIGHT", "ENTER", "DPAD_RIGHT", "ENTER"}) {
            AppHost.press(key);
        }
        assertEquals("River Town 2", playing());
        AppHost.press("BACK");
        String screen = AppHost.waitForText("River Town 2");
        assertTrue(screen, screen.contains("River Town 2"));
        // from the Episodes button back to Play
        AppHost.press("DPAD_LEFT");
        AppHost.press("ENTER");
        assertEquals("River Town 2", playing());
    }
}
