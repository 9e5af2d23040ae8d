/*
 * A Model that carries a single integer count from an API response.
 */
package com.alvilin.common.api.impl.types;

public final class CountInfo implements Model{
	public int count; 
}
