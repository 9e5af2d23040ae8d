/*
 * Client for a video content HTTP API. Each public method builds a GET request, runs it through
 * the shared HttpExecutor with a parser chosen for that endpoint, and returns the parsed object.
 * Most requests go to a base URL derived from a configured domain; searches and server time use
 * their own configured URLs. Most methods make up to four attempts, counting a thrown exception, a
 * null result or an empty result as a failure. Several of them also remove the DiskCache entry
 * keyed by the request URL before trying again. The URL state lives in apiBaseUrl and rootUrl,
 * which formatBaseUrl sets together from the constructor or setBaseUrl.
 */
package com.alvilin.common.api;

import android.util.Log;

import com.alvilin.common.api.http.HttpExecutor;
import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.api.impl.exception.ApiDataException;
import com.alvilin.common.api.impl.exception.ApiException;
import com.alvilin.common.api.impl.exception.ApiNetworkException;
import com.alvilin.common.api.impl.parser.ActionListParser;
import com.alvilin.common.api.impl.parser.CategoryListParser;
import com.alvilin.common.api.impl.parser.ConfigurationParser;
import com.alvilin.common.api.impl.parser.ConstantsParser;
import com.alvilin.common.api.impl.parser.HotProgramListParser;
import com.alvilin.common.api.impl.parser.ListParser;
import com.alvilin.common.api.impl.parser.LiveRecommendParser;
import com.alvilin.common.api.impl.parser.PreCacheListParser;
import com.alvilin.common.api.impl.parser.ProgramListParser;
import com.alvilin.common.api.impl.parser.ResponseParser;
import com.alvilin.common.api.impl.parser.ServerTimeParser;
import com.alvilin.common.api.impl.parser.SmallSubjectListParser;
import com.alvilin.common.api.impl.parser.LabelParser;
import com.alvilin.common.api.impl.parser.SmallProgramListParser;
import com.alvilin.common.api.impl.parser.SubjectDetailParser;
import com.alvilin.common.api.impl.parser.SubjectListParser;
import com.alvilin.common.api.impl.parser.SubjectSortParser;
import com.alvilin.common.api.impl.parser.SearchCountParser;
import com.alvilin.common.api.impl.types.Category;
import com.alvilin.common.api.impl.types.Configuration2;
import com.alvilin.common.api.impl.types.ConstantList;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.HotProgram;
import com.alvilin.common.api.impl.types.Action;
import com.alvilin.common.api.impl.types.Program;
import com.alvilin.common.api.impl.types.ProgramDetail;
import com.alvilin.common.api.impl.types.ProgramSummary;
import com.alvilin.common.api.impl.types.RecommendGroup;
import com.alvilin.common.api.impl.types.StatusInfo;
import com.alvilin.common.api.impl.types.TimestampInfo;
import com.alvilin.common.api.impl.types.SubjectList;
import com.alvilin.common.api.impl.types.LinkInfo;
import com.alvilin.common.api.impl.types.CountInfo;
import com.alvilin.common.cache.DiskCache;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Holds the two derived URLs and one executor, so every request from an instance shares the same
 * base address and executor.
 */
public class VideoHttpApi {
    /**
     * Lazily created shared instance; only getInstance assigns it.
     */
    private static VideoHttpApi instance;
    
    private String apiBaseUrl;
    private String rootUrl;
    /**
     * Protected, so subclasses can reuse or replace the executor that every request method goes
     * through.
     */
    protected HttpExecutor httpExecutor;
    
    /**
     * Reads HttpSetting.domain once, so later changes to that setting do not affect an existing
     * instance unless setBaseUrl is called.
     */
    public VideoHttpApi() {
    	this.apiBaseUrl = formatBaseUrl(HttpSetting.domain);
        this.httpExecutor = new HttpExecutor();
    }

    /**
     * Creation and return both happen while holding the class lock, so concurrent first calls get
     * one shared object. The public constructor still allows separate instances.
     */
    public final static VideoHttpApi getInstance() {
        synchronized (VideoHttpApi.class) {
            if (instance == null) {
                instance = new VideoHttpApi();
            }
            return instance;
        }
    }
    
    private String buildApiUrl(String path) {
    	return apiBaseUrl + path;
    }

