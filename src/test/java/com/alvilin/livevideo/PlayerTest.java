package com.alvilin.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.AppHost;
import com.alvilin.livevideo.widget.VideoViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Play on a detail page opens the player, which resolves the program's source and plays it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerTest {

    @Test
    public void playOnTheDetailPagePlaysTheSource() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.MovieInfoActivity intent.extra.CATEGORY_ID=2"
                + " intent.extra.PROGRAM_ID=p2001"));
        AppHost.press("ENTER");

        assertEquals(VideoActivity.class, AppHost.top().getClass());
        VideoViewLayout video = (VideoViewLayout) AppHost.top().findViewById(R.id.video_layout);
        assertTrue(video.isPlaying());
    }
}
