package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alvilin.AppHost;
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
        AppHost.settle();

        AppHost.launch(AppHost.intent("com.alvilin.launcher.SplashActivity"));
        ImageView image = (ImageView) AppHost.top().findViewById(R.id.splash_image);
        // metro/splash.png of the stand-in's data, one colour
        assertEquals(0xFFE65100, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