    /**
     * Has a side effect: rootUrl is assigned partway through, after the scheme is added but before
     * the "/api" suffix. Both fields therefore always come from the same input. A null baseUrl
     * fails in the StringBuilder constructor.
     */
    private String formatBaseUrl(String baseUrl) {
        //对输入的域名做简单的规范处理
        StringBuilder urlBuffer = new StringBuilder(baseUrl);
        if (!baseUrl.startsWith("http://")) {
            urlBuffer.insert(0, "http://");
        }
        // Captured here so rootUrl never carries the "api" segment.
        rootUrl = urlBuffer.toString();
        // Prevents a double slash: "example.com/" and "example.com" both end up as ".../api".
        if (!baseUrl.endsWith("/")) {
            urlBuffer.append("/");
        }
        urlBuffer.append("api");
        return urlBuffer.toString();
    }

    /**
     * 根据搜索关键词，返回与关键词有关的视频列表
     * 
     * @param category
     * @param pageSize
     * @param pageNo
     * @param orderBy
     * @param params
     *            搜索请求参数，如以下示例
     * 
     * <pre>
     * Map params = new HashMap();
     * params.put(&quot;location&quot;, &quot;anhui&quot;);
     * params.put(&quot;year&quot;, &quot;2010&quot;);
     * ...
     * </pre>
     * 
     * @return
     * @throws ApiException
     * @throws IOException
     */
    public final EpisodeList<Program> searchPrograms(Integer category, int pageSize,
    		int pageNo, int orderBy, Map<String, Object> params) throws ApiException,
    		ApiDataException, ApiNetworkException, IOException {
        // When the caller passes a map, that same map is filled with the paging keys below, so the
        // caller sees these entries after the call.
        if (params == null) {
			params = new HashMap<String, Object>();
		}
        // The Integer is unboxed for this comparison, so a null category throws a
        // NullPointerException. Zero means no category filter is sent.
        if (category != 0) {
			params.put("category", String.valueOf(category));
		}
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("orderBy", String.valueOf(orderBy));
		// Stays null if every attempt throws. After an attempt that throws, it keeps whatever the
		// previous attempt returned.
		EpisodeList<Program> programList = null;
		// Up to four attempts. A non-empty list ends the loop early; otherwise the URL's cache
		// entry is dropped before the next try.
		for(int i = 0; i < 4; i++){
			// Sent to the separate search host as searchUrl plus "/search", not to apiBaseUrl.
			HttpGet httpGet = HttpClientFactory.createHttpGet(HttpSetting.searchUrl + "/" + "search", params);
			try {
				programList = (EpisodeList<Program>) httpExecutor.executeHttpRequest(httpGet,
				        new ListParser(new ProgramListParser()));
			} catch (Exception e) {
			}
			// The full URL, including the query built from params, is the key passed to
			// DiskCache.remove.
			String url = httpGet.getURI().toString();
			if(programList != null && programList.size() > 0){
				break;
			}else{
				// The logged count is zero-based, so the fourth failure logs 3.
				Log.v("VideoHttpApi", "search programs failed " + i + " times");
				DiskCache.remove(url);
			}
		}
        // May be null, or an empty list if the server answered with no items on the last attempt.
        return programList;
    }

    /**
     * 根据频道ID，获取视频列表
     * 
     * @param categoryId
     * @param pageSize
     * @param pageNo
     * @param orderBy
     * @param params
     *            搜索请求参数，如以下示例
     * 
     * <pre>
     * Map params = new HashMap();
     * params.put(&quot;category&quot;, categoryId);
     * </pre>
     * 
     * @param isSimple
     *            是否只返回简单的节目信息（只返回id, name, source_url）
     * @return
     * @throws ApiException
     * @throws IOException
     */
    public final EpisodeList<Program> getPrograms(Integer categoryId, int pageSize,
    		int pageNo, int orderBy, Map<String, Object> params, boolean isSimple, boolean isAlt) throws ApiException,
    		ApiDataException, ApiNetworkException, IOException {
        // Unlike searchPrograms, no category key is added; the category id becomes a path segment
        // instead.
        if (params == null) {
			params = new HashMap<String, Object>();
		}
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("orderBy", String.valueOf(orderBy));
        EpisodeList<Program> programsList = null;
        ResponseParser responseparser;
        // The simple parser is chosen when only the basic program fields are wanted. The same
        // parser instance is wrapped in a new ListParser on each attempt.
        if(isSimple){
            responseparser = new SmallProgramListParser();
        }else{
            responseparser = new ProgramListParser();
        }
        
        for(int i = 0; i < 4; i++){
        	HttpGet httpGet = null;
        	// isAlt switches to the factory's alternate request builder while keeping the same URL
        	// and params.
        	if(isAlt){
        		httpGet = HttpClientFactory.createAlternateHttpGet(buildApiUrl("/programs") + "/"
                        + categoryId, params);
        	}else{
        		httpGet = HttpClientFactory.createHttpGet(buildApiUrl("/programs") + "/"
                        + categoryId, params);
        	}
        	// A null request from the factory ends the loop at once, so the method returns
        	// whatever programsList holds, which is null on the first pass.
        	if(httpGet == null){
        		break;
        	}
            try {
                programsList = (EpisodeList<Program>) httpExecutor
                        .executeHttpRequest(httpGet, new ListParser(responseparser));
            } catch (Exception e) {
            }
            String url = httpGet.getURI().toString();
            if(programsList != null && programsList.size() > 0){
                break;
            }else{
                Log.v("VideoHttpApi", "get programs failed " + i + " times");
                DiskCache.remove(url);
            }
        }
        // Null or empty after four failed attempts, as in searchPrograms.
        return programsList;
    }
    
