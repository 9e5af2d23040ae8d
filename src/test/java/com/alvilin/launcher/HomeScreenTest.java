package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alvilin.AppHost;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.launcher.widget.ItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start as a user meets it: the splash leads to the home screen of the shipped layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeScreenTest {

    @Before
    public void start() throws Throwable {
        openHome();
    }

    /** The start on a device that has shown the first-run notice before. */
    static void openHome() throws Throwable {
        AppHost.startApp();
        LauncherSettings.clearFirstSignIn(RuntimeEnvironment.getApplication());
        AppHost.launch(AppHost.intent("com.alvilin.launcher.SplashActivity"));
    }

    @Test
    public void showsTheTabsAndTilesOfTheShippedLayout() throws Exception {
        assertEquals(MainActivity.class, AppHost.top().getClass());
        String screen = AppHost.waitForText("Live TV");
        for (String text : new String[] {"Home", "Videos", "Entertainment", "My", "Live TV", "TV Series", "Movies"}) {
            assertTrue(text + " in\n" + screen, screen.contains(text));
        }
    }

    static ItemView tile(View view, String link) {
        if (view instanceof ItemView && ((ItemView) view).getItemData() != null
                && link.equals(((ItemView) view).getItemData().link)) {
            return (ItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ItemView found = tile(((ViewGroup) view).getChildAt(i), link);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
