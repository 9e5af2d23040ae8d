package com.alvilin.network.request;

import com.alvilin.httpconnect.HttpResponse2;

/**
 * A request's answer as HttpConnectManager gives it: status 1 when the server answered (0 an
 * error, 2 a timeout, 3 no network), and the answer's text.
 */
public class Response {

    private final HttpResponse2 response;

    public Response(HttpResponse2 response) {
        this.response = response;
    }

    public int getStatus() {
        return response.getStatusCode();
    }

    public Object getData() {
        return response.getData();
    }
}
