/*
 * A singleton that sends plugin-update GET requests through HttpConnectManager and receives their
 * results itself as the ResultCallback. Each submitted request's ResponseCallback waits in a
 * concurrent map keyed by request id until onResult removes it and calls it with the body string,
 * or null. Bodies are cached in internal files named by a hash of the full URL, and the stored
 * value is sent back as If-Modified-Since. A per-request payload flag decides whether a status-4
 * result is answered from that cache file. The static block runs init at class load, so the domain
 * is set before any URL is built.
 */
package com.alvilin.update;

import android.content.Context;

import com.alvilin.common.Launcher;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.HashUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.http.HttpUtil;
import com.alvilin.httpconnect.HttpConnectManager;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.HttpResponse2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.plugincenter.service.updater.AbstractUpdater;
import com.alvilin.pluginservice.PluginController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class PluginUpdateManager implements ResultCallback
{
  private static String pluginDomain;
  private static PluginUpdateManager instance;
  /**
   * Keyed by request id, so a second pending request with the same id replaces the earlier
   * callback.
   */
  private Map<Integer, ResponseCallback> callbacks;
  private Context context;
  
  static
  {
    init();
  }
  
  private PluginUpdateManager()
  {
    this.context = Launcher.appContext;
    this.callbacks = new ConcurrentHashMap();
  }
  
  public static PluginUpdateManager getInstance()
  {
    if (instance == null) {
      synchronized (PluginUpdateManager.class)
      {
        if (instance == null) {
          instance = new PluginUpdateManager();
        }
      }
    }
    return instance;
  }
  
  public static String buildUrl(String path)
  {
    if (pluginDomain.endsWith("/")) {
      return pluginDomain + path;
    }
    return pluginDomain + "/" + path;
  }
  
  /**
   * Returns true only when HttpConnectManager accepts the request; the callback is registered only
   * in that case, and any throwable yields false.
   */
  private boolean sendRequest(int requestId, String path, boolean useCache, boolean cacheFallback, ResponseCallback callback)
  {
    try
    {
      HttpRequest2 request = new HttpRequest2();
      String url = buildUrl(path);
      // The same hash is computed again in onResult from the request URL, which ties each response
      // to its cache file.
      String cacheName = HashUtils.hashString(url);
      request.setUrl(url);
      request.setRequestId(requestId);
      request.setCallback(this);
      request.setExtraParams(HttpUtil.getDefaultHeaders());
      request.enableCache();
      // tells onResult whether a not-modified answer may be served from the cache file
      request.setPayload(Boolean.valueOf(cacheFallback));
      if (useCache)
      {
        String lastModified = FileUtils.getLastModified(this.context, cacheName);
        if (!StringUtil.isEmpty(lastModified))
        {
          request.addExtraParam(new BasicNameValuePair("If-Modified-Since", lastModified));
        }
      }
      if (HttpConnectManager.getInstance().submitRequest(request))
      {
        this.callbacks.put(Integer.valueOf(requestId), callback);
        return true;
      }
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  public static void init()
  {
    HttpSetting.loadPluginConfig();
    pluginDomain = HttpSetting.pluginDomain;
    AbstractUpdater.setDuration(HttpSetting.pluginUpdateLoopDuration);
    PluginController.setCheckInterval(HttpSetting.pluginCleanLoopDuration);
    // A domain from Launcher.localPluginConfig, if non-empty, overrides the one from HttpSetting.
    if (Launcher.localPluginConfig != null)
    {
      String str = Launcher.localPluginConfig.getUpdateDomain();
      if (!StringUtil.isEmpty(str)) {
        pluginDomain = str;
      }
    }
    Logger.verboseIfLauncherDebug("PluginUpdateApi", "pugin domain = " + pluginDomain);
    Logger.verboseIfLauncherDebug("PluginUpdateApi", "PLUGIN_UPDATE_LOOP_DURATION = " + HttpSetting.pluginUpdateLoopDuration);
    Logger.verboseIfLauncherDebug("PluginUpdateApi", "PLUGIN_CLEAN_LOOP_DURATION = " + HttpSetting.pluginCleanLoopDuration);
  }
  
  /**
   * A null request or an empty URL returns without calling back, which leaves that id's callback
   * in the map.
   */
  @Override
  public final void onResult(HttpRequest2 request, int requestId, HttpResponse2 response)
  {
    String result = null;
    if (request != null)
    {
      String url = request.getUrl();
      if (StringUtil.isEmpty(url)) {
        return;
      }
      String cacheName = HashUtils.hashString(url);
      if (response != null) {
        try
        {
          switch (response.getStatusCode())
          {
          // Status 1 stores the body together with the response message in the cache file.
          case 1: 
            result = (String)response.getData();
            String message = response.getMessage();
            Logger.debug("PluginUpdateApi", "write to cache file " + cacheName);
            FileUtils.writeInternalFile(this.context, cacheName, result, message);
            break;
          // Status 4 reads the cached body only when the request was sent with cacheFallback true;
          // without it, and for any other status, result stays null.
          case 4: 
             if (((Boolean)request.getPayload()).booleanValue())
             {
               Logger.debug("PluginUpdateApi", "read from cache file " + cacheName);
               result = StringUtil.readInternalFile(this.context, cacheName);
             }
             break;
          }
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }
      }
      try
      {
        ResponseCallback callback = this.callbacks.remove(Integer.valueOf(requestId));
        if (callback != null) {
          callback.onResponse(requestId, result);
        }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Uses the caller's id, and lets useCache decide whether If-Modified-Since is sent; cache
   * fallback is always on.
   */
  public final boolean requestWithId(int requestId, String url, boolean useCache, ResponseCallback callback)
  {
    return sendRequest(requestId, url, useCache, true, callback);
  }
  
  /**
   * Fixed id -1 with no cache fallback, so a status-4 answer reaches the callback as null.
   */
  public final boolean requestPlugin(String url, ResponseCallback callback)
  {
    return sendRequest(-1, url, true, false, callback);
  }
  
  /**
   * Fixed id -2 with cache fallback, so a status-4 answer is served from the cached file.
   */
  public final boolean requestPluginPersistent(String url, ResponseCallback callback)
  {
    return sendRequest(-2, url, true, true, callback);
  }
  
  /**
   * response is null when the status was neither 1 nor 4, when reading or writing the cache threw,
   * or when there was no fallback.
   */
  public static abstract interface ResponseCallback
  {
    public abstract void onResponse(int requestId, String response);
  }
}
