package com.alvilin.common.api.impl.types;

/**
 * Tag type for the API data classes; it declares no methods.
 */
public interface Model {
	// marker interface
}
