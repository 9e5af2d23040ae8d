package com.alvilin;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A device's player: a source it can't reach (media info that never prepares, a negative
 * preparation delay) fails while preparing asynchronously, that many milliseconds in, with an I/O error, and
 * is neither prepared nor completed unless the app's error listener leaves the error unhandled.
 * Robolectric's player only knows errors at an offset of playback.
 */
@Implements(MediaPlayer.class)
public class TvMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void prepareAsync() {
        super.prepareAsync();
        if (getMediaInfo().getPreparationDelay() < 0) {
            postEventDelayed((player, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    MediaPlayer.MEDIA_ERROR_IO), -getMediaInfo().getPreparationDelay());
        }
    }
}
