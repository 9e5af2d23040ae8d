/*
 * Holds the settings of one HTTP call for HttpConnectManager: url, parameters, parser, callback,
 * cache and retry settings, executor type and a cancel flag. The manager reads it on a pool thread
 * and also changes it while retrying. It lowers maxRetries once per retry and, with urlEncode set,
 * rewrites url through applyUrlEncode, so after a run the object holds the values of its last
 * attempt.
 */
package com.alvilin.httpconnect;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.impl.handler.DataHandler;
import com.alvilin.common.api.impl.types.Model;
import com.alvilin.common.api.settings.ApiSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.JsonUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public final class HttpRequest2 {
    private int requestId;

    private String url;

    /**
     * volatile so that cancel called from another thread is seen by the pool thread at its next
     * attempt.
     */
    private volatile boolean cancelled = false;

    private String cacheKey;
    private boolean cacheEnabled = false;
    /**
     * Read from ApiSettings once, when the request is created.
     */
    private int defaultCacheMode = ApiSettings.getDefaultCacheMode();
    /**
     * The manager caches only when cacheEnabled is set, cacheTime is above 0 and cacheKey is
     * non-empty; the default 0 turns caching off.
     */
    private long cacheTime;

    private boolean urlEncode = false;
    /**
     * Total number of attempts the manager makes, not extra ones; the manager lowers it by one on
     * each retry.
     */
    private int maxRetries;
    private int attempts;

    private Object payload;

    private ResultCallback callback;
    private List<NameValuePair> params;
    private ResponseParser parser;

    private DataHandler<Model> handler;

    private String tag;

    private List<NameValuePair> extraParams;

    private String fallbackUrl;

    private String backupUrl;

    private int defaultThredType;

    /**
     * Picks the ThreadPoolManager executor the request runs on; the constructor sets 0.
     */
    private int threadType;

    public HttpRequest2() {
        // read retry count from configuration
        int count = 0;
        // max_retry_count comes from the JSON in HttpSetting.httpConnectionConfig and is read only
        // when Launcher.appContext is set. A missing or negative value leaves 0, which means a
        // single attempt.
        if (Launcher.appContext != null) {
            Integer c = JsonUtils.getJsonInt(HttpSetting
                    .httpConnectionConfig, "max_retry_count");
            if (c != null && c >= 0) {
                count = c;
            }
        }
        maxRetries = count;
        cacheTime = 0;
        payload = null;
        defaultThredType = 5;
        threadType = 0;
    }

    public final ResponseParser getParser() {
        return parser;
    }

    public final ResultCallback getCallback() {
        return callback;
    }

    public final boolean hasParser() {
        return parser != null;
    }

    public final int getRequestId() {
        return requestId;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public final void enableCache() {
        this.cacheEnabled = true;
    }

    public final boolean isUrlEncode() {
        return this.urlEncode;
    }

    public final void enableUrlEncode() {
        this.urlEncode = true;
    }

    public final int getMaxRetries() {
        return this.maxRetries;
    }

    public final long getCacheTime() {
        return cacheTime;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getCacheKey() {
        return this.cacheKey;
    }

    public final List<NameValuePair> getParams() {
        return this.params;
    }

    public final Object getPayload() {
        return payload;
    }

    public final List<NameValuePair> getExtraParams() {
        return this.extraParams;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final int getThreadType() {
        return threadType;
    }

    public final int getDefaultCacheMode() {
        return defaultCacheMode;
    }

    public final void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public final void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public final void setPayload(Object data) {
        this.payload = data;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    public final void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public final void setParams(List<NameValuePair> params) {
        this.params = params;
    }

    public final void setHandler(DataHandler handler) {
        this.handler = handler;
    }

    public final void setExtraParams(List<NameValuePair> extraParams) {
        this.extraParams = extraParams;
    }

    /**
     * The list is created on the first call even when param is null; null params are not added.
     */
    public final void addExtraParam(NameValuePair param) {
        if (extraParams == null) {
            extraParams = new ArrayList<NameValuePair>();
        }
        if (param != null) {
            extraParams.add(param);
        }
    }

    /**
     * Replaces url with the result of HttpUtil.resolveUrl and leaves an empty or null url as it
     * is. The manager calls this before each retry.
     */
    public final void applyUrlEncode() {
        if (!StringUtil.isEmpty(url)) {
            url = HttpUtil.resolveUrl(url);
        }
    }

    public final void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public final String getFallbackUrl() {
        return fallbackUrl;
    }

    public final void setBackupUrl(String backupUrl) {
        this.backupUrl = backupUrl;
    }

    public final String getBackupUrl() {
        return backupUrl;
    }

    /**
     * Called by submitRequest on every submit. It does not restore maxRetries, which an earlier
     * run may have lowered.
     */
    final void resetAttempts() {
        this.attempts = 0;
    }
}