    /**
     * 根据id批量取program列表
     * 
     * @param category
     * @param ids
     * @return
     * @throws ApiException
     * @throws ApiDataException
     * @throws ApiNetworkException
     * @throws IOException
     */
    public final EpisodeList<Program> getProgramsByIds(Integer category, List<String> ids)
		    throws ApiException, ApiDataException, ApiNetworkException, IOException {
		// Never returned as null. A null or empty id list gives an empty list without any request.
		EpisodeList<Program> combinedList = null;
		if (ids != null && !ids.isEmpty()) {
			combinedList = new EpisodeList<Program>();
			// One ListParser is shared across all batch requests.
			ListParser programListParser = new ListParser(new ProgramListParser());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			final int idCount = ids.size();
			// Splits the ids into batches of at most 100. With 250 ids, times is 2 and k runs 0,
			// 1, 2, covering indexes 0–99, 100–199 and 200–249.
			for (int k = 0, times = idCount / 100; k <= times; k++) {
				// 每次处理的id数量（最多100）
				params.clear();
				// 准备参数
				for (int i = 100 * k; i < idCount && i < 100 * (k + 1); i++) {
					String id = ids.get(i);
					// Each id becomes a separate repeated "ids" query parameter, not a joined
					// string.
					params.add(new BasicNameValuePair("ids", id));
				}
				// The category is appended as a path segment after "/programs_batch".
				HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(buildApiUrl("/programs_batch") + "/" + category,
						params.toArray(new NameValuePair[0]));
				
				try {
	                EpisodeList<Program> programList = (EpisodeList<Program>) httpExecutor.executeHttpRequest(
	                        httpGet,
	                        programListParser);
	                // Results are appended in batch order. A failed or empty batch is not retried;
	                // its cache entry is dropped and the remaining batches still run, so the
	                // combined list can be partial.
	                if(programList != null && programList.size() > 0){
	                	combinedList.addAll(programList);
	                }else{
	                    Log.v("VideoHttpApi", "get programs by id failed " + k + " times");
	                    DiskCache.remove(httpGet.getURI().toString());
	                }
				} catch (Exception e) {
				    // A failure in one batch is printed and skipped, and the loop moves on to the
				    // next batch.
				    e.printStackTrace();
				}

			}

		} else {
			combinedList = new EpisodeList<Program>();
		}
		return combinedList;
	}

