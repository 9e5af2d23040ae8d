/*
 * Holds an access token with its lifetime and keeps one process-wide current token in a static
 * field. getAccessToken serves current while it is valid; otherwise it reloads an AES-encrypted
 * JSON copy, in the format toJsonString produces, from the system setting SSL_TOKEN. When neither
 * is valid, it asks the BookmarkStore given to setBackend for a new token and returns an empty
 * string. checkTokenExpired reacts to an error body the same way. Times are milliseconds from
 * SystemUtil.getCurrentTime, while expiresIn is in seconds.
 */
package com.alvilin.net.error;

import android.provider.Settings;
import android.util.Log;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.common.Launcher;
import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.util.CryptoUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class SslToken {
    /** cached token. */
    private static SslToken current = null;
    /** backend service. */
    private static BookmarkStore backend = null;

    /** token string. */
    private String accessToken;
    /** token expires time. */
    private int expiresIn;
    /** token creates time. */
    private long createTime;

    /** creates a new SSLToken. */
    private SslToken() {
    }

    /** create SSLToken. */
    public final static SslToken fromString(String content) {
        SslToken ret = null;
        Logger.verboseIfLauncherDebug("SSLToken", "createSSLTokenFromString");
        if (!StringUtil.isEmpty(content)) {
            try {
                JSONObject jo = new JSONObject(content);
                ret = new SslToken();
                // createTime is the moment of parsing, not a value from the content, so the
                // lifetime counts from now. Content that is not a JSON object returns null.
                ret.createTime = SystemUtil.getCurrentTime();
                ret.accessToken = jo.getString("access_token");
                ret.expiresIn = jo.getInt("expires_in");
                Logger.verboseIfLauncherDebug("SSLToken", "token expire - "
                        + ret.expiresIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /** set the backend service. */
    public final static void setBackend(BookmarkStore backend) {
        SslToken.backend = backend;
        Log.i("SSLToken", "set backend service : " + backend);
    }

    /** check if token have expired accroding to the httpreponse detail. */
    public final static void checkTokenExpired(HttpEntity httpEntity) {
        if (null == httpEntity) {
            return;
        }

        try {
            InputStream is = HttpClientFactory.getContentStream(httpEntity);
            // The body stream is read here, so the caller cannot read it again.
            String json = StringUtil.readStream(is);
            if (StringUtil.isEmpty(json)) {
                return;
            }
            JSONObject jo = new JSONObject(json);
            // A missing code counts as 0 and changes nothing; only a negative code acts.
            int code = jo.has("code") ? jo.getInt("code") : 0;
            if (code < 0) {
                SslToken token = loadFromSettings();
                // A stored token is adopted only if it is valid and differs from current.
                // Otherwise a new one is requested, and current is left as it is.
                if(null != token && token.isValid() && !token.equals(current)) {
                    current = token;
                } else if (null != backend) {
                    backend.requestNewToken();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** get SSLToken from setting. */
    public final static SslToken loadFromSettings() {
        SslToken ret = null;
        try {
            // Unlike fromString, create_time comes from the stored JSON, so the lifetime counts
            // from when the token was saved. An absent or empty setting returns null.
            final String json = Settings.System.getString(
                    Launcher.appContext.getContentResolver(), "SSL_TOKEN");

            if (StringUtil.isEmpty(json)) {
                return null;
            }

            JSONObject jo = new JSONObject(CryptoUtils.decryptAes(json));
            ret = new SslToken();
            ret.accessToken = jo.getString("access_token");
            ret.createTime = jo.getLong("create_time");
            ret.expiresIn = jo.getInt("expires_in");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /** get available access_token. */
    public final static String getAccessToken() {
        try {
            if (null == current) {
                // current is assigned even when the loaded token is invalid, so the next call
                // takes the else branch and reloads.
                current = loadFromSettings();
                if (null != current && current.isValid()) {
                    return current.accessToken;
                }
            } else {
                if (current.isValid()) {
                    return current.accessToken;
                } else {
                    // An expired current is replaced only by a valid stored token.
                    SslToken token = loadFromSettings();
                    if (null != token && token.isValid()) {
                        current = token;
                        return token.accessToken;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reached whenever no valid token was found. The new token is only requested, so this
            // call still returns an empty string.
            Logger.verboseIfLauncherDebug("SSLToken", "local token is not valid notify get a new one");
            if (null != backend) {
                backend.requestNewToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** if current token is available. */
    public final boolean isValid() {
        // A token is valid when it is non-empty and at least 2000 ms of its lifetime remain. With
        // expiresIn 3600 it stays valid until 3598000 ms after createTime. A negative interval,
        // from a clock set back, makes it invalid.
        final int timeOffset = 2000; // 2s
        final long interval = SystemUtil.getCurrentTime() - createTime;
        return !StringUtil.isEmpty(accessToken) && interval >= 0
                && interval + timeOffset <= 1000L * expiresIn;
    }

    /** sslToken to string. */
    public final String toJsonString() {
        try {
            JSONObject jo = new JSONObject();
            jo.put("access_token", accessToken);
            jo.put("expires_in", expiresIn);
            jo.put("create_time", createTime);
            return CryptoUtils.encryptAes(jo.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return "";
    }

    /** remaining time. */
    public final long getRemainingTime() {
        long ret = 0;
        final long interval = SystemUtil.getCurrentTime() - createTime;
        // Returns 0 when no time has passed or the clock went back, and goes negative after
        // expiry: expiresIn 60 with 70000 ms elapsed gives -10000.
        if (interval > 0) {
            ret = 1000L * expiresIn - interval;
        }
        return ret;
    }

    @Override
    public final boolean equals(Object o) {
        // Tokens are equal when the token string, lifetime and creation time all match;
        // checkTokenExpired uses this to avoid re-adopting the same token.
        if (null != o && o instanceof SslToken) {
            if (o == this) {
                return true;
            }
            final SslToken token = (SslToken) o;
            if (StringUtil.isEqual(this.accessToken, token.accessToken) && expiresIn == token.expiresIn && createTime == token.createTime) {
                return true;
            }
        }
        return false;
    }
}
