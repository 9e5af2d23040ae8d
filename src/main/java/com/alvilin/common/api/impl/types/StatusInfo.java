package com.alvilin.common.api.impl.types;

/**
 * Status block of an API response: a numeric code plus text fields.
 */
public final class StatusInfo implements Model {
	public int code;
	public String message;
	public String detail;
}
