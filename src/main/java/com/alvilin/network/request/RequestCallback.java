package com.alvilin.network.request;

/** Hears a request's answer: its type and the response. */
public interface RequestCallback {
    void onResult(Request request, int requestType, Response response);
}
