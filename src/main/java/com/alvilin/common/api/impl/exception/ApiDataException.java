package com.alvilin.common.api.impl.exception;

/**
 * The server's answer could not be read as the data asked for.
 */
public class ApiDataException extends Exception {

    public ApiDataException(String message) {
        super(message);
    }
}
