package com.alvilin.plugincenter.misc.urlfilter;

import org.json.JSONObject;

/**
 * A URL filter plugin for live TV sources: which plain and P2P URLs this device can play. The
 * argument holds "context" and "url".
 */
public interface LivetvUrlFilter {
    boolean isValidUrl(JSONObject args);

    boolean isValidP2pUrl(JSONObject args);
}
