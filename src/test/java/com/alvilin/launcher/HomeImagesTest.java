package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvilin.AppHost;
import com.alvilin.common.image.cache.FileNameHasher;
import com.alvilin.common.util.FileUtils;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.launcher.widget.MirrorItemView;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The home screen's images come from the content server, a damaged one fetched again. A class of
 * its own: the launcher's singletons keep the first start's layout for the rest of a JVM, and the
 * background is downloaded on the first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeImagesTest {

    @Test
    public void tilesAndBackgroundShowTheImagesOfTheContentServer() throws Throwable {
        AppHost.startApp();
        // The poster of the first tile was downloaded before, but broken off: its file doesn't decode.
        File cache = FileUtils.getExternalCacheDir(RuntimeEnvironment.getApplication(), "metro");
        cache.mkdirs();
        String poster1001 = AppHost.content.getBaseUrl() + "/metro/posters/p1001.png";
        Files.write(new File(cache, new FileNameHasher().hash(poster1001)).toPath(), new byte[] {'P', 'N', 'G'});
        LauncherSettings.clearFirstSignIn(RuntimeEnvironment.getApplication());
        AppHost.launch(AppHost.intent("com.alvilin.launcher.SplashActivity"));
        ItemView tile = HomeScreenTest.tile(AppHost.top().getWindow().getDecorView(), "LiveVideo:1");
        // posters/p1001.png of the stand-in's data, one colour, fetched again
        int poster = 0;
        for (int i = 0; i < 5 && poster != 0xFFC0392B; i++) {
            AppHost.settle();
            poster = pixel(((MirrorItemView) tile.getChildAt(0)).getContentView().getBackground());
        }
        assertEquals(0xFFC0392B, poster);
        // metro/background.png, which the splash started to download, once the home screen comes back
        AppHost.launch(AppHost.intent("alvilin.intent.action.MY_BOX.CONTACT_US"));
        AppHost.press("BACK");
        assertEquals(0xFF141E33, pixel(AppHost.top().findViewById(R.id.background).getBackground()));
    }

    private static int pixel(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1) : 0;
    }
}
