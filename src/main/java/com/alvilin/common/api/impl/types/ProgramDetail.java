/*
 * A Model for a program's details: name, cover, description, counts and duration. Its episode list
 * starts empty and loaded starts false.
 */
package com.alvilin.common.api.impl.types;

public final class ProgramDetail implements Model {
	public String name;
	public String coverUrl;
	public String description;
	public int episodeCount;
	public long duration;
	public EpisodeList<Program> episodes = new EpisodeList<Program>();
	public boolean loaded = false;
	
	
}
