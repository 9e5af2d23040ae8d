package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.view.View;
import android.widget.TextView;

import com.alvilin.AppHost;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.livevideo.ProgramListActivity;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A program-list tile of the home screen opens its category's programs from the content server,
 * a tile of the list's top row opens its program, and a filter keeps its chosen value marked.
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

    @Test
    public void okOnATopRowTileOpensItsProgram() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST android.intent.extra.UID=3"));
        AppHost.settle();
        // the top row's first tile: the best rated variety program
        AppHost.top().findViewById(R.id.fetcherItem1).findViewById(R.id.program_image_panel).requestFocus();
        AppHost.press("ENTER");
        assertEquals("p3002", AppHost.top().getIntent().getStringExtra("intent.extra.PROGRAM_ID"));
        String screen = AppHost.waitForText("Sing Together");
        assertTrue(screen, screen.contains("Sing Together"));
    }

    /** The text colour of a filter's value, found by the framework's text search. */
    private static int color(View filters, String value) {
        ArrayList<View> found = new ArrayList<View>();
        filters.findViewsWithText(found, value, View.FIND_VIEWS_WITH_TEXT);
        return ((TextView) found.get(0)).getCurrentTextColor();
    }

    @Test
    public void aChosenFilterValueStaysMarkedOnceTheFocusLeavesItsRow() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.LIVE_VIDEO.PROGRAM_LIST android.intent.extra.UID=2"));
        // OK on the Filter label once the labels are there, the first genre after "All", then down a row
        AppHost.waitForText("Best rated");
        ArrayList<View> labels = new ArrayList<View>();
        AppHost.top().findViewById(R.id.program_list_left).findViewsWithText(labels, "Filter", View.FIND_VIEWS_WITH_TEXT);
        labels.get(0).requestFocus();
        for (String key : new String[] {"ENTER", "DPAD_RIGHT", "ENTER", "DPAD_DOWN"}) {
            AppHost.press(key);
        }
        View screen = ReflectionHelpers.getField(AppHost.top(), "mCategoryList"); // in the filter popup
        assertTrue(AppHost.screenText(), AppHost.screenText().contains("Genre: Adventure"));
        int chosen = color(screen, "Adventure");
        assertFalse(color(screen, "Comedy") == chosen);
        assertFalse(color(screen, "Drama") == chosen);
    }
}
