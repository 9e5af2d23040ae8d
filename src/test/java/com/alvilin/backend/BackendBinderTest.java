package com.alvilin.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Binder;

import com.alvilin.AppHost;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.upgrade.UpgradeBinderTest;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens keep their bookmarks through the backend's binder, as another process would: a
 * favourite added through it is listed and read back with its fields, and unfavoured again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendBinderTest {

    private static BookmarkStore bind() throws Throwable {
        AppHost.startApp();
        Intent intent = new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE");
        Binder stub = (Binder) Robolectric.buildService(BackendService.class, intent).create().get().onBind(intent);
        return BookmarkStore.Stub.asInterface(UpgradeBinderTest.remote(stub));
    }

    @Test
    public void favouriteTravelsThroughTheBinder() throws Throwable {
        BookmarkStore store = bind();

        Bookmark bookmark = new Bookmark();
        bookmark.id = "p2001";
        bookmark.category = 2;
        bookmark.title = "Blue Horizon";
        bookmark.isFav = 1;
        bookmark.lastPosition = 42000L;
        store.addFavorite(bookmark);

        Bookmark read = null;
        for (int i = 0; i < 100 && read == null; i++) {
            Thread.sleep(20);
            read = store.getHistory("p2001");
        }
        assertEquals("Blue Horizon", read.title);
        assertEquals(42000L, read.lastPosition);
        assertTrue(read.isCompleted());
        assertEquals(1, store.loadBookmarks().size());
        // Unfavouring keeps the row as history, for its progress.
        store.removeFavorite("p2001");
        for (int i = 0; i < 100 && store.getHistory("p2001").isCompleted(); i++) {
            Thread.sleep(20);
        }
        assertFalse(store.getHistory("p2001").isCompleted());
        assertEquals(42000L, store.getHistory("p2001").lastPosition);
    }

    @Test
    public void channelSourcesAreStoredAfterTheChannelsRestart() throws Throwable {
        BookmarkStore store = bind();
        // no channel came in time: the channel manager starts over, and two sources come at once
        store.restart();
        store.insertChannelUrl(new ChannelUrl("http://a/1", "c1", 1, "One", Arrays.asList("1")));
        store.insertChannelUrl(new ChannelUrl("http://a/2", "c2", 2, "Two", Arrays.asList("1")));
        for (int i = 0; i < 100 && store.getChannelUrl("http://a/2") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Two", store.getChannelUrl("http://a/2").channelTitle);
        assertEquals("One", store.getChannelUrl("http://a/1").channelTitle);
    }

    @Test
    public void serverParamsWithoutTheNumbersStillApply() throws Throwable {
        BookmarkStore store = bind();
        Map<String, Object> params = Collections.<String, Object>singletonMap("weixin_config", "{\"on\":1}");
        store.updateParams(params);
        assertEquals("{\"on\":1}", AppSettings.weixinConfig);
    }
}
