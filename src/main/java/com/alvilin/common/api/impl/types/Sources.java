package com.alvilin.common.api.impl.types;

import com.alvilin.livevideo.VideoActivity;
import com.alvilin.prevue.PrevueVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One site's copy of an episode: its page URL (source), resolved into stream URLs through the
 * parser plugin before it plays. The JSON keys are the field names.
 */
public class Sources implements Model {
    public String site;
    /** The episode's page (or stream) URL on the site. */
    public String source;
    public String intro;
    /** Definition level, as Program's definition checks read it. */
    public int alvilin_definition;
    /** The player that plays the resolved URLs (VideoPlayerFactory); 0 the device's own. */
    public int episode_parse_method;
    /** Set when the episode was cached ahead: where, and the local URL to play. */
    public String cacheUrl;
    public String cachePath;
    public boolean isPromptCache;

    /** Hears how a play of the source goes. */
    public interface StatisticsListener {
        void onSetDataSource(String uri);

        void onPrepared();

        void onPlayStart();

        void onBufferingBegin();

        void onBufferingEnd();

        void onPlayStop();

        void onRelease();
    }

    /** Takes stream URLs that a source resolves by itself. */
    public interface SourcesCallback {
        void sendSdkParseResult(List<String> list, String source, int delay);

        /** The source's opening and closing parts, in ms, that the player may skip. */
        void setVideoHeaderAndTailer(int header, int tailer);
    }

    /** Only what the device's own player plays can be cached ahead. */
    public boolean supportPrecache() {
        return episode_parse_method == 0;
    }

    public boolean supportHardDecoder() {
        return true;
    }

    /** The page URL goes through the parser plugin (UrlParseThread) before it plays. */
    public boolean needParseUrl() {
        return true;
    }

    public boolean haveAd() {
        return false;
    }

    /** Hooks for sites that resolve their URLs themselves; the plain source has none. */
    public void onPrepare(VideoActivity activity) {
    }

    public void onParseUrl(VideoActivity activity) {
    }

    public void onPrepare(PrevueVideoActivity activity) {
    }

    public void onParseUrl(PrevueVideoActivity activity) {
    }

    public void parseArgs(JSONObject args) {
        site = args.optString("site", site);
        source = args.optString("source", source);
        intro = args.optString("intro", intro);
        alvilin_definition = args.optInt("alvilin_definition", alvilin_definition);
        episode_parse_method = args.optInt("episode_parse_method", episode_parse_method);
    }

    /** What the player opens for a resolved URL: {"url", "index"}. */
    public JSONObject getVideoSource(String uri, int index) {
        JSONObject videoSource = new JSONObject();
        try {
            videoSource.put("url", uri);
            videoSource.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoSource;
    }
}
