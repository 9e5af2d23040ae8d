package com.alvilin.common.api.impl.exception;

/**
 * The server could not be reached or answered with an HTTP error status.
 */
public class ApiNetworkException extends Exception {

    public ApiNetworkException(String message) {
        super(message);
    }
}
