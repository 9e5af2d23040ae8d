/*
 * Builds HTTP requests for category, program, paged-list, count, label and top-recommend data and
 * hands them to the HttpConnectManager singleton. Every method follows the same path: reuse the
 * caller's HttpRequest2 or create one when null, set URL, request id, callback, default headers
 * and query parameters, then submit. The boolean result reports what submitRequest returned. Setup
 * exceptions are printed and turn into false, except in loadTopRecommend, where submission sits
 * outside the try.
 */
package com.alvilin.update;

import static com.alvilin.http.HttpUtil.getApiBaseUrl;
import static com.alvilin.http.HttpUtil.getDefaultHeaders;
import static com.alvilin.http.HttpUtil.toNameValuePairs;

import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.util.StringUtil;
import com.alvilin.httpconnect.HttpConnectManager;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.json.GsonObjectParser;
import com.alvilin.http.HttpUtil;
import com.alvilin.livevideo.program.model.ProgramInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class MediaRequests {

	/**
	 * 请求类别信息
	 * 
	 * @param request
	 * @param callback
	 * @param cateId
	 */
	public static boolean loadCategory(final HttpRequest2 request,
			final ResultCallback callback, final int cateId) {
		boolean requested = false;
		HttpRequest2 req;
		// A caller-supplied request is reconfigured in place, so its URL, id, callback and params
		// are overwritten by this call.
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		try {
			req.setUrl(getApiBaseUrl() + "/category/" + cateId);
			// Request ids in this class differ per kind: programs 1, top recommend 2, label 3,
			// count 4, category 5, paged list 6.
			req.setRequestId(5);
			req.setCallback(callback);
			req.enableUrlEncode();
			req.enableCache();
			req.setExtraParams(getDefaultHeaders());
			// Only the common parameters are sent; the category id travels in the path, e.g.
			// cateId 7 gives <api base>/category/7.
			req.setParams(HttpClientFactory.buildCommonParams(true));
			requested = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requested;
	}

	/**
	 * 请求节目列表
	 * 
	 * @param request
	 * @param callback
	 * @param cateId
	 * @param pageSize
	 * @param pageNo
	 * @param orderBy
	 * @param paramsMap
	 * @param commonParamsFlag
	 */
	public static boolean loadPrograms(final HttpRequest2 request,
			final ResultCallback callback, final int cateId, final int pageSize,
			final int pageNo, final int orderBy, final Map<String, Object> paramsMap, final boolean commonParamsFlag) {
		boolean requested = false;
		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		try {
			req.setUrl(getApiBaseUrl() + "/programs/" + cateId);
			req.setRequestId(1);
			req.setCallback(callback);
			req.enableCache();
			req.enableUrlEncode();
			req.setExtraParams(HttpUtil.getDefaultHeaders());
						List<NameValuePair> params = new ArrayList<NameValuePair>();
			Map<String, Object> paramsMapTem;
			// A non-null paramsMap is the caller's own map: pageSize, pageNo and orderBy are
			// written into it and replace any entries with those keys.
			if (paramsMap == null) {
				paramsMapTem = new HashMap<String, Object>();
			} else {
				paramsMapTem = paramsMap;
			}
			// Paging values go out as strings, e.g. pageSize 20, pageNo 2, orderBy 1 become
			// pageSize=20, pageNo=2, orderBy=1 alongside any caller entries.
			paramsMapTem.put("pageSize",String.valueOf(pageSize));
			paramsMapTem.put("pageNo",String.valueOf(pageNo));
			paramsMapTem.put("orderBy",String.valueOf(orderBy));
			params = toNameValuePairs(paramsMapTem);

			//加上公共参数
			params.addAll(HttpUtil.buildCommonParams(commonParamsFlag));
			// The list holds the map's pairs followed by common parameters from HttpUtil, chosen
			// by commonParamsFlag instead of the fixed true the other methods pass to
			// HttpClientFactory.
			req.setParams(params);
			requested = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requested;
	}

	//分页加载的独立处理请求
	public static boolean loadPagedList(final HttpRequest2 request,
			final ResultCallback callback, final String url,int pageNo) {
		boolean requested = false;
		HttpRequest2 req;
		try {
			Map<String, Object> paramsMapTem;
			paramsMapTem = new HashMap<String, Object>();
			paramsMapTem.put("pageNo",String.valueOf(pageNo));
			// Paged lists use getBaseUrl rather than getApiBaseUrl and append url as given with no
			// slash added, e.g. "/list" gives <base>/list.
			String baseUrl = HttpUtil.getBaseUrl();
			baseUrl = baseUrl + url;
			List<NameValuePair> nameValuePairs = HttpUtil.toNameValuePairs(paramsMapTem);
			// A null conversion result falls back to an empty list so the common parameters can
			// still be added.
			if (nameValuePairs == null) {
				nameValuePairs = new ArrayList<NameValuePair>();
			}
			nameValuePairs.addAll(HttpClientFactory.buildCommonParams(true));


			if (request == null) {
				req = new HttpRequest2();
			} else {
				req = request;
			}
			req.setUrl(baseUrl);
			req.setRequestId(6);
			req.setCallback(callback);
			req.setParams(nameValuePairs);
			// The relative url is kept as payload; this request does not enable caching.
			req.setPayload(url);
			req.enableUrlEncode();

			req.setExtraParams(HttpUtil.getDefaultHeaders());
			requested = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requested;
	}

	/*
	 * 请求数量
	 */
	public static boolean loadCount(final HttpRequest2 request,
			final ResultCallback callback, final String url,final int channelType, final Map<String, Object> paramsMap){
		boolean requested = false;
		List<NameValuePair> nameValuePairs;
		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		String requestUrl;

		try {
			// A non-empty url targets the base URL plus url, adding a leading "/" when missing
			// ("count" and "/count" both give <base>/count), and sends only common parameters,
			// ignoring channelType and paramsMap; otherwise the URL is <api
			// base>/count/{channelType} and paramsMap's pairs precede the common ones.
			if (!StringUtil.isEmpty(url)) {
				String baseUrl = HttpUtil.getBaseUrl();
				requestUrl = !url.startsWith("/") ? ("/" + url) : url;
				requestUrl = baseUrl.concat(requestUrl);
				nameValuePairs = HttpClientFactory.buildCommonParams(true);
			}else {

				requestUrl = getApiBaseUrl() + "/count/" + channelType;
				nameValuePairs = HttpUtil.toNameValuePairs(paramsMap);
				//参数为空，则创建一个参数列表
				if (nameValuePairs == null) {
					nameValuePairs = new ArrayList<NameValuePair>();
				}
				nameValuePairs.addAll(HttpClientFactory.buildCommonParams(true));
			}

			req.setUrl(requestUrl);
			// Count requests enable neither caching nor URL encoding.
			req.setRequestId(4);
			req.setCallback(callback);
			req.setParams(nameValuePairs);
			req.setExtraParams(getDefaultHeaders());
			requested = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requested;
	}

	public static boolean loadLabel(final HttpRequest2 request,
			final ResultCallback callback, final int cateId){
		boolean submited = false;
		int requestType = 3;
		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		try {
			StringBuilder urlBuilder = new StringBuilder(getApiBaseUrl());
			// The URL already carries api=2 in its query, e.g. cateId 3 gives <api
			// base>/label/3?api=2, while the common parameters are set separately.
			urlBuilder.append("/label/").append(String.valueOf(cateId)).append("?api=2");
			req.setUrl(urlBuilder.toString());
			req.setRequestId(requestType);
			req.setCallback(callback);
			req.enableUrlEncode();
			req.enableCache();
			req.setExtraParams(getDefaultHeaders());
			req.setParams(HttpClientFactory.buildCommonParams(true));
			submited = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return submited;
	}

	/**
	 * call to load the top recommend program
	 * @param request - request
	 * @param callback - callback
	 * @param id - top recommend id
	 * @return is successfully submitted
	 */
	public static boolean loadTopRecommend(final HttpRequest2 request,
			final ResultCallback callback, final int id) {

		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		try {

			req.setUrl(getApiBaseUrl() + "/top_recommend/" + id);
			req.setRequestId(2);
			req.setCallback(callback);
			req.enableUrlEncode();
			// The response is parsed into a ProgramInfo through Gson, and the id is stored as
			// payload.
			req.setParser(new GsonObjectParser<ProgramInfo>(ProgramInfo.class));
			req.setPayload(id);
			req.setExtraParams(getDefaultHeaders());
			req.setParams(HttpClientFactory.buildCommonParams(true));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Because this call sits outside the try, an exception from submitRequest reaches the
		// caller instead of becoming false.
		return HttpConnectManager.getInstance().submitRequest(req);
	}
}
