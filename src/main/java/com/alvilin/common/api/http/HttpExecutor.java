/*
 * Executes requests built by HttpClientFactory and turns the responses into Model objects, with a
 * disk cache in front. executeHttpRequest tries a cached body keyed by the full request URI, then
 * falls back to executeRequest and the static execute. execute retries once against a mapped IP
 * when the host name cannot be resolved. A 200 body is cached only if Cache-Control carries a
 * positive max-age, and every outcome is reported under "list_server". domainIpMap is static, so
 * setDomainIpMapping affects all instances.
 */
package com.alvilin.common.api.http;

import android.util.Log;

import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.exception.ApiNetworkException;
import com.alvilin.common.api.impl.parser.ResponseHandler;
import com.alvilin.common.api.impl.parser.ResponseParser;
import com.alvilin.common.api.impl.types.Model;
import com.alvilin.common.cache.DiskCache;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.net.error.SslToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpExecutor {

    /**
     * Built once per executor on the thread-safe connection manager from
     * HttpClientFactory.createClient, so one instance can serve concurrent requests.
     */
    private final DefaultHttpClient httpClient;
    /**
     * Maps a host name to its fallback IPs. It is a plain HashMap shared by every executor and
     * rebuilt by setDomainIpMapping.
     */
    private static HashMap<String, DomainIps> domainIpMap = new HashMap<String, DomainIps>();
    
    public HttpExecutor() {
        // 创建使用HTTP协议的HttpClient
        this.httpClient = HttpClientFactory.createClient();

        // Inserted at index 0 so that the preemptive auth step runs before the client's other
        // request interceptors.
        this.httpClient.addRequestInterceptor(this.authInterceptor, 0);
    }

    /**
     * Applies Basic authentication preemptively. If no auth scheme is chosen yet and the
     * credentials provider holds credentials for the target host and port, they are attached
     * before sending instead of waiting for a 401 challenge.
     */
    private HttpRequestInterceptor authInterceptor = new HttpRequestInterceptor() {
        public final void process(HttpRequest request, HttpContext context)
                throws HttpException, IOException {
            AuthState authState = (AuthState) context
                    .getAttribute(ClientContext.TARGET_AUTH_STATE);
            CredentialsProvider credsProvider = (CredentialsProvider) context
                    .getAttribute(ClientContext.CREDS_PROVIDER);
            HttpHost targetHost = (HttpHost) context
                    .getAttribute(ExecutionContext.HTTP_TARGET_HOST);
            if (authState.getAuthScheme() == null) {
                Credentials creds = credsProvider.getCredentials(new AuthScope(
                        targetHost.getHostName(), targetHost.getPort()));
                if (creds != null) {
                    authState.setAuthScheme(new BasicScheme());
                    authState.setCredentials(creds);
                }
            }
        }
    };

    /**
     * 解析maxage
     */
    private static long parseMaxAge(Header header) {
        // Converts a Cache-Control value of exactly the form "max-age=N" into milliseconds, so
        // "max-age=60" gives 60000. Any other form gives 0, including "no-cache", "public,
        // max-age=60" or "max-age=60, public", whose parse fails. executeAndParse treats 0 as "do
        // not cache".
        long ret = 0;
        if (header != null) {
            String value = header.getValue();
            try {
                if (value.startsWith("max-age=")) {
                    ret = 1000 * Long.parseLong(value.substring("max-age=".length()));
                } else if (value.startsWith("no-cache")) {

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 执行请求，当UnknownHostException出现时改用映射的ip重试
     */
    public static HttpResponse execute(
            HttpRequestBase httpRequest,
            HttpClient httpClient) throws IOException {

        // 第一次用域名请求数据
        URI originalUri = null;
        try {
            originalUri = httpRequest.getURI();
            Logger.verboseIfLauncherDebug("HttpApiWithBasicAuth", "executing HttpRequest: " + originalUri);
            
            // 先关闭过期连接
            httpClient.getConnectionManager().closeExpiredConnections();
            // Expired connections are closed before every attempt because stale checking is turned
            // off in HttpClientFactory.
            return httpClient.execute(httpRequest);
        } catch (UnknownHostException e) {
            try {
                // 获取请求的host
                String host = originalUri.getHost();
                // Retries only when this host has a mapping. Otherwise the original
                // UnknownHostException is rethrown below.
                if (domainIpMap.containsKey(host)) {
                    String originalUrlStr = originalUri.toString();
                    host = originalUri.getHost();
                    DomainIps domainIps = domainIpMap.get(host);
                    String ip = "";
                    int size = domainIps.ips.size();
                    // A single IP is used directly. With several, one is picked at random on each
                    // retry, so three IPs give an index from 0 to 2.
                    if (1 == size) {
                        ip = domainIps.ips.get(0);
                    } else {
                        int idx = new Random().nextInt(size);
                        ip = domainIps.ips.get(idx);
                    }
                    // String.replace swaps every occurrence of the host text anywhere in the URL.
                    // The request object itself is changed, so its URI stays pointed at the IP
                    // afterwards.
                    String switchHostUrlStr = originalUrlStr.replace(host, ip);
                    httpRequest.setURI(URI.create(switchHostUrlStr));
                    Logger.error("HttpApiWithBasicAuth", "UnknownHostException executing HttpRequest: " + httpRequest.getURI());
                    httpClient.getConnectionManager().closeExpiredConnections();
                    HttpResponse ret = httpClient.execute(httpRequest);
                    return ret;
                }
            }catch (Exception exception) {
                exception.printStackTrace();
                Logger.error("HttpApiWithBasicAuth", "Exception11 executing HttpRequest: " + httpRequest.getURI());
                // A failure during the retry reaches the caller as an IOException carrying only
                // the original message.
                throw new IOException(exception.getMessage());
            }
            // 没有找到映射时抛出原异常
            throw e;
        } catch (Exception e) {
            // Any other failure, including IOExceptions that are not DNS errors, is rethrown as a
            // new IOException with the same message.
            e.printStackTrace();
            Logger.error("HttpApiWithBasicAuth", "Exception22 executing HttpRequest: " + httpRequest.getURI());
            throw new IOException(e.getMessage());
        }
    }

    /**
     * 设置域名和ip映射
     */
    public static void setDomainIpMapping(String domainIpMapping) {
        Logger.verboseIfLauncherDebug("HttpApiWithBasicAuth", "domain ip mapping : " + domainIpMapping);
        // Empty input keeps the existing map. Otherwise the map is cleared first, so input that is
        // not a JSON array leaves it empty. The input is expected to be an array of objects, each
        // with a "domain" string and an "ip" array.
        if (!StringUtil.isEmpty(domainIpMapping)) {
            try {
                domainIpMap.clear();
                JSONArray jsonArray = new JSONArray(domainIpMapping);
                final int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        String domain = json.optString("domain");
                        JSONArray ips = json.optJSONArray("ip");
                        // Entries with no domain, or with a missing or empty ip array, are
                        // skipped. A repeated domain keeps its last entry.
                        if (!StringUtil.isEmpty(domain) && ips != null && ips.length() > 0) {
                            domainIpMap.put(domain, new DomainIps(ips));
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    static class DomainIps {

        ArrayList<String> ips = new ArrayList<String>();

        /**
         * Empty strings are skipped, so ips can end up shorter than the JSON array.
         */
        DomainIps(JSONArray strIps) {
            final int len = strIps.length();
            for (int i = 0; i < len; i++) {
                String ip = strIps.optString(i);
                if (!StringUtil.isEmpty(ip)) {
                    ips.add(ip);
                }
            }
        }
    }
    
    private Model executeAndParse(HttpRequestBase httpRequest, ResponseHandler<? extends Model> handler)
            throws ApiException, ApiDataException, ApiNetworkException,
            IOException {
        // The cache key is the full URI, query string included, so any change in the appended
        // parameters, such as a new access_token, misses the cache.
        String key = httpRequest.getURI().toString();

        /*
         * 先从cache中读取，读取失败时清除缓存
         */
        String responseText = DiskCache.getString(key);
        Model parsedResponse = null;
        // A cached body that parses to null or throws is removed, so the next call goes to the
        // network.
        if (!StringUtil.isEmpty(responseText)) {
            try {
                parsedResponse = handler.handle(ResponseParser.parse(responseText));
                if (null != parsedResponse) {
                    return parsedResponse;
                } else {
                    Log.v("HttpApiWithBasicAuth", "get data from program cache failed");
                    // 去除get data 中的失败（不正常的json）的cache
                    DiskCache.remove(key);
                }
            } catch (Exception ex) {
                // 去除get data 中的失败（出现异常）的cache
                ex.printStackTrace();
                DiskCache.remove(key);
            }
        }
        
        // 缓存中没有
        // 返回response
        HttpResponse response = executeRequest(httpRequest);
        // 服务器返回的状态码。
        int statusCode = response.getStatusLine().getStatusCode();
        switch (statusCode) {
        
        // 返回码为200，http 请求成功
        case HttpStatus.SC_OK:
            InputStream contentStream = HttpClientFactory.getContentStream(response.getEntity());

            try {
                // Reset so that text left over from a failed cache read above is not taken as the
                // fresh body.
                responseText = null;
                long timeout = parseMaxAge(response.getFirstHeader("Cache-Control"));
                if (timeout > 0) {
                    // With a positive max-age, the stream is written to the cache and the text is
                    // read back from it. If that readback is empty, the stream is read directly
                    // below.
                    DiskCache.putStream(key, contentStream, timeout);
                    responseText = DiskCache.getString(key);
                } else {
                    Logger.verbose("HttpApiWithBasicAuth", "don't put item to cache: " + key);
                }
                if (StringUtil.isEmpty(responseText)) {
                    responseText = StringUtil.readStream(contentStream);
                }

                // A null model from the handler drops the cache entry and is returned to the
                // caller as null.
                parsedResponse = handler.handle(ResponseParser.parse(responseText));
                if (null == parsedResponse) {
                    Logger.warn("HttpApiWithBasicAuth", "get data from remote server failed");
                    // 去除 得不到有效modle的数据
                    DiskCache.remove(key);
                }
            } finally {
                // The 200 path is reported as a success, and the stream is closed even when
                // parsing throws.
                AlvilinApplication.reportResult("list_server", true);
                contentStream.close();
            }
            break;
        // Authentication failed
        case HttpStatus.SC_UNAUTHORIZED:
            // Each error status reports failure and consumes the entity before throwing, so the
            // pooled connection is released.
            AlvilinApplication.reportResult("list_server", false);
            response.getEntity().consumeContent();
            Logger.verboseIfLauncherDebug("HttpApiWithBasicAuth", "HTTP Code: 401");
            throw new ApiException(response.getStatusLine().toString());
        // Access denied
        case HttpStatus.SC_FORBIDDEN:
            // The 403 entity is handed to SslToken.checkTokenExpired before it is consumed.
            SslToken.checkTokenExpired(response.getEntity());
            AlvilinApplication.reportResult("list_server", false);
            response.getEntity().consumeContent();
            Logger.verboseIfLauncherDebug("HttpApiWithBasicAuth", "HTTP Code: 403");
            throw new ApiNetworkException("Foursquare is down. Try again later.");

        // The server was unable to fulfill the request.
        case HttpStatus.SC_NOT_FOUND:
            AlvilinApplication.reportResult("list_server", false);
            response.getEntity().consumeContent();
            throw new ApiNetworkException(response.getStatusLine()
                    .toString());

        case HttpStatus.SC_INTERNAL_SERVER_ERROR:
            AlvilinApplication.reportResult("list_server", false);
            response.getEntity().consumeContent();
            Logger.verboseIfLauncherDebug("HttpApiWithBasicAuth", "HTTP Code: 500");
            throw new ApiNetworkException(
                    "Foursquare is down. Try again later.");
        default:
            Logger.verboseIfLauncherDebug("HttpApiWithBasicAuth", "Default case for status code reached: "
                    + response.getStatusLine().toString());
            AlvilinApplication.reportResult("list_server", false);
            response.getEntity().consumeContent();
            throw new ApiNetworkException(
                    "Error connecting to Foursquare: " + statusCode
                            + ". Try again later.");
        }
        return parsedResponse;
    }
    
    /**
     * 用ResponseHandler和Request访问数据
     */
    public final Model executeHttpRequest(HttpRequestBase httpRequest,
            ResponseHandler<? extends Model> handler)
            throws ApiException, ApiDataException, ApiNetworkException,
            IOException {
        // Only delegates. The cache-then-network logic lives in executeAndParse.
        return executeAndParse(httpRequest, handler);
    }

    /**
     * 根据Request获取Response
     */
    public final HttpResponse executeRequest(HttpRequestBase httpRequest)
            throws IOException {
        HttpResponse response = null;
        try {
            // Any failure is reported, aborts the request to release its connection, and is
            // rethrown as an IOException. Exceptions that are not IOExceptions lose their message.
            response = execute(httpRequest, this.httpClient);
        } catch (final IOException e) {
            AlvilinApplication.reportResult("list_server", false);
            httpRequest.abort();
            throw e;
        } catch (final Exception e) {
            AlvilinApplication.reportResult("list_server", false);
            httpRequest.abort();
            throw new IOException();
        }
        return response;
    }
}
