/*
 * Submits a request for "/v2/programs/9" on the API base URL with request id 1, URL encoding,
 * caching, default headers, a LabelParser and common parameters. A caller-supplied request is
 * reused and its URL, id, callback, headers and parameters are overwritten; null gets a new
 * request. The method returns true only if HttpConnectManager accepted it, and an exception yields
 * false.
 */
package com.alvilin.update;

import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.api.impl.parser.LabelParser;
import com.alvilin.http.HttpUtil;
import com.alvilin.httpconnect.HttpConnectManager;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.ResultCallback;

import org.apache.http.NameValuePair;

public final class ProgramRequester
{
  public static boolean requestPrograms(HttpRequest2 request, ResultCallback callback)
  {
    boolean submitted = false;
    HttpRequest2 httpRequest = request;
    if(httpRequest == null)
    {
      httpRequest = new HttpRequest2();
    }
    try
    {
      String path = "/v2/programs/" + String.valueOf(9);
      StringBuilder urlBuilder = new StringBuilder();
      urlBuilder.append(HttpUtil.getApiBaseUrl()).append(path);
      httpRequest.setUrl(urlBuilder.toString());
      httpRequest.setRequestId(1);
      httpRequest.setCallback(callback);
      httpRequest.enableUrlEncode();
      httpRequest.enableCache();
      httpRequest.setExtraParams(HttpUtil.getDefaultHeaders());
      httpRequest.setParser(new LabelParser());
      httpRequest.setParams(HttpClientFactory.buildCommonParams(true, new NameValuePair[0]));
      submitted = HttpConnectManager.getInstance().submitRequest(httpRequest);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return submitted;
  }
}
