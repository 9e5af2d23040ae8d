package com.alvilin.plugincenter.parsers;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * A URL parser plugin: turns a source page URL into the stream URLs to play.
 */
public abstract class AbstractParser {

    /** Hears the parser's messages (message_type parse_statistic, plugin_load_error, need_kill_process). */
    public interface BridgeCallback {
        void messageEvent(Map<String, Object> message);
    }

    protected BridgeCallback callback;

    public void setCallback(BridgeCallback callback) {
        this.callback = callback;
    }

    /**
     * args: context, url, definition, site, id, category. The result: "playlist" (the stream
     * URLs), "playUrl" (the first), "playheaders", "alvilin_p2p"; null when the URL can't be
     * parsed.
     */
    public abstract JSONObject parse(Context context, JSONObject args);

    /** The process is about to end. */
    public void release() {
    }
}
