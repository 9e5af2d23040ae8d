/*
 * A plain holder for a playback position: program, category, index range and the current index,
 * which starts at -1 until it is set.
 */
package com.alvilin.common.api.impl.types;

public final class PlaybackInfo {

	public String programId;
	public int categoryId;
	public int startIndex;
	public int endIndex;
	public int currentIndex = -1;
	public int createdType;
	public Program program;
}
