/*
 * Builds a fresh splash-config request for a fixed JSON path under the base URL and submits it,
 * making it conditional when a last-modified value is cached.
 */
package com.alvilin.update;

import com.alvilin.common.Launcher;
import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.util.ObjectCache;
import com.alvilin.common.util.StringUtil;
import com.alvilin.httpconnect.HttpConnectManager;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.http.HttpUtil;

import org.apache.http.message.BasicNameValuePair;

public final class SplashRequest {

    private static final int TYPE_SPLASH = 1;

    public static boolean loadSplash(ResultCallback callback) {
        boolean requested = false;
        try {
			HttpRequest2 request = new HttpRequest2();
			request.setUrl(HttpUtil.getBaseUrl() + "/metro/mediatube_splash.json");
			request.setRequestId(TYPE_SPLASH);
			request.setCallback(callback);
			request.enableUrlEncode();
			request.enableCache();
			request.setExtraParams(HttpUtil.getDefaultHeaders());
			// A cached splash_last_modify string is sent as If-Modified-Since, so under HTTP rules
			// the server may answer 304 Not Modified when nothing changed; the same string is also
			// set as the request tag.
			String modifiedDate = ObjectCache.getObject("splash_last_modify", String.class);
			if (!StringUtil.isEmpty(modifiedDate)) {
				request.setTag(modifiedDate);
				request.addExtraParam(new BasicNameValuePair("If-Modified-Since", modifiedDate));
			}
			// Common parameters are built with false, plus the current video resolution as a
			// resolution pair.
			request.setParams(HttpClientFactory.buildCommonParams(false, new BasicNameValuePair("resolution", Launcher.videoResolution)));
			requested = HttpConnectManager.getInstance().submitRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
			requested = false;
		} 
        return requested;
    }
}
