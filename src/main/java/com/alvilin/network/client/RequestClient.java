package com.alvilin.network.client;

import com.alvilin.httpconnect.HttpConnectManager;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.HttpResponse2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.network.request.Request;
import com.alvilin.network.request.RequestCallback;
import com.alvilin.network.request.Response;

/** Sends a request through HttpConnectManager; false when it can't be sent (no network). */
public final class RequestClient {

    private RequestClient() {
    }

    public static boolean send(final Request request, final RequestCallback callback) {
        request.getHttpRequest().setCallback(new ResultCallback() {
            @Override
            public void onResult(HttpRequest2 httpRequest, int type, HttpResponse2 response) {
                callback.onResult(request, type, new Response(response));
            }
        });
        return HttpConnectManager.getInstance().submitRequest(request.getHttpRequest());
    }
}
