package com.alvilin.common.entity.livevideo;

import com.alvilin.common.api.impl.types.Sources;

import java.util.List;

/**
 * What the player's menu shows: picture ratio, decoder, favourite button, sources and episodes.
 * Lists start null and flags false.
 */
public final class VideoPlaybackState {
    public List<Sources> sources;
    /** The episodes' titles for the episode picker. */
    public List<String> providerNames;
    public int ratio;
    public int decoder;
    /** 2 when every episode is loaded, 1 when loading ended short of the total, 0 while loading. */
    public int episodeLoadState;
    public int sourceIndex;
    public int episodeIndex;
    public boolean isFavorite;
    /** A movie is kept as a favourite and has no episode picker; other programs are chased. */
    public boolean isMovie;
    public boolean isShowFav;
    public boolean supportHardDecoder;
}
