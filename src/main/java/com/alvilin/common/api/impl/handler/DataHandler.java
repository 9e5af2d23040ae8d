package com.alvilin.common.api.impl.handler;

/**
 * Takes the model an HttpRequest2 produced.
 */
public interface DataHandler<T> {
}
