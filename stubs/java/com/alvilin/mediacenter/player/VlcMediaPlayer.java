/*
 * Stand-in for the vendor's soft-decoding player (a VLC build with native libraries, which no
 * registry serves): it plays through the device's player, DefMediaPlayer.
 */
package com.alvilin.mediacenter.player;

public final class VlcMediaPlayer extends DefMediaPlayer {

    public static VlcMediaPlayer getInstance() {
        return new VlcMediaPlayer();
    }
}
