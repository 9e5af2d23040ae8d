/*
 * Fetches text and files over HTTP through Apache HttpClient, using conditional requests or caches
 * to skip unchanged data. fetchStringWithLocalCache uses the shared instance's executor and builds
 * its URL with buildUrl. The static methods each create a fresh client through HttpClientFactory.
 * Every path sends a 403 response body to SslToken.checkTokenExpired, and other non-OK bodies are
 * drained with consumeContent. Callers pass ETag and Last-Modified values in one-element arrays,
 * which these methods overwrite after a fresh download so the next call can send them back.
 */
package com.alvilin.common.api;

import android.content.Context;
import android.util.Log;

import com.alvilin.net.error.SslToken;
import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.api.http.HttpExecutor;
import com.alvilin.common.cache.DiskCache;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpBaseApi {
    private static final String TAG = "HttpBaseApi";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static HttpBaseApi mInstance;
    /**
     * Only fetchStringWithLocalCache uses this executor; the static methods pass their own client
     * to HttpExecutor.execute.
     */
    private HttpExecutor httpExecutor = new HttpExecutor();

    private HttpBaseApi() {
    }

    public static HttpBaseApi getInstance() {
        if (mInstance == null) {
            mInstance = new HttpBaseApi();
        }
        return mInstance;
    }

    /**
     * 获取包含本地Cache头的字符串
     * 
     * @param path
     *        请求的路径, 同时作为本地文件名
     * @return 报文内容
     */
    public final String fetchStringWithLocalCache(Context context, String path) {
        
        HttpGet post = null;
        InputStream input = null;
        String mResponseBody = null;

        // The same path is both the URL suffix and the name of the internal file that holds the
        // cached copy.
        final String url = buildUrl(path);
        // This value was stored with the file on an earlier successful download; when it is empty
        // the request is sent without a condition and the server should answer 200.
        String lastModified = FileUtils.getLastModified(context, path);
        Logger.verboseIfLauncherDebug(TAG, "******* read string from " + url + ", last modified is " + lastModified);
        
        post = HttpClientFactory.createHttpGetWithPairs(url, new NameValuePair[0]);
        if (!StringUtil.isEmpty(lastModified)) {
            post.addHeader("If-Modified-Since", lastModified);
        }

        try {
            HttpResponse response = httpExecutor.executeRequest(post);
            final int statusCode = response.getStatusLine().getStatusCode();
            Logger.verbose(TAG, "statusCode is " + statusCode);
            switch (statusCode) {
            // The body is read from the internal file written on an earlier 200, so the server
            // sends no content for this case.
            case HttpStatus.SC_NOT_MODIFIED: // 304, not-modified, 网络版本与本地相同, 直接从本地读取
                input = context.openFileInput(path);
                mResponseBody = StringUtil.readStream(input);
                break;
            case HttpStatus.SC_OK: // 有权访问响应的客户端返回的内容
                // 获取响应内容
                input = HttpClientFactory.getContentStream(response.getEntity());
                mResponseBody = StringUtil.readStream(input);
                // The response's Last-Modified value is stored with the body, or "" when the
                // header is absent, and is sent as If-Modified-Since on the next call.
                if (!StringUtil.isEmpty(mResponseBody)) {
                    FileUtils.writeInternalFile(context, path, mResponseBody, getHeaderValue(response.getHeaders("Last-Modified")));
                }
                else {
                    // An empty 200 body falls back to the previously saved local copy.
                    input = context.openFileInput(path);
                    mResponseBody = StringUtil.readStream(input);
                }
                break;
            case HttpStatus.SC_FORBIDDEN: // 403, 令牌无效或过期
                // The result stays null for a 403, as it does for any other status handled below.
                SslToken.checkTokenExpired(response.getEntity());
                break;
            default:
                // Draining the entity releases the connection even though the body is not used.
                response.getEntity().consumeContent();
                break;
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } 
        
        // Null unless a 304 or 200 produced text; an IOException, including a missing local file
        // on 304, also gives null.
        return mResponseBody;
    }

    /**
     * 拼装获取数据的URL
     * 
     * @return URL
     */
    public static final String buildUrl(String path) {
        StringBuilder sb = new StringBuilder(HttpSetting.domain);
        if (!HttpSetting.domain.startsWith("http://"))
            sb.insert(0, "http://");
        if (!HttpSetting.domain.endsWith("/"))
            sb.append("/");
        sb.append("metro");
        if (!path.startsWith("/"))
            path = "/" + path;
        sb.append(path);
        return sb.toString();
    }

    /**
     * 从指定的URL读取文本内容
     * 
     * @param url
     *        Url
     * @return 读取的文本内容
     */
    public static String readStringFromUrl(String url) {
        // May be null; creating the reader over a null stream then throws, and the catch leaves
        // the result null.
        final InputStream is = openStream(url);
        String result = null;
        try {
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                // readLine drops line terminators, so lines are joined with no separator between
                // them.
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(is);
        }
        return result;
    }
    /**
     * Returns the open entity stream for a 200 and null for any other status or exception; the
     * caller must close the stream.
     */
    private static InputStream openStream(String url) {
        try {
            HttpClient httpClient = HttpClientFactory.createClient(10, false);
            HttpGet httpGet = new HttpGet(url);
            Logger.verboseIfLauncherDebug(TAG, "request url :" + httpGet.getURI());
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                return httpResponse.getEntity().getContent();
            } else if (statusCode == HttpStatus.SC_FORBIDDEN) {
                SslToken.checkTokenExpired(httpResponse.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取数据
     */
    public static String fetchString(String url) {
        // Failures return "" rather than null, so callers cannot tell an empty body from a failed
        // request.
        String ret = "";
        InputStream inputStream = null;
        DefaultHttpClient httpclient = HttpClientFactory.createClient();
        try {
            HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(url);
            HttpResponse httpResponse = HttpExecutor.execute(httpGet, httpclient);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                inputStream = HttpClientFactory.getContentStream(entity);
                ret = StringUtil.readStream(inputStream);
            } else if (statusCode == HttpStatus.SC_FORBIDDEN) { // 403, token
                                                                // expired
                SslToken.checkTokenExpired(httpResponse.getEntity());
            } else {
                httpResponse.getEntity().consumeContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        return ret;
    }

    /**
     * 获取数据, 会先从缓存加载数据, 按Cache-Control的max-age写入缓存
     */
    public static String fetchStringCached(String url) {
        String ret = "";
        InputStream inputStream = null;
        DefaultHttpClient httpclient = HttpClientFactory.createClient();
        try {
            HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(url);
            final String uri = httpGet.getURI().toString();
            // The full request URI is the cache key, so a hit skips the network entirely.
            ret = DiskCache.getString(uri);
            if (StringUtil.isEmpty(ret)) {
                HttpResponse httpResponse = HttpExecutor.execute(httpGet, httpclient);
                final int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    inputStream = HttpClientFactory.getContentStream(entity);
                    long expires = parseMaxAge(httpResponse.getFirstHeader("Cache-Control"));
                    // without a positive max-age (e.g. no-cache) the response is not cached
                    if (expires > 0) {
                        // The body goes through the cache and is then read back from it, so the
                        // returned text matches what was stored.
                        DiskCache.putStream(uri, inputStream, expires);
                        ret = DiskCache.getString(uri);
                    } else {
                        Logger.verbose(TAG, "don't put item to cache: " + uri);
                    }

                    // Reached when caching was skipped or the read-back gave nothing, so the text
                    // is taken from the stream instead.
                    if (StringUtil.isEmpty(ret)) {
                        ret = StringUtil.readStream(inputStream);
                    }
                } else if (statusCode == HttpStatus.SC_FORBIDDEN) { // 403, token
                                                                    // expired
                    SslToken.checkTokenExpired(httpResponse.getEntity());
                    ret = "";
                } else {
                    httpResponse.getEntity().consumeContent();
                    ret = "";
                }
            }
        } catch (Exception e) {
            ret = "";
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        return ret;
    }


    /**
     * 获取数据
     * 
     * @return 报文内容; 远端ETag与etag[0]相同时返回null
     */
    public static String fetchStringWithEtag(String url, String[] etag) {
        // Three outcomes: null when the remote ETag matches etag[0], the body on a fresh 200, and
        // "" on any failure.
        String ret = "";
        InputStream inputStream = null;
        DefaultHttpClient httpclient = HttpClientFactory.createClient();
        // Stays "" when the server sends no ETag, so etag[0] is then overwritten with "".
        String remoteEtag = "";
        try {
            HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(url);
            httpGet.addHeader("Accept-Encoding", "gzip");
            HttpResponse httpResponse = HttpExecutor.execute(httpGet, httpclient);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.v(TAG, "statusCode: " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                Header[] headers = httpResponse.getHeaders("ETag");
                if (headers != null && headers.length > 0 && headers[0] != null) {
                    remoteEtag = headers[0].getValue();
                    if (StringUtil.isArrayNotEmpty(etag)) {
                        Log.v(TAG, "remote sequence is: " + remoteEtag + ", local sequence is: " + etag[0]);
                        // The early return still runs the finally block, where inputStream is
                        // still null.
                        if (remoteEtag != null && remoteEtag.equals(etag[0])) {
                            Log.v(TAG, "remote sequence is same with last time don't update");
                            return null;
                        }
                    }
                } else {
                    Log.v(TAG, "etag not support");
                }
                HttpEntity entity = httpResponse.getEntity();
                inputStream = HttpClientFactory.getContentStream(entity);
                if (StringUtil.isArrayNotEmpty(etag)) {
                    // The stored ETag is replaced before the body is read, so a read failure after
                    // this point still leaves the new value.
                    etag[0] = remoteEtag;
                }
                Log.v(TAG, "get network stream success");
                ret = StringUtil.readStream(inputStream);
            } else {
                if (statusCode == HttpStatus.SC_FORBIDDEN) { // 403, token
                                                             // expired
                    SslToken.checkTokenExpired(httpResponse.getEntity());
                } else {
                    httpResponse.getEntity().consumeContent();
                }
                Log.v(TAG, "get file from network failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        
        return ret;
    }

    /*
     * download file from url, skipped (null) when the remote ETag equals etag[0]; after a failure
     * the returned file does not exist
     */
    public static File downloadFile(String url, File tempDir, String[] etag) {
        // The file name is the URL-encoded URL, so repeated downloads of one URL reuse the same
        // file in tempDir.
        File file = new File(tempDir, URLEncoder.encode(url));
        InputStream inputStream = null;
        DefaultHttpClient httpclient = HttpClientFactory.createClient();
        // Starts true so that the only way to a false value is an explicit failure below.
        boolean success = true;
        String remoteEtag = "";
        try {
            HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(url);
            httpGet.addHeader("Accept-Encoding", "gzip");
            HttpResponse httpResponse = HttpExecutor.execute(httpGet, httpclient);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            Log.v(TAG, "statusCode: " + statusCode);
            if (statusCode == HttpStatus.SC_OK) {
                Header[] headers = httpResponse.getHeaders("ETag");
                if (headers != null && headers.length > 0 && headers[0] != null) {
                    remoteEtag = headers[0].getValue();
                    if (StringUtil.isArrayNotEmpty(etag)) {
                        Log.v(TAG, "remote sequence is: " + remoteEtag + ", local sequence is: " + etag[0]);
                        if (remoteEtag != null && remoteEtag.equals(etag[0])) {
                            Log.v(TAG, "remote sequence is same with last time don't update");
                            return null;
                        }
                    }
                } else {
                    Log.v(TAG, "etag not support");
                }
                HttpEntity entity = httpResponse.getEntity();
                inputStream = HttpClientFactory.getContentStream(entity);
                // The ETag is stored only after the write reports success, so a failed write keeps
                // the old value and the next call downloads again.
                success = FileUtils.writeStreamToFile(inputStream, file);
                if (success) {
                    if (StringUtil.isArrayNotEmpty(etag)) {
                        etag[0] = remoteEtag;
                    }
                    Log.v(TAG, "get file from network success");
                }
            } else if (statusCode == HttpStatus.SC_FORBIDDEN) { // 403, token
                                                                    // expired
                SslToken.checkTokenExpired(httpResponse.getEntity());
                success = false;
            } else {
                httpResponse.getEntity().consumeContent();
                success = false;
            }
            
            if (!success) {
                Log.v(TAG, "get file from network failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        // A failed download leaves no file, so callers see it failed and may try again.
        if (!success) {
            file.delete();
        }
        return file;
    }
    
    /**
     * remote file last-modifiy changed
     * download file from url & If-Modified-Since
     */
    public static File fetchFileIfModified(File file, String url, String[] lastModifierArr) {
        InputStream inputStream = null;
        DefaultHttpClient httpclient = HttpClientFactory.createClient();
        boolean success = true;
        HttpResponse httpResponse = null;
        try {
            HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(url);
            // The condition is sent only when the caller supplies a non-empty previous value;
            // otherwise the server should answer 200 with the full file.
            if (StringUtil.isArrayNotEmpty(lastModifierArr) && !StringUtil.isEmpty(lastModifierArr[0])) {
                httpGet.addHeader("If-Modified-Since", lastModifierArr[0]);
            }
            httpGet.addHeader("Accept-Encoding", "gzip");
            httpResponse = HttpExecutor.execute(httpGet, httpclient);
            final int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                inputStream = HttpClientFactory.getContentStream(entity);
                success = FileUtils.writeStreamToFile(inputStream, file);
            } else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                // nothing new was downloaded, so no file is returned
                if (lastModifierArr != null) {
                    Log.v(TAG, "receive 304 code, remote file didn't update");
                }
                success = false;
            } else if (statusCode == HttpStatus.SC_FORBIDDEN) { // 403, token
                                                                    // expired
                SslToken.checkTokenExpired(httpResponse.getEntity());
                success = false;
            } else {
                httpResponse.getEntity().consumeContent();
                success = false;
            }

            // Any failure, including a 304, turns the returned file into null, so only a fresh
            // download returns the file.
            if (!success) {
                file = null;
            } else if (success && StringUtil.isArrayNotEmpty(lastModifierArr)) {
                // The new Last-Modified value is stored for the next call; when the header is
                // absent getHeaderValue gives "", and the next request then goes out without a
                // condition.
                lastModifierArr[0] = getHeaderValue(httpResponse.getHeaders("Last-Modified"));
            }
        } catch (Exception e) {
            file = null;
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        return file;
    }

    private final static String getHeaderValue(Header headers[]) {
        if (headers != null && headers.length > 0) {
            // Only the first header is used when several are present.
            return headers[0].getValue();
        }
        return "";
    }

    private static long parseMaxAge(Header header) {
        long expires = 0;
        if (header != null) {
            String value = header.getValue();
            try {
                // "max-age=60" gives 60000 milliseconds, while "max-age=60, public" fails to parse
                // and "public, max-age=60" does not match, so both give 0 and the response is not
                // cached.
                if (value.startsWith("max-age=")) {
                    expires = 1000 * Long.parseLong(value.substring("max-age=".length()));
                } else if (value.startsWith("no-cache")) {
                    // no-cache keeps 0, so nothing is cached
               }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return expires;
    }
}
