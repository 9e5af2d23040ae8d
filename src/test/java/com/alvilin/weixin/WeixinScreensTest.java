package com.alvilin.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.AppHost;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.widget.HScrollView;
import com.alvilin.livevideo.R;
import com.alvilin.weixin.weixinphoto.fragment.SlideLayoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The WeChat binding screen lists the users that scanned the device's code and unbinds them; the
 * photo screen shows what a bound user pushed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class WeixinScreensTest {

    /** The device gets its id from the account server; then Ann scans its code with WeChat. */
    private static void bindAnn() throws Throwable {
        AppHost.startApp();
        AppHost.content.accounts.bindWeixin(AccountApi.fetchUuidFromServer(RuntimeEnvironment.getApplication()),
                "o-ann", "Ann");
    }

    @Test
    public void theBindingScreenListsTheBoundUserAndUnbindsThem() throws Throwable {
        bindAnn();
        AppHost.launch(AppHost.intent("com.alvilin.weixin.BindWeixinActivity"));
        String screen = AppHost.waitForText("Ann");
        assertTrue(screen, screen.contains("Ann"));
        // OK on Ann asks; Cancel has the focus, OK is to its left.
        AppHost.press("ENTER");
        AppHost.press("DPAD_LEFT");
        AppHost.press("ENTER");
        AppHost.settle();
        screen = AppHost.screenText();
        assertFalse(screen, screen.contains("Ann"));
    }

    /** Opens the photo screen and has Ann send it these files of the content server's /metro. */
    private static void openPhotos(String... photos) throws Throwable {
        bindAnn();
        AppHost.launch(AppHost.intent("alvilin.intent.action.WEIXIN_SHARE"));
        for (int i = 0; i < 10 && AppHost.push.clients() == 0; i++) {
            AppHost.settle();
        }
        for (int i = 0; i < photos.length; i++) {
            AppHost.pushPhoto(i + 1, "o-ann", photos[i]);
        }
    }

    @Test
    public void aPushedPhotoShowsInThePhotoGrid() throws Throwable {
        openPhotos("posters/p2001.png");
        // the row after the code's tile: the photo, with who sent it
        TextView sender = null;
        for (int i = 0; i < 5 && sender == null; i++) {
            AppHost.settle();
            sender = (TextView) AppHost.top().findViewById(R.id.listview).findViewById(R.id.name);
        }
        assertEquals("Ann", sender.getText().toString());
        // the code panel, which LEFT slides in, stands over the row
        View code = AppHost.top().findViewById(R.id.qrcode_layout);
        ViewGroup root = (ViewGroup) code.getParent();
        assertTrue(root.indexOfChild(code) > root.indexOfChild(AppHost.top().findViewById(R.id.listview)));
    }

    @Test
    public void theFullScreenPhotoMovesWithTheKeysAndBackReturnsToTheGrid() throws Throwable {
        openPhotos("posters/p2001.png", "posters/p1001.png");
        Activity screen = AppHost.top();
        AppHost.press("DPAD_RIGHT");
        // the row drawn by the screen's keys marks its chosen photo
        assertTrue(((HScrollView) screen.findViewById(R.id.listview)).getSelectedView().isSelected());
        AppHost.press("ENTER");
        SlideLayoutFragment photo = (SlideLayoutFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.slide_container);
        assertTrue(photo.isShown());
        assertEquals(1, photo.getCurrentShowPhotoPosition());
        AppHost.press("DPAD_LEFT"); // closes the first-time hint over the photo
        AppHost.press("DPAD_LEFT");
        assertEquals(0, photo.getCurrentShowPhotoPosition());
        AppHost.press("DPAD_RIGHT");
        assertEquals(1, photo.getCurrentShowPhotoPosition());
        AppHost.press("BACK");
        assertFalse(photo.isShown());
        assertSame(screen, AppHost.top());
    }
}
