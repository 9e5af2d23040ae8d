/*
 * A Model that carries a single long timestamp value.
 */
package com.alvilin.common.api.impl.types;

/**
 * 时间戳
 * 
 */
public final class TimestampInfo implements Model {
	public long time;
}
