package com.alvilin.livevideo.ads;

/**
 * The positions whose images a list preloads, carried in a handler message: start and end
 * position and the direction of the scroll that asked for them.
 */
public final class PreloadRange {
    public final int start;
    public final int end;
    public final int direction;

    public PreloadRange(int start, int end, int direction) {
        this.start = start;
        this.end = end;
        this.direction = direction;
    }
}
