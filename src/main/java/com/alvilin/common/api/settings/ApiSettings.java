package com.alvilin.common.api.settings;

import com.alvilin.common.api.http.HttpClientFactory;

public final class ApiSettings {

    /**
     * Seconds a request may take to connect (HttpUtil reads it so), the clients' own timeout.
     */
    public static int getDefaultCacheMode() {
        return HttpClientFactory.getTimeout();
    }
}
