package com.alvilin.common.api.impl.types;

import com.google.gson.Gson;

/**
 * Player request settings from the server.
 */
public class Configuration2 implements Model {
    public int mode;
    public int retryCount;
    public int timeout;

    public static String toJsonString(Configuration2 configuration) {
        return new Gson().toJson(configuration);
    }
}
