package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.AppHost;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.livevideo.ProgramListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A program-list tile of the home screen opens its category's programs from the content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ProgramListTileTest {

    @Test
    public void enterOnAProgramListTileOpensItsCategory() throws Throwable {
        HomeScreenTest.openHome();
        ItemView tile = HomeScreenTest.tile(AppHost.top().getWindow().getDecorView(), "LiveVideo:1");
        tile.requestFocusFromTouch();
        AppHost.press("ENTER");

        assertEquals(ProgramListActivity.class, AppHost.top().getClass());
        String screen = AppHost.screenText();
        for (String title : new String[] {"River Town", "Night Shift", "Harbor Lights"}) {
            assertTrue(title + " in\n" + screen, screen.contains(title));
        }
        assertFalse(screen, screen.contains("Blue Horizon"));
    }

}
