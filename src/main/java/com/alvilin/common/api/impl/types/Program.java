package com.alvilin.common.api.impl.types;

import java.util.ArrayList;
import java.util.List;

/**
 * A program of the video catalogue: a list entry, or with its episodes a detail page. The JSON
 * keys are the field names (stubs/data/README.md).
 */
public class Program implements Model {
    public String id;
    public int categoryId;
    public String title;
    public String poster;
    public String source;
    public String intro;
    public String description;
    public String produceYear;
    public String label;
    public String duration;
    public float rating;
    /** 1 when every episode is out. */
    public int finishState;
    /** Episodes on the server, and the newest episode's number. */
    public int episodeCount;
    public int episodesUpdateNum;
    /** Episodes in all pages of a paged detail request. */
    public int totalCount;
    public String episodeSummary;
    public String episodeInfo;
    public EpisodeList<EpisodeInfo> episodes = new EpisodeList<EpisodeInfo>();
    public List<String> actors = new ArrayList<String>();
    public List<String> directors = new ArrayList<String>();
    public List<String> presenters = new ArrayList<String>();
    public List<String> genres = new ArrayList<String>();
    public List<String> mergedIds = new ArrayList<String>();
    public List<String> relatedIds = new ArrayList<String>();
    public List<Integer> providerIds = new ArrayList<Integer>();
    /** [0] directors, [1] starring. */
    public List<TagList> highlightInfos = new ArrayList<TagList>();
    /** Grid corner mark and tag. */
    public String mark;
    public String tagText;
    public String tagColor;
    /** Recommendation item texts. */
    public String episodeText;
    public String markText;
    /** Above 0 while the program is on line. */
    public int onlineFlag;
    /** The episode the server asks to cache ahead. */
    public int assignCacheEpisode;
    /** Position in its list, and whether it carries a flag mark there. */
    public int index;
    public boolean flag;
    /** Where a search matched the title. */
    public int matchStart;
    public int matchEnd;
    public String mPinyinQuanpin;
    public String mPinyinJianpin;

    /** Definition levels of a source: 1 standard, 2 high, 3 super, 4 blue-ray, 5 and up 4K. */
    public static boolean isHighDefinition(int definition) {
        return definition == 2;
    }

    public static boolean isSuperDefinition(int definition) {
        return definition == 3;
    }

    public static boolean isBlueRayDefinition(int definition) {
        return definition == 4;
    }

    /** Outside the levels the device's player plays and caches (4K included). */
    public static boolean isUnsupportedDefinition(int definition) {
        return definition < 1 || definition > 4;
    }

    public String getPosterUrl() {
        return poster;
    }
}
