package com.alvilin.plugincenter.parsers;

import android.content.Context;
import android.net.Uri;

import com.alvilin.plugincenter.PluginUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Resolves source URLs to stream URLs through the parser plugin ("parser"). Without one, a URL
 * that already is a stream is played as it is, and any other gives no result.
 */
public final class PluginParser {

    private static final String[] STREAM_SCHEMES = {"rtsp", "rtmp", "mms", "udp", "file"};
    private static final String[] STREAM_SUFFIXES = {".m3u8", ".mp4", ".flv", ".ts", ".mkv", ".avi",
            ".mov", ".3gp", ".webm", ".mp3", ".aac", ".m4a"};

    private static AbstractParser parser;
    private static AbstractParser.BridgeCallback callback;

    private PluginParser() {
    }

    public static synchronized void init(Context context) {
        if (parser == null) {
            parser = (AbstractParser) PluginUtil.createPlugin(context, "parser", new Class<?>[0]);
            if (parser != null) {
                parser.setCallback(callback);
            }
        }
    }

    public static JSONObject parse(Context context, JSONObject args) {
        AbstractParser plugin = parser;
        if (plugin != null) {
            return plugin.parse(context, args);
        }
        String url = args.optString("url");
        if (!isStreamUrl(url)) {
            return null;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("playUrl", url);
            result.put("playlist", new JSONArray().put(url));
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public static synchronized void registerCallback(AbstractParser.BridgeCallback bridgeCallback) {
        callback = bridgeCallback;
        if (parser != null) {
            parser.setCallback(bridgeCallback);
        }
    }

    public static synchronized void unregisterCallback() {
        registerCallback(null);
    }

    public static synchronized void prepareForExit() {
        if (parser != null) {
            parser.release();
            parser = null;
        }
    }

    static boolean isStreamUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        for (String stream : STREAM_SCHEMES) {
            if (stream.equals(scheme)) {
                return true;
            }
        }
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.US);
        for (String suffix : STREAM_SUFFIXES) {
            if (path.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
