package com.alvilin.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilin.AppHost;
import com.alvilin.music.widget.MusicVideoView;
import com.alvilin.livevideo.R;
import com.alvilin.music.db.AlbumDao;
import com.alvilin.music.model.Playlist;
import com.alvilin.music.model.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The music screen plays the first label of the music server, loads a long playlist page by page,
 * and keeps the liked songs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicTest {

    @Test
    public void theFirstLabelPlaysItsSongsPageByPageAndLikedSongsAreKept() throws Throwable {
        // pages of three songs, so Top songs (seven) comes in three pages
        System.setProperty("app.config", "music_config={\"page_size\":3}");
        AppHost.startApp();
        AppHost.launch(AppHost.intent("alvilin.intent.action.MUSIC"));
        String screen = AppHost.waitForText("Easy listening");
        assertTrue(screen, screen.contains("Top songs") && screen.contains("Liked"));
        // each label reads whole in its cell (the text measured as drawn)
        TextView easy = (TextView) ((ViewGroup) AppHost.top().findViewById(R.id.music_categories)).getChildAt(1);
        assertEquals("Easy listening", easy.getText().toString());
        assertEquals(0, easy.getLayout().getEllipsisCount(0));
        Playlist label = ReflectionHelpers.getField(AppHost.top(), "mCurrentLabel");
        Song song = ReflectionHelpers.getField(AppHost.top(), "mCurrentSong");
        assertEquals("Top songs", label.albumId);
        assertEquals(4, label.getCurrentPage());
        assertEquals(7, label.totalCount);
        assertEquals(song.songTitle, ((TextView) AppHost.top().findViewById(R.id.mv_title)).getText().toString());
        // the song's stream reached the player once its surface came
        assertTrue(((MusicVideoView) AppHost.top().findViewById(R.id.music_videoview)).isInPlaybackState());

        AlbumDao liked = AlbumDao.getInstance(RuntimeEnvironment.getApplication());
        AppHost.top().findViewById(R.id.fav_icon).performClick();
        assertTrue(liked.getAllAlbums().contains(song));
        AppHost.top().findViewById(R.id.fav_icon).performClick();
        assertFalse(liked.getAllAlbums().contains(song));
    }
}
