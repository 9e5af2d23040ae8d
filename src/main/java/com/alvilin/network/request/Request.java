package com.alvilin.network.request;

import com.alvilin.common.config.HttpSetting;
import com.alvilin.httpconnect.HttpRequest2;

/**
 * The trailer list's request (type 1), to HttpSetting.prevueListUrl; RequestClient sends it as an
 * HttpRequest2 through the app's HttpConnectManager.
 */
public class Request {

    private final HttpRequest2 request = new HttpRequest2();

    public Request() {
        request.setUrl(HttpSetting.prevueListUrl);
        request.setRequestId(1);
    }

    public HttpRequest2 getHttpRequest() {
        return request;
    }

    public void cancel() {
        request.cancel();
    }
}
