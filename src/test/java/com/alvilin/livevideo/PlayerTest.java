package com.alvilin.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.alvilin.AppHost;
import com.alvilin.launcher.WebViewActivity;
import com.alvilin.livevideo.widget.VideoViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Play on a detail page opens the player, which resolves the program's source and plays it; its
 * loading ring shows while the player buffers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerTest {

    @Test
    public void playOnTheDetailPagePlaysTheSource() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.MovieInfoActivity intent.extra.CATEGORY_ID=2"
                + " intent.extra.PROGRAM_ID=p2001"));
        AppHost.press("ENTER");

        assertEquals(VideoActivity.class, AppHost.top().getClass());
        VideoViewLayout video = (VideoViewLayout) AppHost.top().findViewById(R.id.video_layout);
        assertTrue(video.isPlaying());
        // The loading ring goes once the first frame is shown and comes back while the player buffers.
        View ring = AppHost.top().findViewById(R.id.layout_status);
        AppHost.settle();
        assertEquals(View.GONE, ring.getVisibility());
        Object player = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(video,
                "mCurrPlayer"), "mVideoView"), "mPlayer");
        shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "player"))
                .invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        AppHost.settle();
        assertEquals(View.VISIBLE, ring.getVisibility());
        // a seek shows the seek bar, its playing point past the start
        AppHost.press("DPAD_RIGHT");
        SeekBar bar = (SeekBar) AppHost.top().findViewById(R.id.mediacontroller_progress);
        assertTrue(bar.getHeight() > 0 && bar.getProgress() > 0);
    }

    @Test
    public void anEpisodeWhoseSourcesFailOpensTheFailPage() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.SoapDramaInfoActivity intent.extra.CATEGORY_ID=4"
                + " intent.extra.PROGRAM_ID=p4003"));
        AppHost.press("ENTER");
        // The fail page counts down three seconds and moves on: the screens are watched as they come.
        List<Activity> opened = new ArrayList<Activity>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (callbacks, method, args) -> {
                            if (method.getName().equals("onActivityCreated")) {
                                opened.add((Activity) args[0]);
                            }
                            return null;
                        }));
        // episode 1 plays; episode 2, chosen in the menu, has only pages that give no stream
        AppHost.press("MENU");
        AppHost.press("DPAD_RIGHT");
        assertEquals(VideoPlayFailActivity.class, opened.get(0).getClass());
        assertEquals("Paper Boats 2", opened.get(0).getIntent().getStringExtra("episodeCurrentIndex"));
    }

    @Test
    public void theSourceLinkOpensTheWebViewWhenNoAppTakesIt() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("com.alvilin.livevideo.SoapDramaInfoActivity intent.extra.CATEGORY_ID=1"
                + " intent.extra.PROGRAM_ID=p1001"));
        AppHost.press("ENTER");
        AppHost.press("MENU");
        // a series' menu: episodes, source, picture, decoder, then Follow and the source link, all in the panel
        for (int i = 0; i < 4; i++) {
            AppHost.press("DPAD_DOWN", 1000, 25);
        }
        assertEquals(R.id.fav, AppHost.focusedWindow().findFocus().getId());
        AppHost.press("DPAD_DOWN", 1000, 25);
        View link = AppHost.focusedWindow().findFocus();
        assertEquals(R.id.source_link, link.getId());
        View menu = (View) link.getParent();
        assertTrue(link.getBottom() <= menu.getHeight() - menu.getPaddingBottom());
        AppHost.press("ENTER");
        assertEquals(WebViewActivity.class, AppHost.top().getClass());
        // a link on the page is followed on its own site only
        WebView web = (WebView) AppHost.top().findViewById(R.id.webView);
        String page = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        String next = Uri.parse(page).buildUpon().path("next").build().toString();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
    }
}
