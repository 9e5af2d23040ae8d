package com.alvilin.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.alvilin.AppHost;
import com.alvilin.common.widget.HScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The small subjects page lists the content server's subjects with their programs, each detail
 * asked for by the name the list gave; a subject's own page lists its programs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SmallSubjectTest {

    @Test
    public void listsTheSubjectsWithTheirPrograms() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.SMALL_SUBJECT"));
        String screen = AppHost.waitForText("Family Evening");
        for (String text : new String[] {"Award Winners", "Blue Horizon", "Family Evening", "Little Robots"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        // a row's programs are tiles side by side, not each a row wide; the chosen row frames its first
        HScrollView programs = (HScrollView) AppHost.top().findViewById(R.id.list_view);
        assertEquals(180, programs.getChildAt(0).getWidth());
        assertEquals(0, programs.getSelectedItemPosition());
    }

    @Test
    public void okOpensTheProgramChosenInTheSelectedSubject() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.SMALL_SUBJECT"));
        AppHost.waitForText("Family Evening");
        // Award Winners: Night Shift, Last Signal, Blue Horizon
        AppHost.press("DPAD_RIGHT", 1000, 25);
        AppHost.press("ENTER");
        assertEquals(MovieInfoActivity.class, AppHost.top().getClass());
        assertEquals("p2003", AppHost.top().getIntent().getStringExtra("intent.extra.PROGRAM_ID"));
    }

    @Test
    public void aSubjectPageListsItsPrograms() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.LIVE_VIDEO_PROGRAM_SUBJECT intent.extra.SUBJECT_ID=s1"));
        String screen = AppHost.waitForText("Last Signal");
        for (String text : new String[] {"Night Shift", "Last Signal", "Blue Horizon"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
        ViewGroup grid = (ViewGroup) AppHost.top().findViewById(R.id.program_list);
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
    }
}
