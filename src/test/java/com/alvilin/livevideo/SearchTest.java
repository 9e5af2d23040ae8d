package com.alvilin.livevideo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Letters typed on the remote search the catalogue by a title's initials.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchTest {

    @Test
    public void initialsFindTheirProgram() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.SearchActivity"));
        AppHost.press("R");
        AppHost.press("T");
        String screen = AppHost.waitForText("River Town");
        assertTrue(screen, screen.contains("River Town"));
        assertTrue(screen, screen.contains("Results: 1"));
        assertFalse(screen, screen.contains("Night Shift"));
    }
}
