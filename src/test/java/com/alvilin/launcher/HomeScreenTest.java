package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.AppHost;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.launcher.widget.MirrorItemView;
import com.alvilin.livevideo.SoapDramaInfoActivity;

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

    @Test
    public void tilesShowThePostersOfTheContentServer() throws Exception {
        ItemView tile = tile(AppHost.top().getWindow().getDecorView(), "LiveVideo:1");
        Drawable poster = null;
        for (int i = 0; i < 5 && !(poster instanceof BitmapDrawable); i++) {
            AppHost.settle();
            poster = ((MirrorItemView) tile.getChildAt(0)).getContentView().getBackground();
        }
        // posters/p1001.png of the stand-in's data, one colour
        assertEquals(0xFFC0392B, ((BitmapDrawable) poster).getBitmap().getPixel(1, 1));
    }

    @Test
    public void nowShowingOpensItsProgram() throws Exception {
        tile(AppHost.top().getWindow().getDecorView(), "LiveVideo:1:p1002").performClick();
        AppHost.settle();
        assertEquals(SoapDramaInfoActivity.class, AppHost.top().getClass());
        String screen = AppHost.waitForText("Night Shift");
        assertTrue(screen, screen.contains("Night Shift"));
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