    /**
     * 根据相对路径，获取视频列表
     * 
     * @param relativePath
     * @param pageSize
     * @param pageNo
     * @param orderBy
     * @param params
     *            搜索请求参数，如以下示例
     * 
     * <pre>
     * Map params = new HashMap();
     * params.put(&quot;category&quot;, categoryId);
     * </pre>
     * 
     * @param isSimple
     *            是否只返回简单的节目信息（只返回id, name, source_url）
     * @return
     * @throws ApiException
     * @throws IOException
     */
    public final EpisodeList<Program> getProgramsByPath(String relativePath, int pageSize,
            int pageNo, int orderBy, Map<String, Object> params, boolean isSimple) throws ApiException,
            ApiDataException, ApiNetworkException, IOException {
        // As with the other list methods, a caller-supplied map is modified in place with the
        // paging keys.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));
        params.put("orderBy", String.valueOf(orderBy));
        EpisodeList<Program> programsList = null;
        ResponseParser responseparser;
        if(isSimple){
            responseparser = new SmallProgramListParser();
        }else{
            responseparser = new ProgramListParser();
        }
        for(int i = 0; i < 4; i++){
            // Normalizes the path once; later passes see that it already starts with "/". A null
            // relativePath throws here.
            if(!relativePath.startsWith("/")){
                relativePath = "/" + relativePath; 
            }
            HttpGet httpGet = HttpClientFactory.createHttpGet(rootUrl + relativePath, params);
            try {
                programsList = (EpisodeList<Program>) httpExecutor
                        .executeHttpRequest(httpGet, new ListParser(responseparser));
            } catch (Exception e) {
            }
            String url = httpGet.getURI().toString();
            if(programsList != null && programsList.size() > 0){
                break;
            }else{
                Log.v("VideoHttpApi", "get programs failed " + i + " times");
                DiskCache.remove(url);
            }
        }
        // Null or empty if all four attempts fail.
        return programsList;
    }
    
