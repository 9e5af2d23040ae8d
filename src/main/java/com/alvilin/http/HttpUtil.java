/*
 * Builds request URLs from the configured HttpSetting.domain, assembles the common query
 * parameters and default headers, and performs GET requests that return the response body as text.
 * request takes an HttpRequest2 and appends its params as a query string. It returns a disk-cached
 * body when one exists; otherwise it sends the GET with extraParams as headers. Non-200 codes and
 * an unchanged numeric ETag become HttpStatusException, and ETag, Last-Modified and max-age are
 * recorded back onto the HttpRequest2. Server health is reported to AlvilinApplication under
 * "list_server" only when isUrlEncode is set.
 */
package com.alvilin.http;

import android.os.Build;
import android.util.Log;

import com.alvilin.common.Launcher;
import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.api.http.HttpExecutor;
import com.alvilin.common.cache.DiskCache;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.HttpStatusException;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.net.error.SslToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

final public class HttpUtil {

    public static String resolveUrl(String url) {
        if (!StringUtil.isEmpty(url)) {
            try {
                String[] splits = url.split("/", 4);
                if (null != splits && splits.length == 4) {
                    String path = splits[3];

                    final String domain = HttpSetting.domain;
                    StringBuilder sb = new StringBuilder(domain);
                    if (!domain.startsWith("http://")) {
                        sb.insert(0, "http://");
                    }
                    if (!domain.endsWith("/")) {
                        sb.append("/");
                    }

                    if (!StringUtil.isEmpty(path)) {
                        sb.append(splits[3]);
                        url = sb.toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

	/**
	 * Uses the same domain prefixing as resolveUrl but adds no trailing slash, so callers must
	 * supply their own separator.
	 */
	public final static String getBaseUrl() {
		final String domain = HttpSetting.domain;
		StringBuilder sb = new StringBuilder(domain);
		if (!domain.startsWith("http://")) {
			sb.insert(0, "http://");
		}

		return sb.toString();
	}

	public final static String getApiBaseUrl() {
		final String domain = HttpSetting.domain;
		StringBuilder sb = new StringBuilder(domain);
		if (!domain.startsWith("http://")) {
			sb.insert(0, "http://");
		}
		if (!domain.endsWith("/")) {
			sb.append("/");
		}
		sb.append("api");

		return sb.toString();
	}

	/** 通用参数转List数据 */
    public static List<NameValuePair> buildCommonParams(boolean ignoreVersionCode,
            NameValuePair... extraParams) {
		// The fixed parameters come first in a set order, followed by extraParams in their given
		// order. Duplicate names are not merged, so an extra named "package" would be sent twice.
		// Extras whose value is null are dropped.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("package", Launcher.packageName));
        if (ignoreVersionCode) {
            // When ignoreVersionCode is true, a fixed versionCode is sent instead of
            // Launcher.versionCode.
            nvps.add(new BasicNameValuePair("versionCode", "69"));
		} else {
			nvps.add(new BasicNameValuePair("versionCode",
					Launcher.versionCode));
		}
		// SslToken.getAccessToken returns an empty string and asks the backend for a new token
		// when no valid one is stored, so building params can trigger a token request.
		nvps.add(new BasicNameValuePair("access_token",
		        com.alvilin.net.error.SslToken.getAccessToken()));
		nvps.add(new BasicNameValuePair("versionName",
                Launcher.versionName));
		nvps.add(new BasicNameValuePair("model", Build.MODEL));
		nvps.add(new BasicNameValuePair("distributor", Launcher.getUmengChannel()));
		nvps.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
		nvps.add(new BasicNameValuePair("mobile", String
				.valueOf(SystemUtil.isPhoneDevice(Launcher.appContext))));
		if (AbsMediaPlayer.isWeboxDevice() && Launcher.umengKeyValid) {
			nvps.add(new BasicNameValuePair("device_model", "webox"));
		}
		nvps.add(new BasicNameValuePair("deviceId", AccountApi.getUuid(Launcher.appContext)));
		if (null != extraParams) {
			for (int i = 0; i < extraParams.length; i++) {
				if(extraParams[i].getValue() != null) {
					nvps.add(extraParams[i]);
				}
			}
		}
		return nvps;
	}

	/** add default headers. */
	public final static List<NameValuePair> getDefaultHeaders() {
		// A new list is built on every call, so a caller can add to it without affecting other
		// callers.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("User-Agent",
				"com.alvilin.remote"));
		nvps.add(new BasicNameValuePair("Accept-Encoding", "gzip"));
		return nvps;
	}

	/** toNameValuePairs. */
	public final static List<NameValuePair> toNameValuePairs(
			Map<String, Object> params) {
		// A String value gives one pair, and a String[] gives one pair per element under the same
		// key. Any other value type, including null, is skipped. For example,
		// {"id":"7","tag":["a","b"],"n":3} becomes id=7, tag=a, tag=b. A null map returns null
		// rather than an empty list.
		if (null != params) {
			try {
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				for (String key : params.keySet()) {
					Object obj = params.get(key);
					if (obj instanceof String) {
						nvps.add(new BasicNameValuePair(key, (String) obj));
					} else if (obj instanceof String[]) {
						String[] v = (String[]) obj;
						for (String val : v) {
							nvps.add(new BasicNameValuePair(key, val));
						}
					}
				}
				return nvps;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 根据URL和参数 发http请求 可自动从cache取数据
	 *
	 * @param httpnew
	 *            HttpRequest2类
	 * @return 内容字符串
	 *
	 * @throws HttpStatusException
	 */
	public static String request(HttpRequest2 httpnew)
			throws HttpStatusException, IOException, Exception {

		if (null == httpnew) {
			throw new Exception();
		}
		final String totalUrl = httpnew.getUrl();
		final List<NameValuePair> params = httpnew.getParams();
		final List<NameValuePair> extraParams = httpnew.getExtraParams();
		// This value is used below as the connection timeout in seconds and is multiplied by 1000
		// for the client.
		final int timeout = httpnew.getDefaultCacheMode();
		final boolean needCache = httpnew.isCacheEnabled();
		final boolean shouldHashKey = httpnew.isUrlEncode();

		HttpResponse httpResponse;
		String requestUrl;

		// 合并参数到URL
		if (null != params) {
            try {
                final String baseUrl = totalUrl;
                final String content = URLEncodedUtils.format(params,
                        "UTF-8");
				StringBuilder urlWithParam = new StringBuilder(baseUrl);
				urlWithParam.append(baseUrl.contains("?") ? "&" : "?");
				urlWithParam.append(content);
				requestUrl = urlWithParam.toString();
			} catch (Exception e) {
				e.printStackTrace();
				requestUrl = totalUrl;
			}
		} else {
			requestUrl = totalUrl;
		}
		// A null or empty URL ends the call with a plain Exception before any cache lookup or
		// network access.
		if (StringUtil.isEmpty(requestUrl)) {
			Log.v("HttpUtil",
			        "requestConnection  requestUrl isEmptyString~~~~~~~~ ");
			throw new Exception();
		}
		Log.v("HttpUtil",
		        "requestConnection  requestUrl =  " + requestUrl);
		InputStream is = null;
		// 从cache中获得数据
		if (httpnew.isCacheEnabled()) {
			// The cache is keyed by the full URL including the query, so the same endpoint with
			// different params is cached separately. A non-empty cached body is returned with no
			// request, and the ETag and cache fields on httpnew are left untouched.
			String body = StringUtil.isEmpty(requestUrl) ? null
					: DiskCache.getString(requestUrl);
			if (!StringUtil.isEmpty(body)) {
				return body;
			}
		}
		String result;
		HttpClient client = HttpClientFactory.createClient();
		client.getParams().setParameter("http.connection.timeout",
				timeout * 1000);

		HttpGet get = new HttpGet(requestUrl);
		try {
			// Despite the name, extraParams are sent as request headers, not query parameters. If
			// adding them fails, the error is logged and the request goes out with the headers
			// added so far.
			if (null != extraParams && extraParams.size() > 0) {
				for (int i = 0; i < extraParams.size(); i++) {
					get.addHeader(extraParams.get(i).getName(), extraParams
							.get(i).getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 发送请求
		try {
			// Any execution failure, including a timeout, is reported as a list_server failure
			// when isUrlEncode is set. It is then rethrown as a plain Exception, so callers can't
			// tell it apart from other errors by type.
			httpResponse = HttpExecutor.execute(get, client);
		} catch (Exception e) {
			e.printStackTrace();
			if (shouldHashKey) {
                AlvilinApplication.reportServerStatus("list_server", false,
						httpnew.getUrl());
			}
			throw new Exception();
		}
		try {
			int code = httpResponse.getStatusLine().getStatusCode();

			Log.d("HttpUtil", "responseCode   = " + code);

			if (code != HttpStatus.SC_OK) {
				// A 304 is thrown at once, without reporting a server failure or consuming the
				// entity.
				if (code == HttpStatus.SC_NOT_MODIFIED) {
					throw new HttpStatusException(code);
				}
				if (code == HttpStatus.SC_FORBIDDEN) {
					// On 403, SslToken reads the body and may replace the cached token or ask the
					// backend for a new one. The caller still receives the HttpStatusException and
					// must retry itself.
					SslToken.checkTokenExpired(httpResponse.getEntity());

					if (shouldHashKey) {
                        AlvilinApplication.reportServerStatus("list_server", false,
								httpnew.getUrl());
					}

					httpResponse.getEntity().consumeContent();
					Logger.verboseIfLauncherDebug("HttpUtil", "HTTP Code: " + code);
					throw new HttpStatusException(code);
				}

				if (shouldHashKey) {
                    AlvilinApplication.reportServerStatus("list_server", false,
							httpnew.getUrl());
				}
				// All other non-200 codes are reported as failures, and the entity is consumed
				// before the throw.
				httpResponse.getEntity().consumeContent();
				Logger.verboseIfLauncherDebug("HttpUtil", "HTTP Code: " + code);
				throw new HttpStatusException(code);
			}

			// 请求成功  
			// 缓存中的ETag
			final String etagBackup = httpnew.getFallbackUrl();
			// 线上数据的ETag
			final String etagNew = firstHeaderValue(httpResponse
					.getHeaders("ETag"));
			httpnew.setBackupUrl(etagNew);
			// 对比缓存中的ETag和线上的ETag  
			if (!StringUtil.isEmpty(etagBackup)
					&& !isEtagNewer(etagBackup, etagNew)) {
				httpResponse.getEntity().consumeContent();
				throw new HttpStatusException(304);
			}
			// 读取内容时的任何错误都转为普通异常
			try {
				// 从Http连接中获得一个InputStream
				is = HttpClientFactory.getContentStream(httpResponse.getEntity());
				// 记录tag和缓存时间
				httpnew.setTag(firstHeaderValue(httpResponse
						.getHeaders("Last-Modified")));
				// This method only records the max-age and the cache key on httpnew; it does not
				// write the body to DiskCache itself.
				if (needCache) {
					Header header = httpResponse.getFirstHeader("Cache-Control");
					long maxage = parseMaxAge(header);
					Log.d("HttpUtil", " Cache-Control = " + maxage);

					// 记录缓存时间
					httpnew.setCacheTime(maxage);
					httpnew.setCacheKey(requestUrl);
				}
				// 将InputStream转换为String
				result = StringUtil.readStream(is);
				// Success is reported only after the whole body has been read.
				if (shouldHashKey) {
                    AlvilinApplication.reportServerStatus("list_server", true,
							httpnew.getUrl());
				}
			} catch (Throwable e) {
				// Any failure while reading becomes a plain Exception, so an IOException from the
				// stream does not reach the outer catch as an IOException.
				throw new Exception();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Runs on every exit path, including the early HttpStatusException throws, where is is
			// still null.
			FileUtils.closeQuietly(is);
		}
		return result;
	}

	/**
	 * Returns milliseconds, and only a value beginning with "max-age=" counts. "max-age=600" gives
	 * 600000, while "public, max-age=600", "no-cache", a missing header or a non-numeric value all
	 * give 0.
	 */
	private final static long parseMaxAge(Header cacheControl) {
		long maxage = 0;
		if (cacheControl != null) {
			String header = cacheControl.getValue();
			try {
				if (header.startsWith("max-age=")) {
					maxage = 1000 * Long.parseLong(header.substring(8));
				} else if (header.startsWith("no-cache")) {
					maxage = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return maxage;
	}

	/**
	 * Returns an empty string when there are no headers, so callers test the result with
	 * StringUtil.isEmpty rather than against null.
	 */
	private final static String firstHeaderValue(Header[] headers) {
		String value = "";
		if (headers != null && headers.length > 0) {
			value = headers[0].getValue();
		}
		return value;
	}

	/**
	 * 对比etag
	 *
	 * @param etagBackup
	 *            本地的etag
	 * @param etagNew
	 *            远端的etag
	 * @return 远端etag是否更新
	 */
	private final static boolean isEtagNewer(String etagBackup, String etagNew) {
		// A missing ETag on either side counts as newer, so the body is read.
		if (StringUtil.isEmpty(etagBackup) || StringUtil.isEmpty(etagNew)) {
			return true;
		}
		Log.i("HttpUtil",
		        "local etag >>> " + etagBackup + "  remote etag : "
						+ etagNew);
		boolean newer = true;
		try {
			// ETags are compared as numbers after stripping quotes. Local "\"120\"" and remote
			// "\"118\"" give 118 <= 120, so the result is false and the caller throws 304; equal
			// values also give false. A non-numeric ETag on either side fails to parse and counts
			// as newer.
			String bak = etagBackup.replaceAll("\"", "").trim();
			String now = etagNew.replaceAll("\"", "").trim();
			long localEtag = Long.valueOf(bak);
			long remoteEtag = Long.valueOf(now);
			if (remoteEtag <= localEtag) {
				newer = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			newer = true;
		}
		return newer;
	}


}
