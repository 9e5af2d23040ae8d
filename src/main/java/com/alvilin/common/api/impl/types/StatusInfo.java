package com.alvilin.common.api.impl.types;

/**
 * An episode the server asks to cache ahead: its category, program and episode number.
 */
public final class StatusInfo implements Model {
	public int categoryId;
	public String programId;
	public String episode;
}
