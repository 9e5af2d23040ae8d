package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.AppHost;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.SoapDramaInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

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
    public static void openHome() throws Throwable {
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
    public void losingTheNetworkOpensTheOfflinePageUntilItComesBack() throws Exception {
        AppHost.network(ConnectivityManager.TYPE_ETHERNET, false);
        AppHost.settle();
        assertEquals(NetworkActivity.class, AppHost.top().getClass());
        AppHost.network(ConnectivityManager.TYPE_ETHERNET, true);
        AppHost.settle();
        assertEquals(MainActivity.class, AppHost.top().getClass());
    }

    @Test
    public void goingOnMobileDataWarnsOnceOverTheHomeScreenUntilItsOk() throws Exception {
        AppHost.waitForText("Live TV");
        AppHost.network(ConnectivityManager.TYPE_MOBILE, true);
        AppHost.settle();
        String notice = RuntimeEnvironment.getApplication().getString(R.string.mobile_notice_info);
        String screen = AppHost.screenText();
        assertTrue(screen, screen.contains(notice) && screen.indexOf(notice) == screen.lastIndexOf(notice));
        AppHost.press("ENTER");
        assertFalse(AppHost.screenText().contains(notice));
    }

    @Test
    public void aNearlyFullStorageWarnsOnTheHomeScreenUntilItsOk() throws Throwable {
        // 5 MB free in 4 KB blocks, under the app's 10 MB minimum, as the home screen opens again
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 1280, 1280);
        openHome();
        String warning = RuntimeEnvironment.getApplication().getString(R.string.out_of_space);
        assertTrue(AppHost.waitForText(warning).contains(warning));
        AppHost.press("ENTER");
        assertFalse(AppHost.screenText().contains(warning));
    }

    @Test
    public void aChasedSeriesWithANewEpisodeRaisesTheNotification() throws Exception {
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.SoapDramaInfoActivity intent.extra.CATEGORY_ID=1"
                + " intent.extra.PROGRAM_ID=p1001"));
        AppHost.waitForText("River Town 1");
        AppHost.top().findViewById(R.id.fav).performClick();
        AppHost.press("BACK");
        assertEquals(MainActivity.class, AppHost.top().getClass());
        // the content server's River Town gets its 13th episode
        AppHost.content.publishEpisode("p1001");
        // the TV out of standby checks the chased series again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        for (int i = 0; i < 5 && ShadowToast.getLatestToast() == null; i++) {
            AppHost.settle();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chase_drama_update),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void aTileLabelShownOnFocusShowsOnlyWhileItsTileHasTheFocus() throws Exception {
        AppHost.waitForText("Live TV");
        View home = AppHost.top().getWindow().getDecorView();
        // "Now showing" asks for its label while focused (show_label 0)
        ItemView nowShowing = tile(home, "LiveVideo:1:p1002");
        View label = nowShowing.findViewById(R.id.label);
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertTrue(nowShowing.requestFocus());
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(tile(home, "Subject").requestFocus());
        assertEquals(View.INVISIBLE, label.getVisibility());
    }

    public static ItemView tile(View view, String link) {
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
