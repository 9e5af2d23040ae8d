package com.alvilin.common.api.impl.types;

/**
 * A subject: its type, title, icon and link, the programs it collects and its background.
 */
public final class ProgramSummary implements Model {
	 public String type;
	    public String title;
	    public String icon;
	    public String link;
	    public EpisodeList<Program> programs;
	    public String id;
	    public String backgroundUrl;
	    public String foregroundUrl;
}
