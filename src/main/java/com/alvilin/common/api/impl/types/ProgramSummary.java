package com.alvilin.common.api.impl.types;

/**
 * Short program entry with a type, a title, an icon, a link and an episode list.
 */
public final class ProgramSummary implements Model {
	 public String type;
	    public String title;
	    public String icon;
	    public String link;
	    public EpisodeList<Program> items;
}
