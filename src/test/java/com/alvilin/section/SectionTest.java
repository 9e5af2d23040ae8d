package com.alvilin.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvilin.AppHost;
import com.alvilin.launcher.HomeScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A section tile opens the section's own home screen with its tiles from the content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SectionTest {

    @Test
    public void aSectionTileOpensTheSectionsTiles() throws Throwable {
        HomeScreenTest.openHome();
        // the backend fetches the section's layout half a minute after the home screen starts
        for (int i = 0; i < 9; i++) {
            AppHost.settle();
        }
        HomeScreenTest.tile(AppHost.top().getWindow().getDecorView(), "Section:sohu").performClick();
        AppHost.settle();
        assertEquals(SectionActivity.class, AppHost.top().getClass());
        assertEquals("sohu", AppHost.top().getIntent().getStringExtra(Intent.EXTRA_TEXT));
        String screen = AppHost.waitForText("Sports One live");
        assertTrue(screen, screen.contains("Picks") && screen.contains("Sports highlights"));
    }
}