    /*
     * 获取专题列表
     */
    public final EpisodeList<SubjectList> getSubjectList(String pageSize, String pageNo, String orderBy)
	            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        // Paging values are passed through as given strings, with no conversion.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageSize", pageSize);
        params.put("pageNo", pageNo);
        params.put("orderBy", orderBy);
        // Same four-attempt pattern: a non-empty list stops the loop, and a failure evicts the URL
        // from DiskCache.
        EpisodeList<SubjectList> subjectList = null;
        for(int i = 0; i < 4; i++){
	        HttpGet httpGet = HttpClientFactory.createHttpGet(buildApiUrl("/subjects_list"), params);
	        
	        try {
	        	subjectList = (EpisodeList<SubjectList>)httpExecutor.executeHttpRequest(
	        			httpGet,
	        			new ListParser(new SubjectListParser()));
	        } catch (Exception e) {
	        }
	        String url = httpGet.getURI().toString();
	        if(subjectList != null && subjectList.size() > 0){
	        	break;
	        }else {
				Log.v("VideoHttpApi", "get subject list failed " + i + " times");
				DiskCache.remove(url);
	        }
        }
        return subjectList;
    }
    
    /*
     * 获取节目详情
     */
    public final Program getProgramInfo(String id, String type)
            
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        // A result only counts as valid when it is non-null and has a non-empty id.
        Program program = null;
        // The outer catch covers URL formatting and the cache eviction. Either way, failures end
        // with a null return instead of a thrown exception.
        try {
            ProgramListParser parser = new ProgramListParser();
            Object[] arguments = new Object[] {id, type};
            for(int i = 0; i < 4; i++){
                // Produces "<apiBaseUrl>/v2/program/<id>/<type>". A null id or type is formatted
                // as the text "null".
                final String url = String.format(buildApiUrl("/v2/program") + "/%s/%s", arguments);
                // No query parameters are sent; the id and type are carried only in the path.
                HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(url, new NameValuePair[] {});
                
                try {
                    program = (Program)httpExecutor.executeHttpRequest(httpGet, parser);
                } catch (Exception e) {
                }
                String urlInner = httpGet.getURI().toString();
                if(program != null && !StringUtil.isEmpty(program.id)){
                    // Returns on the first attempt whose program has an id, skipping the remaining
                    // attempts.
                    return program;
                }else{
                    Log.v("VideoHttpApi", "get program info failed " + i + " times");
                    DiskCache.remove(urlInner);
                }
            }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after four failed attempts or an error outside the inner try.
        return null;
    }
    
    /*
     * 分页获取节目详情
     * page,第几页  num,每页条数
     */
    public final Program getProgramInfoPaged(String id, String type, String page, String num)
            
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        Program program = null;
        try {
            ProgramListParser parser = new ProgramListParser();
            // The paging values become query parameters on the same path used by getProgramInfo.
            // String.valueOf turns a null page or num into "null".
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("num_per_page", String.valueOf(num));
            parameters.put("page_num", String.valueOf(page));
            Object[] arguments = new Object[] {id, type};
            for(int i = 0; i < 4; i++){
                // The arguments array is fixed before the loop, so every attempt formats the same
                // URL.
                final String url = String.format(buildApiUrl("/v2/program") + "/%s/%s", arguments);
                HttpGet httpGet = HttpClientFactory.createHttpGet(url, parameters);
                
                try {
                    program = (Program)httpExecutor.executeHttpRequest(httpGet, parser);
                } catch (Exception e) {
                }
                String urlInner = httpGet.getURI().toString();
                // The same success rule as getProgramInfo: any returned program without an id
                // counts as a failure.
                if(program != null && !StringUtil.isEmpty(program.id)){
                    return program;
                }else{
                    Log.v("VideoHttpApi", "get program info failed " + i + " times");
                    DiskCache.remove(urlInner);
                }
            }
        
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null after four failed attempts or an error outside the inner try.
        return null;
    }

    /**
     * A single attempt with no retry or cache eviction. Request and parser exceptions reach the
     * caller.
     */
    public final CountInfo countSearch(Integer category, String pinyin) throws ApiException,
            ApiDataException, ApiNetworkException, IOException {
        HashMap<String, Object> params = new HashMap<String, Object>();  
        // Unboxes the Integer, so a null category throws. Zero omits the category parameter.
        if (category != 0) {
			params.put("category", String.valueOf(category));
		}
        params.put("pinyin", pinyin);
        // Uses the search host, like searchPrograms, with "/countSearch" appended.
        HttpGet httpGet = HttpClientFactory.createHttpGet(
                HttpSetting.searchUrl + "/countSearch", params);
        CountInfo count = (CountInfo) httpExecutor.executeHttpRequest(
                httpGet, new SearchCountParser());
        return count;
    }

	/**
	 * Re-derives both apiBaseUrl and rootUrl from the new domain. Requests already built are
	 * unaffected; later calls use the new values.
	 */
	public final void setBaseUrl(String url) {
        this.apiBaseUrl = formatBaseUrl(url);
    }
	
    public final EpisodeList<Category> getCategories()
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        
        // Null if all four attempts fail, otherwise the first non-empty list.
        EpisodeList<Category> categoryList = null;
        for(int i = 0; i < 4; i++){
	        // The endpoint path is used exactly as written, "/categorys".
	        HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(buildApiUrl("/categorys"), new NameValuePair[] {});
	        
	        try {
	            categoryList = (EpisodeList<Category>)httpExecutor.executeHttpRequest(
	                    httpGet,
	                    new ListParser(new CategoryListParser()));
	        } catch (Exception e) {
	        }  
	        String url = httpGet.getURI().toString();
	        if(categoryList != null && categoryList.size() > 0){
	            break;
	        }else{
	            Log.v("VideoHttpApi", "get categorys failed " + i + " times");
	            DiskCache.remove(url);
	        }    
        }
        return categoryList;
    }

    public final ProgramSummary getSubjectPrograms(String id)
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        ProgramSummary programSummary = null;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // One parser instance is reused across attempts.
        SubjectDetailParser parser = new SubjectDetailParser();
        for(int i = 0; i < 4; i++){
	        // The subject id is sent as an "id" query parameter, not as a path segment.
	        HttpGet httpGet = HttpClientFactory.createHttpGet(buildApiUrl("/subject"), 
	        		params);
	        try{
	        	programSummary = (ProgramSummary) httpExecutor.executeHttpRequest(httpGet, parser);
	        }catch (Exception e) {
			}
	        String url = httpGet.getURI().toString();
	        // Success requires a non-empty id on the summary; a summary without one triggers
	        // eviction and another attempt.
	        if(programSummary != null && !StringUtil.isEmpty(programSummary.id)){
	        	break;
	        }else{
	            Log.v("VideoHttpApi", "get subject programs failed " + i + " times");
	            DiskCache.remove(url);
	        }
        }
        return programSummary;
	}
    
    public final ProgramDetail getSmallSubjectDetail(String id)
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        // Any non-null result ends the loop, even one with empty fields.
        ProgramDetail programSummary = null;
        SmallSubjectListParser parser = new SmallSubjectListParser();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        for(int i = 0; i < 4; i++){
            HttpGet httpGet = HttpClientFactory.createHttpGet(buildApiUrl("/small_subject_detail"), 
                    params);
            try{
                programSummary = (ProgramDetail) httpExecutor.executeHttpRequest(httpGet, parser);
            }catch (Exception e) {
            }
            // Failed attempts here do not evict the cache entry before retrying.
            if(programSummary != null){
                break;
            }
        }
        return programSummary;
    }

    public final JSONArray getSourceList()
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        // Null if all attempts fail. A JSONArray with zero length also counts as a failure.
        JSONArray result = null;
        LabelParser parser = new LabelParser();
        for(int i = 0; i < 4; i++){
	        // Appends to apiBaseUrl directly, which gives the same URL buildApiUrl would for this
	        // path.
	        HttpGet httpGet = HttpClientFactory
	                .createHttpGetWithPairs(apiBaseUrl + "/source_list", new NameValuePair[] {});
	        
	        try {
	            result = (JSONArray) httpExecutor
	                    .executeHttpRequest(httpGet, parser);
	        } catch (Exception e) {
	        }
	        String url = httpGet.getURI().toString();
	        if(result != null && result.length() > 0){
	        	break;
	        }else{
	            Log.v("VideoHttpApi", "get source list failed " + i + " times");
	            DiskCache.remove(url);
	        }
        }
        return result;
    }

    public final EpisodeList<LinkInfo> getSubjectSort()
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
        // Uses j as its loop counter; the logged failure count is zero-based, as elsewhere.
        EpisodeList<LinkInfo> result = null;
        for(int j = 0; j < 4; j++){
	        HttpGet httpGet = HttpClientFactory
	                .createHttpGetWithPairs(apiBaseUrl + "/subject_sort", new NameValuePair[] {});
	        
	        try {
	            result = (EpisodeList<LinkInfo>)httpExecutor
	                    .executeHttpRequest(httpGet,
	                            new ListParser(new SubjectSortParser()));
	        } catch (Exception e) {
	        }
	        String url = httpGet.getURI().toString();
	        if(result != null && result.size() > 0){
	        	break;
	        }else{
	            Log.v("VideoHttpApi", "get subject failed " + j + " times");
	            DiskCache.remove(url);
	        }  
        }
        return result;
    }
    
    public final EpisodeList<Action> getActions()
            throws ApiException, ApiDataException, ApiNetworkException, IOException {
    	// The query string is written into the URL itself instead of being passed as pairs. This
    	// is a single attempt whose exceptions reach the caller.
    	HttpGet httpGet = HttpClientFactory
                .createHttpGetWithPairs(apiBaseUrl + "/actions" + "?api=3", new NameValuePair[] {});
        EpisodeList<Action> actionList = (EpisodeList<Action>) httpExecutor.executeHttpRequest(
        		httpGet,
                new ListParser(new ActionListParser()));
        return actionList;
    }

    public final RecommendGroup getLiveRecommend() {
        // The declared type has no checked exceptions, so every error is caught inside the loop.
        RecommendGroup group = null;
        for (int i = 0; i < 4; i++) {
            HttpGet hgLive = HttpClientFactory.createHttpGetWithPairs(buildApiUrl("/live_recommend"), new NameValuePair[] {});
            try {
                // A null group makes hasUrl throw a NullPointerException, which the catch prints,
                // and the loop moves on to the next attempt.
                group = (RecommendGroup) httpExecutor.executeHttpRequest(hgLive, new LiveRecommendParser());
                // Only a group reporting a URL stops the loop early. After four attempts without
                // one, the last parsed group is returned anyway, possibly without a URL.
                if (group.hasUrl()) {
                    break;
                }
            } catch (Exception e) {
                // If a later attempt throws, group keeps the value from the earlier attempt.
                e.printStackTrace();
            }
        }
        return group;
    }

    /**
     * Single attempt with no retry; request and parser exceptions reach the caller.
     */
    public final ConstantList getConstants() throws ApiException, ApiDataException,
            ApiNetworkException, IOException {
        HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(apiBaseUrl
                + "/parameters/constants", new NameValuePair[] {});
        ConstantList list = (ConstantList) httpExecutor.executeHttpRequest(httpGet,
                new ConstantsParser());
        return list;
    }

    /**
     * Single attempt with no retry; request and parser exceptions reach the caller.
     */
    public final Configuration2 getConfigurations() throws ApiException, ApiDataException,
            ApiNetworkException, IOException {
        HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(apiBaseUrl
                + "/parameters/configurations", new NameValuePair[] {});
        Configuration2 configs = (Configuration2) httpExecutor.executeHttpRequest(httpGet,
                new ConfigurationParser());
        return configs;
    }

	/**
	 * Returns a server timestamp, or 1 when all four attempts fail, so callers can tell the
	 * fallback from a real positive value.
	 */
	public final long getServerTime() {
		long time = 1;
		for(int i = 0; i < 4; i++){
			TimestampInfo timestampResult = null;
			try {
		        InputStream inputStream = null;
		        String url;
                if (HttpSetting.serverTimeUrl.endsWith("/")){
		            url = HttpSetting.serverTimeUrl + "time";
		        } else {
		            url = HttpSetting.serverTimeUrl + "/time";
		        }
		        // A bare request that skips HttpClientFactory and its params; the raw response is
		        // handled here instead of through executeHttpRequest.
		        HttpGet httpGet = new HttpGet(url);
		        // The response is read here instead of being handed to a parser by the executor.
		        HttpResponse response = httpExecutor.executeRequest(httpGet);
		        int statusCode = response.getStatusLine().getStatusCode();
		        // Only a 200 status is parsed. Any other status leaves timestampResult null, so
		        // this attempt counts as failed and the loop tries again.
		        switch (statusCode) {
		            case HttpStatus.SC_OK: {
		                inputStream = HttpClientFactory.getContentStream(response.getEntity());
		                ServerTimeParser parser = new ServerTimeParser();
		                try {
		                    // The body is read to a string, turned into the generic parsed form by
		                    // ResponseParser.parse, and then converted by ServerTimeParser.
		                    timestampResult = parser.parse(
		                            ResponseParser.parse(StringUtil.readStream(inputStream)));
		                } finally {
		                    // Closed in finally so the stream is released even when reading or
		                    // parsing throws.
		                    inputStream.close();
		                }
		                break;
		            }
		            default: {
		                break;
		            }
		        }
		        // A zero or negative time counts as a failure, like a missing result.
		        if(timestampResult != null && timestampResult.time > 0){
		        	time = timestampResult.time;
		        	break;
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
        
        return time;
	}
	
	public final EpisodeList<StatusInfo> getPreCaches() throws ApiException,
            ApiDataException, ApiNetworkException, IOException {
        // These last three list methods retry up to four times on null or empty results but never
        // touch DiskCache.
        EpisodeList<StatusInfo> stateInfos = null;
        for(int i = 0; i < 4; i++){
            HttpGet httpGet = HttpClientFactory
                    .createHttpGetWithPairs(buildApiUrl("/pre_caches"), new NameValuePair[] {});
            try {
                stateInfos = (EpisodeList<StatusInfo>) httpExecutor.executeHttpRequest(httpGet,
                        new ListParser(new PreCacheListParser()));
            } catch (Exception e) {
            }  
            // A non-empty list ends the loop early; otherwise the same URL is requested again.
            if(stateInfos != null && stateInfos.size() > 0){
                break;
            }
        }
        return stateInfos;
    }

    public final EpisodeList<HotProgram> getHotPrograms() throws ApiException,
			ApiDataException, ApiNetworkException, IOException {
		EpisodeList<HotProgram> programList = null;
		for(int i = 0; i < 4; i++){
			HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(buildApiUrl("/hot"),
					new NameValuePair[] {});
			try {
				programList = (EpisodeList<HotProgram>) httpExecutor.executeHttpRequest(httpGet,
						new ListParser(new HotProgramListParser()));
			} catch (Exception e) {
			}
			// A non-empty list ends the loop early; otherwise the request is repeated up to four
			// times.
			if(programList != null && programList.size() > 0){
				break;
			}
		}
		return programList;
	}

    /**
     * Uses the same parser as getSmallSubjectDetail, wrapped in a ListParser to read a list
     * instead of one item.
     */
    public final EpisodeList<ProgramDetail> getSmallSubjects() throws ApiException,
			ApiDataException, ApiNetworkException, IOException {
		EpisodeList<ProgramDetail> programList = null;
		for(int i = 0; i < 4; i++){
			HttpGet httpGet = HttpClientFactory.createHttpGetWithPairs(buildApiUrl("/small_subjects"),
					new NameValuePair[] {});
			try {
				programList = (EpisodeList<ProgramDetail>) httpExecutor.executeHttpRequest(httpGet,
						new ListParser(new SmallSubjectListParser()));
			} catch (Exception e) {
			}
			// Stops at the first non-empty list; after four failures the null or empty result is
			// returned.
			if(programList != null && programList.size() > 0){
				break;
			}
		}
		return programList;
	}
}
