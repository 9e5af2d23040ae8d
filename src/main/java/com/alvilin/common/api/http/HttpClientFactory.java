/*
 * Builds Apache HttpClient instances and GET/POST requests for the app's API calls, and appends a
 * shared set of device and app query parameters to each URL. The client builders share
 * createHttpParams, whose connect and read timeouts come from getTimeout in seconds. Each request
 * builder first calls isIgnoredExtension. A URL ending in a suffix listed in
 * AppSettings.fileSuffixes is sent unchanged. Any other URL gets parameters from addBaseParams,
 * via buildCommonParams, buildDeviceParams or an inline copy in buildRemoteGet, encoded as UTF-8.
 * getContentStream unwraps gzip bodies, which pairs with the Accept-Encoding header that most GET
 * builders add.
 */
package com.alvilin.common.api.http;

import android.os.Build;

import com.google.gson.Gson;
import com.alvilin.common.Launcher;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.JsonUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.core.bean.DeviceInfo;
import com.alvilin.net.error.SslToken;
import com.alvilin.mediacenter.player.AbsMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public final class HttpClientFactory {

    /**
     * 生成具有压缩类型的InputStream的InputStream
     */
    public static InputStream getContentStream(HttpEntity httpEntity)
            throws IOException {
        // The entity stream is wrapped in a GZIPInputStream only when the Content-Encoding header
        // value contains "gzip". A missing or other encoding returns the raw stream, and null
        // content is returned as null.
        InputStream stream = httpEntity.getContent();
        if (null != stream) {
            Header header = httpEntity.getContentEncoding();
            if (null != header) {
                String contentEncoding = header.getValue();
                if (null != contentEncoding) {
                    if (contentEncoding.contains("gzip")) {
                        stream = new GZIPInputStream(stream);
                    }
                }
            }
        }
        return stream;
    }

    /**
     * 创建使用HTTP协议的ClientConnectionManager连接
     */
    public static final DefaultHttpClient createClient() {
        // Uses the configured timeout from getTimeout, in seconds, and turns on redirect
        // following.
        return createClient(getTimeout(), true);
    }

    /**
     * 创建DefaultHttpClient
     */
    public static final DefaultHttpClient createClient(int timeout,
            boolean handleRedirects) {
        // 默认将所有的connection管理起来
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // 创建支持http协议的connection
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));

        // One params object configures both the connection manager and the client, so the timeout
        // and redirect flag apply to every request made through this client.
        final HttpParams params = createHttpParams(timeout);
        HttpClientParams.setRedirecting(params, handleRedirects);

        // ThreadSafeClientConnManager lets one client serve concurrent requests. Only the plain
        // "http" scheme registered above is available to it.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params,
                schemeRegistry), params);
    }

    private static final HttpParams createHttpParams(int timeout) {
        final HttpParams httpParams = new BasicHttpParams();

        // Stale checking is off, so pooled connections are not probed before reuse.
        // HttpExecutor.execute instead closes expired connections before each attempt.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        // timeout is in seconds. For example, the default of 10 becomes 10000 ms for both the
        // connect timeout and the socket read timeout.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout * 1000);
        HttpConnectionParams.setSoTimeout(httpParams, timeout * 1000);
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        return httpParams;
    }

    /**
     * 创建默认的HttpClient和设置参数
     */
    public static final DefaultHttpClient createDefaultClient() {
        // Unlike createClient, this client keeps DefaultHttpClient's own connection manager and
        // default redirect handling. Only the timeouts, stale checking and buffer size are set
        // here.
        DefaultHttpClient client = new DefaultHttpClient(
                createHttpParams(getTimeout()));
        return client;
    }

    /**
     * Appends the parameters shared by every builder in a fixed order: package, versionCode,
     * access_token, versionName, model, distributor, os and mobile. deviceId, device_model and
     * resolution are left to the callers, because each caller decides differently whether to
     * include them.
     */
    private static void addBaseParams(List<NameValuePair> params) {
        /** 包名 ***/
        params.add(new BasicNameValuePair("package", Launcher.packageName));
        /** 版本号 ***/
        params.add(new BasicNameValuePair("versionCode", Launcher.versionCode));
        /** sso 登陆 令牌 **/
        params.add(new BasicNameValuePair("access_token",
                SslToken.getAccessToken()));
        /** 版本名字 ***/
        params.add(new BasicNameValuePair("versionName", Launcher.versionName));

        /** 机器型号 ***/
        params.add(new BasicNameValuePair("model", Build.MODEL));
        /** 渠道号 ***/
        params.add(new BasicNameValuePair("distributor", Launcher
                .getUmengChannel()));

        /** Android的版本号 ***/
        params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));

        /** 是否移动设备 ***/
        params.add(new BasicNameValuePair("mobile", String.valueOf(SystemUtil
                .isPhoneDevice(Launcher.appContext))));
    }

    /**
     * 拼出常用的参数
     */
    private static List<NameValuePair> buildDeviceParams(boolean isWebox,
            NameValuePair... extraParams) {
        // Unlike buildCommonParams, this always adds deviceId, and the flag only gates the "webox"
        // device_model marker. That marker also needs AbsMediaPlayer.isWeboxDevice and
        // Launcher.umengKeyValid, and resolution is always added.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        addBaseParams(params);

        /** 获得唯一标识，主要用于统计次数 ***/
        params.add(new BasicNameValuePair("deviceId", AccountApi
                .getUuid(Launcher.appContext)));

        // webox 标识
        if (AbsMediaPlayer.isWeboxDevice() && Launcher.umengKeyValid && isWebox) {
            params.add(new BasicNameValuePair("device_model", "webox"));
        }
        
        params.add(new BasicNameValuePair("resolution", Launcher.videoResolution));
        
        // Extra pairs whose value is null are skipped, so callers can pass optional parameters
        // without checking them first.
        if (null != extraParams) {
            for (int i = 0; i < extraParams.length; i++) {
                NameValuePair nameValuePair = extraParams[i];
                if (nameValuePair.getValue() != null) {
                    params.add(nameValuePair);
                }
            }
        }

        return params;
    }

    public final static HttpGet buildGet(String baseURL) {
        HttpGet request = null;
        try {
            if (null != baseURL) {
                if (!isIgnoredExtension(baseURL)) {
                    List<NameValuePair> params = buildCommonParams(
                            !baseURL.contains("deviceId="),
                            new NameValuePair[0]);
                    String queryString = URLEncodedUtils.format(params,
                            HTTP.UTF_8);
                    request = new HttpGet(baseURL
                            + (baseURL.contains("?") ? "&" : "?") + queryString);
                } else {
                    request = new HttpGet(baseURL);
                }
            }
        } catch (Exception e) {
            // A failure while building is only printed and null is returned, just as for a null
            // URL.
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Converts the map to pairs the same way as createHttpGet, but hands them to buildRemoteGet,
     * whose parameter list differs from buildDeviceParams.
     */
    public static HttpGet createAlternateHttpGet(String baseURL,
            Map<String, Object> parameters) {
        HttpGet request = null;
        NameValuePair[] params = null;
        try {
            if (parameters != null) {
                ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
                // A String value becomes one pair, and a String[] becomes one pair per element
                // under the same key. Values of any other type, and null values, are silently
                // dropped.
                for (String key : parameters.keySet()) {
                    Object o = parameters.get(key);
                    if (o instanceof String) {
                        ary.add(new BasicNameValuePair(key, (String) o));
                    } else if (o instanceof String[]) {
                        for (String s : (String[]) o) {
                            ary.add(new BasicNameValuePair(key, s));
                        }
                    }
                }
                params = ary.toArray(new NameValuePair[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Still runs when the conversion failed and params stayed null, so the request carries the
        // common parameters only.
        request = buildRemoteGet(baseURL, params);

        return request;
    }
    
    /**
     * 拼出带固定版本号参数的Get请求
     */
    private static HttpGet buildRemoteGet(String baseURL,
            NameValuePair... extraParams) {
        HttpGet request = null;
        try {
            if (null != baseURL) {
                if (!isIgnoredExtension(baseURL)) {
                    // This list repeats addBaseParams inline, except that versionCode is the
                    // literal "66" instead of Launcher.versionCode. deviceId is always added, and
                    // the "webox" marker does not depend on a caller flag.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    /** 包名 ***/
                    params.add(new BasicNameValuePair("package", Launcher.packageName));
                    /** 版本号 ***/
                    params.add(new BasicNameValuePair("versionCode", "66"));
                    /** sso 登陆 令牌 **/
                    params.add(new BasicNameValuePair("access_token",
                            SslToken.getAccessToken()));
                    /** 版本名字 ***/
                    params.add(new BasicNameValuePair("versionName", Launcher.versionName));

                    /** 机器型号 ***/
                    params.add(new BasicNameValuePair("model", Build.MODEL));
                    /** 渠道号 ***/
                    params.add(new BasicNameValuePair("distributor", Launcher
                            .getUmengChannel()));

                    /** Android的版本号 ***/
                    params.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));

                    /** 是否移动设备 ***/
                    params.add(new BasicNameValuePair("mobile", String
                            .valueOf(SystemUtil
                                    .isPhoneDevice(Launcher.appContext))));

                    /** 获得唯一标识，主要用于统计次数 ***/
                    params.add(new BasicNameValuePair("deviceId", AccountApi
                            .getUuid(Launcher.appContext)));

                    // webox 标识
                    if (AbsMediaPlayer.isWeboxDevice() && Launcher.umengKeyValid) {
                        params.add(new BasicNameValuePair("device_model",
                                "webox"));
                    }
                    
                    params.add(new BasicNameValuePair("resolution", Launcher.videoResolution));
                    
                    if (null != extraParams) {
                        for (int i = 0; i < extraParams.length; i++) {
                            NameValuePair nameValuePair = extraParams[i];
                            if (nameValuePair.getValue() != null) {
                                params.add(nameValuePair);
                            }
                        }
                    }

                    String queryString = URLEncodedUtils.format(params,
                            HTTP.UTF_8);
                    request = new HttpGet(baseURL
                            + (baseURL.contains("?") ? "&" : "?") + queryString);
                } else {
                    request = new HttpGet(baseURL);
                }

                // Both branches get these headers, including the ignored-extension one. The gzip
                // request pairs with getContentStream, which decompresses the reply.
                request.addHeader("User-Agent", "com.alvilin.remote");
                request.addHeader("Accept-Encoding", "gzip");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 遍历得到符合条件的get请求的Request
     */
    public static HttpGet createHttpGet(String baseURL,
            Map<String, Object> parameters) {
        HttpGet request = null;
        NameValuePair[] params = null;
        try {
            if (parameters != null) {
                ArrayList<NameValuePair> ary = new ArrayList<NameValuePair>();
                for (String key : parameters.keySet()) {
                    Object o = parameters.get(key);
                    if (o instanceof String) {
                        ary.add(new BasicNameValuePair(key, (String) o));
                    } else if (o instanceof String[]) {
                        for (String s : (String[]) o) {
                            ary.add(new BasicNameValuePair(key, s));
                        }
                    }
                }
                params = ary.toArray(new NameValuePair[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // params is null when the map was null or the conversion threw, and createHttpGetWithPairs
        // then adds only the common parameters.
        request = createHttpGetWithPairs(baseURL, params);
        
        return request;
    }
    
    /**
     * 拼出常用的参数
     * 
     * @param isWebox boolean 如果是传入boolean .就需要加入deviceId的参数，用于区分线上经销等
     * @param extraParams NameValuePair[]
     * @return List<NameValuePair>
     */
    public static List<NameValuePair> buildCommonParams(boolean isWebox,
            NameValuePair... extraParams) {
        // Here the isWebox flag decides only whether deviceId is added. The device_model marker
        // depends only on isWeboxDevice and Launcher.umengKeyValid, and no resolution parameter is
        // added, unlike buildDeviceParams.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        addBaseParams(params);

        // webox 标识
        if (AbsMediaPlayer.isWeboxDevice() && Launcher.umengKeyValid) {
            params.add(new BasicNameValuePair("device_model", "webox"));
        }
        
        // 如果是传入boolean .就需要加入deviceId的参数，用于区分线上经销等
        if (isWebox) {
            /** 获得唯一标识，主要用于统计次数 ***/
            params.add(new BasicNameValuePair("deviceId", AccountApi
                    .getUuid(Launcher.appContext)));
        }

        if (null != extraParams) {
            for (int i = 0; i < extraParams.length; i++) {
                NameValuePair nameValuePair = extraParams[i];
                if (nameValuePair.getValue() != null) {
                    params.add(nameValuePair);
                }
            }
        }

        return params;
    }
    
    /**
     * 得到Get请求
     * 
     * @param baseURL
     *            a URI or URL String
     * @return return a {@link HttpGet} request or null if baseURL is not valid
     */
    public static HttpGet createHttpGetWithPairs(String baseURL,
            NameValuePair... extraParams) {
        HttpGet request = null;
        try {
            if (null != baseURL) {
                if (!isIgnoredExtension(baseURL)) {
                    // Passing true allows the "webox" device_model marker. deviceId is always
                    // included, even when baseURL already contains one.
                    List<NameValuePair> params = buildDeviceParams(true, extraParams);

                    String queryString = URLEncodedUtils.format(params,
                            HTTP.UTF_8);
                    request = new HttpGet(baseURL
                            + (baseURL.contains("?") ? "&" : "?") + queryString);
                } else {
                    request = new HttpGet(baseURL);
                }

                request.addHeader("User-Agent", "com.alvilin.remote");
                request.addHeader("Accept-Encoding", "gzip");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 得到不带webox标识的Get请求
     */
    public static HttpGet buildGetWithoutWebox(String baseURL,
            NameValuePair... extraParams) {
        HttpGet request = null;
        try {
            if (null != baseURL) {
                if (!isIgnoredExtension(baseURL)) {
                    // Passing false leaves out the device_model marker. Every other parameter,
                    // including deviceId and resolution, matches createHttpGetWithPairs.
                    List<NameValuePair> params = buildDeviceParams(false, extraParams);

                    String queryString = URLEncodedUtils.format(params,
                            HTTP.UTF_8);
                    request = new HttpGet(baseURL
                            + (baseURL.contains("?") ? "&" : "?") + queryString);
                } else {
                    request = new HttpGet(baseURL);
                }

                request.addHeader("User-Agent", "com.alvilin.remote");
                request.addHeader("Accept-Encoding", "gzip");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * @param baseURL
     * @return return a {@link HttpPost} request or null if baseURL is not valid
     */
    public final static HttpPost buildPost(String baseURL) {
        HttpPost request = null;
        try {
            if (null != baseURL) {
                // The parameters go on the POST URL's query string, not in an entity body. As in
                // buildGet, deviceId is skipped when the URL already has "deviceId=". There is no
                // ignored-extension check here, and no headers are set.
                List<NameValuePair> params = buildCommonParams(!baseURL
                        .contains("deviceId="), new NameValuePair[0]);

                String queryString = URLEncodedUtils.format(params, HTTP.UTF_8);
                request = new HttpPost(baseURL + (baseURL.contains("?") ? "&"
                        : "?") + queryString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }
    
    /**
     * 得到超时时间
     * 
     * @return TIME_OUT获得的秒
     */
    public static int getTimeout() {
        // Returns seconds. The result is 10 unless the app context exists and the "time_out" value
        // in HttpSetting.httpConnectionConfig is at least 3. For example, a missing value or 2
        // gives 10, while 15 gives 15.
        int defaultTimeOut = 10;
        if (Launcher.appContext != null) {
            Integer timeOut = JsonUtils.getJsonInt(
                    HttpSetting.httpConnectionConfig, "time_out");
            if (timeOut != null && timeOut >= 3) {
                defaultTimeOut = timeOut;
            }
        }

        return defaultTimeOut;
    }

    private static boolean isIgnoredExtension(String url) {
        boolean isIgnored = false;
        if (!StringUtil.isEmpty(AppSettings.fileSuffixes)) {
            int index = -1;
            if (url.contains(".")
                    && (index = url.lastIndexOf(".")) >= 0) {
                String fileSuffix = url.substring(index + 1);
                if (!StringUtil.isEmpty(fileSuffix)) {
                    String[] fileSuffixArray = AppSettings.fileSuffixes
                            .split(",");
                    for (String tempFileSuffix : fileSuffixArray) {
                        if (fileSuffix.equalsIgnoreCase(tempFileSuffix)) {
                            isIgnored = true;
                            break;
                        }
                    }
                }
            }
        }
        return isIgnored;
    }
    
    public static String toJsonParams() {
        // Returns an empty string if building or serializing the DeviceInfo throws.
        String params = "";
        try {
            // Fills the same fields as the query-string builders, but without access_token and
            // versionName. deviceModel stays unset unless the device passes the same webox check.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.packageName = Launcher.packageName;
            deviceInfo.versionCode = Launcher.versionCode;
            deviceInfo.model = Build.MODEL;
            deviceInfo.distributor = Launcher.getUmengChannel();
            deviceInfo.os = Build.VERSION.RELEASE;
            deviceInfo.mobile = String.valueOf(SystemUtil
                    .isPhoneDevice(Launcher.appContext));
            deviceInfo.deviceId = AccountApi.getUuid(Launcher.appContext);
            // 分辨率
            deviceInfo.resolution = Launcher.videoResolution;
            // webox 标识
            if (AbsMediaPlayer.isWeboxDevice() && Launcher.umengKeyValid) {
                deviceInfo.deviceModel = "webox";
            }
            params = new Gson().toJson(deviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}
