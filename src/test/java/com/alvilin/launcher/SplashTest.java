package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import com.alvilin.AppHost;
import com.alvilin.common.image.cache.FileNameHasher;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.ObjectCache;
import com.alvilin.launcher.model.Splash;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The splash the backend downloads from the content server shows on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SplashTest {

    @Test
    public void theDownloadedSplashShowsOnTheNextStart() throws Throwable {
        // The online config asks for the splash on every start, and for long enough to look at it.
        System.setProperty("app.config",
                "splash_config={\"no_webox_splash_show_model\":2,\"no_webox_splash_show_time\":60000}");
        AppHost.startApp();
        LauncherSettings.clearFirstSignIn(RuntimeEnvironment.getApplication());
        AppHost.launch(AppHost.intent("com.alvilin.launcher.SplashActivity"));
        for (int i = 0; i < 5 && ObjectCache.getObject("splash", Splash.class) == null; i++) {
            AppHost.settle();
        }
        // the backend's thread downloads its image into the cache next
        File image = new File(FileUtils.getCacheDir(RuntimeEnvironment.getApplication(), "metro"),
                new FileNameHasher().hash(ObjectCache.getObject("splash", Splash.class).getActiveUrls().get(0)));
        for (int i = 0; i < 5 && !image.exists(); i++) {
            AppHost.settle();
        }

        AppHost.launch(AppHost.intent("com.alvilin.launcher.SplashActivity"));
        ImageView shown = (ImageView) AppHost.top().findViewById(R.id.splash_image);
        // metro/splash.png of the stand-in's data, one colour
        assertEquals(0xFFE65100, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void theFirstRunNoticeDisablesStartUntilItsBoxIsTicked() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.launcher.SplashActivity"));
        View start = AppHost.top().findViewById(R.id.read_tip_yes);
        View exit = AppHost.top().findViewById(R.id.read_tip_no);
        // OK on the ticked box unticks it: Start is disabled, and looks unlike the enabled Exit beside it
        AppHost.press("ENTER");
        assertFalse(start.isEnabled());
        assertNotEquals(((GradientDrawable) exit.getBackground().getCurrent()).getColor().getDefaultColor(),
                ((GradientDrawable) start.getBackground().getCurrent()).getColor().getDefaultColor());
        AppHost.press("DPAD_DOWN");
        assertEquals(exit, exit.getRootView().findFocus());
    }
}
