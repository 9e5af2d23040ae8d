package com.alvilin.common.entity.livevideo;

import com.alvilin.common.api.impl.types.Sources;

import java.util.List;

/**
 * Paging state; lists start null and flags false, and only the three indexes are set explicitly.
 */
public final class VideoPlaybackState {
    public List<Sources> sources;
    public List<String> tags;
    public int selectedIndex;
    public int pageIndex;
    public int pageSize;
    public int total;
    public int offset;
    public boolean loading;
    public boolean hasMore;
    public boolean finished;
    public boolean hasError;

    /**
     * pageSize starts at 0, so callers must set it before using it to page.
     */
    public VideoPlaybackState() {
        selectedIndex = 0;
        pageIndex = 0;
        pageSize = 0;
    }
}
