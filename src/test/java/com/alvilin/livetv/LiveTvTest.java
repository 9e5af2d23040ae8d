package com.alvilin.livetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvilin.AppHost;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.livetv.db.LiveTvDbHelper;
import com.alvilin.livevideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Live TV plays a channel of the stand-in's list, OK opens the channel list of its category, and a
 * bound account's own channel plays by its number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvTest {

    private static void openLiveTv() throws Throwable {
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.LIVE_TV"));
        AppHost.settle();
    }

    @Test
    public void okOpensTheChannelListOfTheCategory() throws Throwable {
        // the screen syncs the channel categories 8 s after it opens
        openLiveTv();
        AppHost.settle();
        AppHost.press("ENTER");
        String screen = AppHost.waitForText("City TV");
        assertTrue(screen, screen.contains("News 24"));
        assertTrue(screen, screen.contains("City TV"));
        // DOWN moves the list's selection and OK plays the channel chosen there.
        ListView list = AppHost.top().findViewById(R.id.channel_list);
        Channel chosen = (Channel) list.getItemAtPosition(list.getSelectedItemPosition() + 1);
        AppHost.press("DPAD_DOWN");
        AppHost.press("ENTER");
        AppHost.settle();
        Channel playing = ReflectionHelpers.getField(AppHost.top(), "mCurrentChannel");
        assertEquals(chosen.channelName, playing.channelName);
        assertEquals(chosen.channelSources.get(0), playing.channelProgramId);
    }

    @Test
    public void startsOnItsCategoryWithTheServersChannels() throws Throwable {
        openLiveTv();
        // the last channel watched (the other tests share the device), from the server's list and in its category
        Map<Integer, List<Channel>> lists = ReflectionHelpers.getField(AppHost.top(), "mChannelListMap");
        int category = ReflectionHelpers.getField(AppHost.top(), "mCurrentChannelCategory");
        Channel playing = ReflectionHelpers.getField(AppHost.top(), "mCurrentChannel");
        assertTrue(playing.channelSources.get(0), playing.channelSources.get(0).startsWith(AppHost.content.getBaseUrl()));
        assertTrue(lists.get(category).contains(playing));
        // the stored channel keeps the server's logo
        assertTrue(String.valueOf(playing.channelLogo), String.valueOf(playing.channelLogo).endsWith("/metro/posters/p1001.png"));
    }

    @Test
    public void aChannelAddedToTheFavouritesIsListedThere() throws Throwable {
        openLiveTv();
        Channel playing = ReflectionHelpers.getField(AppHost.top(), "mCurrentChannel");
        // the options menu's fourth row
        for (String key : new String[] {"MENU", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN", "ENTER"}) {
            AppHost.press(key, 1000, 25);
        }
        Map<Integer, ChannelCategory> categories = ReflectionHelpers.getField(AppHost.top(), "mChannelCategoryMap");
        Map<Integer, List<Channel>> lists = ReflectionHelpers.getField(AppHost.top(), "mChannelListMap");
        List<String> favourites = new ArrayList<String>();
        for (ChannelCategory category : categories.values()) {
            for (Channel channel : "favorite".equals(category.model) ? lists.get(category.index) : new ArrayList<Channel>()) {
                favourites.add(channel.channelName);
            }
        }
        assertEquals(Arrays.asList(playing.channelName), favourites);
        // the row tells what its next OK does
        TextView row = ((View) ReflectionHelpers.getField(AppHost.top(), "mMenuLayout")).findViewById(R.id.fav);
        assertEquals(AppHost.top().getString(R.string.added_fav), row.getText().toString());
        AppHost.press("ENTER", 1000, 25);
        assertEquals(AppHost.top().getString(R.string.fav), row.getText().toString());
        // a favourite again: in the channel list its rows carry the mark, the other rows none
        for (String key : new String[] {"ENTER", "MENU", "ENTER"}) {
            AppHost.press(key, 1000, 25);
        }
        ListView list = (ListView) AppHost.top().findViewById(R.id.channel_list);
        boolean marked = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView mark = (ImageView) list.getChildAt(i).findViewById(R.id.listitem_img);
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.listitem_title);
            boolean favourite = playing.channelName.equals(title.getText().toString());
            assertEquals(title.getText().toString(), favourite, mark.isShown());
            if (favourite) {
                Bitmap art = ((BitmapDrawable) mark.getDrawable()).getBitmap();
                assertEquals(255, Color.alpha(art.getPixel(art.getWidth() / 2, art.getHeight() / 2)));
                marked = true;
            }
        }
        assertTrue(marked);
    }

    @Test
    public void menuClosesTheOptionsMenuWhileARowHasTheFocus() throws Throwable {
        openLiveTv();
        PopupWindow menu = ReflectionHelpers.getField(AppHost.top(), "mMenuPanel");
        AppHost.press("MENU", 1000, 25);
        AppHost.press("DPAD_DOWN", 1000, 25);
        assertTrue(menu.isShowing());
        AppHost.press("MENU", 1000, 25);
        assertFalse(menu.isShowing());
    }

    @Test
    public void aBoundAccountsChannelPlaysByItsNumber() throws Throwable {
        AppHost.startApp();
        // The phone binds an account with the pin the device shows.
        assertTrue(AppHost.content.accounts.bindAccount(AccountApi.getPinCode(RuntimeEnvironment.getApplication()).split(",")[0],
                "u1", "Ann"));
        AppHost.launch(AppHost.intent("alvilin.intent.action.LIVE_TV"));
        AppHost.settle();
        AppHost.settle();
        for (String digit : new String[] {"1", "0", "0"}) {
            AppHost.press(digit, 300, 25);
        }
        AppHost.press("1");
        String screen = AppHost.waitForText("My Home Camera");
        assertTrue(screen, screen.contains("My Home Camera"));
        // It is listed under the account's category, My channels, and under no other.
        Map<Integer, ChannelCategory> categories = ReflectionHelpers.getField(AppHost.top(), "mChannelCategoryMap");
        Map<Integer, List<Channel>> lists = ReflectionHelpers.getField(AppHost.top(), "mChannelListMap");
        for (ChannelCategory category : categories.values()) {
            boolean listed = false;
            for (Channel channel : category.index > 0 ? lists.get(category.index) : new ArrayList<Channel>()) {
                listed |= "My Home Camera".equals(channel.channelName);
            }
            assertEquals(category.title, "custom".equals(category.model), listed);
        }
        // City TV (Local and News) stays after the account's channels came in: 5 plays it.
        AppHost.press("5");
        screen = AppHost.waitForText("City TV");
        assertTrue(screen, screen.contains("City TV"));
    }

    @Test
    public void aDeletedChannelDatabaseOpensEmpty() {
        LiveTvDbHelper helper = LiveTvDbHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase().execSQL("INSERT INTO tvchannelcategories(category, title) VALUES (5, 'News')");
        helper.deleteDb();
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getWritableDatabase(), "tvchannelcategories"));
    }
}
