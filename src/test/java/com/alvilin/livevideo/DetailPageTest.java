package com.alvilin.livevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.AppHost;
import com.alvilin.common.util.SystemUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A program's detail page, opened the way the lists open it, shows the program from the content
 * server with its suggestions and the way to its actor's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DetailPageTest {

    @Test
    public void movieDetailShowsTheProgramAndSuggestions() throws Throwable {
        AppHost.startApp();
        AppHost.launch(SystemUtil.buildDetailIntent(RuntimeEnvironment.getApplication(), 2, "p2001", null, "Blue Horizon", null));
        String screen = AppHost.waitForText("You may also like");
        assertTrue(screen, AppHost.top() instanceof MovieInfoActivity);
        assertTrue(screen, screen.contains("Blue Horizon"));
        assertTrue(screen, screen.contains("Genre: Adventure"));
        // the actors share the caption's line
        assertEquals(AppHost.top().findViewById(R.id.program_actors_title).getTop(),
                AppHost.top().findViewById(R.id.program_actor).getTop());
        assertTrue(screen, screen.contains("Last Signal"));
        // the suggestions row has the focus a moment as the page opens: no tile stays zoomed after it
        ViewGroup row = (ViewGroup) AppHost.top().findViewById(R.id.recommend_programs);
        View first = row.getChildAt(0);
        assertEquals(1f, first.getScaleX(), 0.001f);
        // down to the row, up and down again: its first tile is framed, and the frame stands whole in the row
        AppHost.press("DPAD_DOWN");
        AppHost.press("DPAD_UP");
        AppHost.press("DPAD_DOWN");
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(ReflectionHelpers.<Boolean>getField(row, "mShowShadow"));
        Rect frame = ReflectionHelpers.<Drawable>getField(row, "mShadowDrawable").getBounds();
        assertTrue(frame.toString(), frame.left >= 0 && frame.top >= 0 && frame.width() > first.getWidth());

        // Up to the buttons, up to the actor row: the actor's page lists their programs, a tile at its own width.
        AppHost.press("DPAD_UP");
        AppHost.press("DPAD_UP");
        AppHost.press("ENTER");
        screen = AppHost.waitForText("Rex Moon");
        assertTrue(screen, AppHost.top() instanceof ArtistProgramActivity);
        assertTrue(screen, screen.contains("Blue Horizon"));
        assertEquals(180, ((ViewGroup) AppHost.top().findViewById(R.id.list_view)).getChildAt(0).getWidth());
    }

    @Test
    public void aProgramTheServerDoesNotKnowFailsToLoadWithNoCaptions() throws Throwable {
        AppHost.startApp();
        AppHost.launch(SystemUtil.buildDetailIntent(RuntimeEnvironment.getApplication(), 2, "p9999", null, "", null));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.pi_loadding_failure);
        String screen = AppHost.waitForText(failed);
        assertTrue(screen, screen.contains(failed));
        assertFalse(screen, screen.contains(RuntimeEnvironment.getApplication().getString(R.string.pi_major_actor).trim()));
    }

    @Test
    public void theCategorysLastTwoDigitsChooseThePage() {
        // a child category of the cartoons, 107, opens the cartoon page as 4 and 7 do
        assertEquals(CartoonInfoActivity.class.getName(), SystemUtil.buildDetailIntent(
                RuntimeEnvironment.getApplication(), 107, "p1", null, "", null).getComponent().getClassName());
    }
}
