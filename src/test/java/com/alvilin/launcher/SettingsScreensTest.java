package com.alvilin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.alvilin.AppHost;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.database.PlaybackDatabase;
import com.alvilin.launcher.util.LauncherSettings;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The video settings store what left and right choose, a decoder change reaching the backend's
 * bookmarks; the account binding shows the pin code, then the account bound with it, and unbinds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsScreensTest {

    @Test
    public void settingsRowsStoreTheirValuesAndTheDecoderReachesTheBackend() throws Throwable {
        AppHost.startApp();
        Context app = RuntimeEnvironment.getApplication();
        // a TV whose processor decodes in software too
        ReflectionHelpers.setStaticField(AbsMediaPlayer.class, "hasNeon", true);
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.MovieInfoActivity intent.extra.CATEGORY_ID=2"
                + " intent.extra.PROGRAM_ID=p2001"));
        AppHost.waitForText("Blue Horizon");
        AppHost.press("ENTER");
        AppHost.press("BACK");
        AppHost.launch(AppHost.intent("alvilin.intent.action.SETTINGS.LIVE_VIDEO"));
        int decoder = LauncherSettings.getSimBasedVideoDecoder(app);
        // the first key finds the first row, the decoder
        AppHost.press("DPAD_DOWN");
        AppHost.press("DPAD_RIGHT");
        AppHost.press("DPAD_DOWN");
        AppHost.press("DPAD_RIGHT");
        assertEquals(1 - decoder, LauncherSettings.getSimBasedVideoDecoder(app));
        assertEquals(1, LauncherSettings.getAutoBoot(app));
        for (Bookmark bookmark : PlaybackDatabase.getInstance(app).getAllBookmarks()) {
            assertEquals(bookmark.title, 1 - decoder, bookmark.decoder);
        }
    }

    @Test
    public void theBindingScreenShowsThePinThenTheAccountAndUnbinds() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.MY_BOX.BIND_ACCOUNT"));
        String pin = ((TextView) AppHost.top().findViewById(R.id.pincode)).getText().toString();
        // Ann types the pin on her phone.
        assertTrue(pin, AppHost.content.accounts.bindAccount(pin, "u1", "Ann"));
        String screen = AppHost.waitForText("Ann");
        assertTrue(screen, screen.contains("Ann"));
        // to Unbind, then OK in the dialog
        AppHost.press("DPAD_DOWN");
        AppHost.press("ENTER");
        AppHost.press("DPAD_LEFT");
        AppHost.press("ENTER");
        screen = AppHost.waitForText("type this code");
        assertTrue(screen, screen.contains("type this code"));
    }
}
