package com.alvilin.common.api.impl.exception;

/**
 * The server refused the request (HTTP 401) or answered it with an error.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
