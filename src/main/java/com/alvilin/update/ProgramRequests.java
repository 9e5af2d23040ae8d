/*
 * Builds and submits program-listing, filtering and suggestion requests through the
 * HttpConnectManager singleton, each reusing a caller's HttpRequest2 or creating one when null.
 * Each method sets a URL under the API base, caching and URL encoding, default headers and a
 * parameter list ending with the common parameters. It returns what submitRequest returned, or
 * false after a printed exception.
 */
package com.alvilin.update;

import static com.alvilin.http.HttpUtil.getApiBaseUrl;
import static com.alvilin.http.HttpUtil.getDefaultHeaders;
import static com.alvilin.http.HttpUtil.toNameValuePairs;

import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.httpconnect.HttpConnectManager;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public final class ProgramRequests {

	/**
	 * Query keys for the builders below; orderBy is sent only by loadFilteredPrograms, while
	 * loadProgramPage and loadProgramList put the order in the path.
	 */
	public static final String PARAM_KEY_ORDERBY = "orderBy";
	public static final String PARAM_KEY_NUM_PER_PAGE = "num_per_page";
	public static final String PARAM_KEY_PAGE_NUM = "page_num";

	public static boolean loadProgramPage(final HttpRequest2 request, final int requestId, final ResultCallback callback,
			final int cateId, final String orderBy, final int numPerPage, final int pageNum, final Map<String, Object> paramsMap){
		boolean submited = false;
		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		try {
			// The order goes in the path, e.g. cateId 12, orderBy "hot", numPerPage 20, pageNum 2
			// gives <api base>/v2/program/12/hot with num_per_page=20 and page_num=2.
			req.setUrl(getApiBaseUrl() + "/v2/program/"+ cateId + "/"+ orderBy);
			// The caller picks the request id, and pageNum is stored as payload on the request.
			req.setRequestId(requestId);
			req.setCallback(callback);
			req.setPayload(pageNum);
			req.enableCache();
			req.enableUrlEncode();
			req.setExtraParams(getDefaultHeaders());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Map<String, Object> paramsMapTem;
			// A non-null paramsMap is modified: the two paging entries are written into the
			// caller's map.
			if (paramsMap == null) {
				paramsMapTem = new HashMap<String, Object>();
			} else {
				paramsMapTem = paramsMap;
			}
			paramsMapTem.put(PARAM_KEY_NUM_PER_PAGE,String.valueOf(numPerPage));
			paramsMapTem.put(PARAM_KEY_PAGE_NUM,String.valueOf(pageNum));
			params = toNameValuePairs(paramsMapTem);
			//加上公共参数
			params.addAll(HttpClientFactory.buildCommonParams(true));

			req.setParams(params);
			submited = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return submited;
	}



	public static boolean loadProgramList(final HttpRequest2 request,
			final ResultCallback callback, final int cateId, final String orderBy) {
		boolean submited = false;
		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}

		try {
			// Same endpoint as loadProgramPage, but with a fixed request id of 2 and no paging
			// keys, only the common parameters.
			req.setUrl(getApiBaseUrl() + "/v2/program/" + cateId + "/" + orderBy);
			req.setRequestId(2);
			req.setCallback(callback);
			req.enableCache();
			req.enableUrlEncode();
			req.setExtraParams(getDefaultHeaders());
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			//加上公共参数
			params.addAll(HttpClientFactory.buildCommonParams(true));
			req.setParams(params);
			submited = HttpConnectManager.getInstance().submitRequest(req);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return submited;
	}

	public static boolean loadFilteredPrograms(final HttpRequest2 request,
			final ResultCallback callback, final int channelId, final String key, final String value) {
		boolean submited = false;
		int requestType = 6;
		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		try {
			req.setUrl(getApiBaseUrl() + "/programs/" + channelId);
			req.setRequestId(requestType);
			req.setCallback(callback);
			req.enableCache();
			req.enableUrlEncode();
			req.setExtraParams(getDefaultHeaders());
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			Map<String, Object> map = new HashMap<String, Object>();
			// The filter pair is put before orderBy, so a key equal to "orderBy" ends up holding
			// "7" rather than value.
			map.put(key, value);
			map.put(PARAM_KEY_ORDERBY, String.valueOf(7));
			params = toNameValuePairs(map);
			//加上公共参数
			params.addAll(HttpClientFactory.buildCommonParams(true));
			req.setParams(params);
			submited = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return submited;
	}

	public static boolean loadSuggestions(final HttpRequest2 request,
			final ResultCallback callback, final int cateId, final String str){
		boolean submited = false;
		HttpRequest2 req;
		if (request == null) {
			req = new HttpRequest2();
		} else {
			req = request;
		}
		try {
			// str is joined into the path as is, e.g. cateId 4 and "ab" give <api
			// base>/suggestions/4/ab; the page size is fixed at 8.
			req.setUrl(getApiBaseUrl() + "/suggestions/" + cateId + "/" + str);
			req.setRequestId(5);
			req.setCallback(callback);
			req.enableCache();
			req.enableUrlEncode();
			req.setExtraParams(getDefaultHeaders());
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			Map<String, Object> map = new HashMap<String, Object>();
			map.put(PARAM_KEY_NUM_PER_PAGE,String.valueOf(8));
			params = toNameValuePairs(map);
			//加上公共参数
			params.addAll(HttpClientFactory.buildCommonParams(true));
			req.setParams(params);
			submited = HttpConnectManager.getInstance().submitRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return submited;
	}
}
