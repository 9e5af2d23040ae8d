package com.alvilin.common.api.impl.types;

import java.util.List;

/**
 * One episode of a program with the sources it plays from; sorted by id, its episode number.
 */
public class EpisodeInfo implements Model, Comparable<EpisodeInfo> {
    public int id;
    public String programId;
    /** The number shown on the episode button. */
    public int number;
    public String title;
    public int providerId;
    public String providerName;
    public EpisodeList<Sources> sources = new EpisodeList<Sources>();
    /** The programs of a variety episode. */
    public List<Program> programs;

    /** The episode's text, its title or else its number. */
    public String getEpisode(Object unused) {
        return title != null && title.length() > 0 ? title : String.valueOf(number);
    }

    /** The poster of the episode's first program. */
    public String getImageUrl(Object unused) {
        return programs == null || programs.isEmpty() ? null : programs.get(0).poster;
    }

    @Override
    public int compareTo(EpisodeInfo another) {
        return id < another.id ? -1 : (id == another.id ? 0 : 1);
    }
}
