package com.alvilin.prevue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.AppHost;
import com.alvilin.common.animation.ZoomAnimation;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The trailer list shows the trailers of the list server, the chosen one zoomed over the others, and
 * plays the one chosen; an answer that isn't a trailer list shows the server error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TrailerListTest {

    @Test
    public void theListShowsTheTrailersAndEnterPlaysTheChosenOne() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.PREVUE"));
        String screen = AppHost.waitForText("Paper Moon Cafe");
        assertTrue(screen, screen.contains("Blue Horizon") && screen.contains("Last Signal"));
        // the chosen trailer, chosen as the list comes, zooms about its poster, where its frame stands
        ViewGroup list = (ViewGroup) AppHost.top().findViewById(R.id.list_view);
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        View poster = first.findViewById(R.id.poster);
        Rect place = new Rect();
        poster.getDrawingRect(place);
        first.offsetDescendantRectToMyCoords(poster, place);
        RectF zoomed = new RectF(place);
        first.getMatrix().mapRect(zoomed);
        assertEquals(place.height() * ZoomAnimation.SCALE, zoomed.height(), 1f);
        assertEquals(place.exactCenterY(), zoomed.centerY(), 1f);
        // the tiles stand apart, so a zoomed one leaves its neighbour's caption
        assertTrue(list.getChildAt(1).getLeft() - first.getRight() > first.getWidth() * (ZoomAnimation.SCALE - 1) / 2);
        AppHost.press("DPAD_RIGHT");
        // and is drawn over its neighbours
        assertTrue(ReflectionHelpers.<Boolean>callInstanceMethod(list, "isChildrenDrawingOrderEnabled"));
        assertEquals(1, list.getChildDrawingOrder(list.getChildCount() - 1));
        AppHost.press("ENTER");
        assertEquals(PrevueVideoActivity.class, AppHost.top().getClass());
        String trailer = AppHost.top().getIntent().getStringExtra("intent.extra.EXTRA_PREVUE");
        assertTrue(trailer, trailer.contains("Last Signal") && trailer.contains("t2.mp4"));
    }

    @Test
    public void anAnswerThatIsNoTrailerListShowsTheServerError() throws Throwable {
        AppHost.startApp();
        // once the app has read its online parameters, which name the list too
        AppHost.settle();
        HttpSetting.prevueListUrl = AppHost.content.getBaseUrl() + "/api/time";
        AppHost.launch(AppHost.intent("alvilin.intent.action.PREVUE"));
        String screen = AppHost.waitForText("could not be loaded");
        assertTrue(screen, screen.contains("The trailers could not be loaded"));
    }
}
