package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alvilin.AppHost;
import com.alvilin.launcher.widget.ItemView;
import com.alvilin.launcher.widget.MirrorItemView;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen's images come from the content server. A class of its own: the launcher's
 * singletons keep the first start's layout for the rest of a JVM, and the background is
 * downloaded on the first start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeImagesTest {

    @Test
    public void tilesAndBackgroundShowTheImagesOfTheContentServer() throws Throwable {
        HomeScreenTest.openHome();
        ItemView tile = HomeScreenTest.tile(AppHost.top().getWindow().getDecorView(), "LiveVideo:1");
        Drawable poster = null;
        for (int i = 0; i < 5 && !(poster instanceof BitmapDrawable); i++) {
            AppHost.settle();
            poster = ((MirrorItemView) tile.getChildAt(0)).getContentView().getBackground();
        }
        // posters/p1001.png of the stand-in's data, one colour
        assertEquals(0xFFC0392B, ((BitmapDrawable) poster).getBitmap().getPixel(1, 1));
        // metro/background.png, which the splash started to download, once the home screen comes back
        AppHost.launch(AppHost.intent("alvilin.intent.action.MY_BOX.CONTACT_US"));
        AppHost.press("BACK");
        Drawable background = AppHost.top().findViewById(R.id.background).getBackground();
        assertEquals(0xFF141E33, ((BitmapDrawable) background).getBitmap().getPixel(1, 1));
    }
}
