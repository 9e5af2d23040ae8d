/*
 * Mutable record of a titled span from startSec to endSec, with a count.
 */
package com.alvilin.common.entity.livevideo;

public final class EpisodeRecord {
    public int startSec;
    public int endSec;
    public String title;
    public int count;

    public EpisodeRecord() {
    }
}
