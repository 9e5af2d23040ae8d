/*
 * Runs HttpRequest2 objects on background threads and reports each outcome through the request's
 * ResultCallback. submitRequest checks the context and the network, then hands a ConnectTask to
 * the ThreadPoolManager executor picked by the request's threadType. The task calls
 * executeRequest, which makes the call through HttpUtil, maps the result to a status code, parses
 * the body, calls back and may write the raw body to DiskCache. Failed attempts go through
 * retryRequest, which lowers the request's maxRetries and calls executeRequest again on the same
 * thread.
 */
package com.alvilin.httpconnect;

import android.content.Context;
import android.util.Log;

import com.alvilin.common.Launcher;
import com.alvilin.common.cache.DiskCache;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.core.task.Task;
import com.alvilin.core.task.ThreadPoolManager;
import com.alvilin.http.HttpUtil;

import java.io.IOException;

public final class HttpConnectManager {

    private static HttpConnectManager instance;

    /**
     * Comes from Launcher.appContext; while it is null, submitRequest rejects every request and
     * executeRequest does nothing.
     */
    private Context context;

    public static HttpConnectManager getInstance() {
        if (instance == null) {
            instance = new HttpConnectManager();
        }
        return instance;
    }

    /**
     * Returns true only when a ConnectTask was queued. On false (null request, null context or no
     * network) the callback is never called; otherwise the callback runs later on a pool thread.
     */
    public final boolean submitRequest(HttpRequest2 request) {
        boolean success = false;
        if (request != null) {
        request.resetAttempts();
            if (request != null) {
                if (this.context == null) {
                    Log.e("HttpConnectManager", "connection - Context 为空");
                } else if (!SystemUtil.isNetworkConnected(context)) {
                    Log.e("HttpConnectManager", "connection - 网络不可用");
                } else {
                    ThreadPoolManager.getExecutor(request.getThreadType())
                            .execute(new ConnectTask(request));
                    success = true;
                }
            }
        }
        return success;
    }

    class ConnectTask extends Task {

        HttpRequest2 request;

        ConnectTask(HttpRequest2 request) {
            this.request = request;
        }

        @Override
        public final void run() {
            // Any Throwable from executeRequest or from the callback is printed and dropped here.
            try {
                executeRequest(request);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    /**
     * maxRetries counts total attempts: with 3, retryRequest(3) and retryRequest(2) each start
     * another attempt and retryRequest(1) returns false, so there are three attempts; 0 or 1 allow
     * one. When this returns true the caller must return, or a second callback would follow.
     */
    private boolean retryRequest(int maxRetries, HttpRequest2 request) {
        boolean result = false;
        if (maxRetries > 1) {
            request.setMaxRetries(maxRetries - 1);
            Log.e("HttpConnectManager", "Retry requestConnection = "
                    + request.getUrl() + (maxRetries - 1));
            if (request.isUrlEncode()) {
                request.applyUrlEncode();
            }
            result = true;
            // Recursive call on the same thread; it returns only after the later attempt has
            // called back.
            executeRequest(request);
        }
        return result;
    }

    private void executeRequest(HttpRequest2 request) {
        if (context == null || request == null) {
            return;
        }

        // Checked on every attempt, retries included; a cancelled request gets no callback.
        if (request.isCancelled()) {
            return;
        }
        Object parseData = null;
        long requestStartTime = System.currentTimeMillis();
        // 状态码: 0 异常, 1 成功, 2 超时, 3 网络不可用, 4 服务器返回304
        int state = 0;

        int attempts = request.getMaxRetries();
        int threadType = request.getThreadType();
        int deathThreadCount = ThreadPoolManager.getExecutor(threadType)
                .getActiveCount();
        int taskSize = ThreadPoolManager.getExecutor(threadType).getTaskSize();
        String taskInfo = "TaskSize:" + taskSize + " - ActiveCount:"
                + deathThreadCount + " - threadType:" + threadType;
        Log.v("HttpConnectManager", "任务开始执行 " + request.getRequestId() + "\n"
                + request.getUrl());
        Log.v("HttpConnectManager", "任务队列 " + taskInfo);

        String resultStr = null;

        if (!SystemUtil.isNetworkConnected(context)) {
            Log.v("HttpConnectManager", "网络不可用，抛弃请求");
            ResultCallback callback = request.getCallback();
            if (callback != null) {
                HttpResponse2 response = new HttpResponse2();
                response.setStatusCode(3);
                callback.onResult(request, request.getRequestId(), response);
            }
        } else {
            try {
                // 发起请求
                resultStr = HttpUtil.request(request);
                state = 1;
            } catch (HttpStatusException e) {
                final int code = e.getStatusCode();
                // A 304 becomes state 4 and is parsed with a null body. Any other code, such as
                // 500, leaves resultStr null and reaches the retry branch below.
                state = code == 304 ? 4 : code;
                Log.e("HttpConnectManager", "requestConnection ~~~~~~~~~~~ CODE ERROR  ");
            } catch (IOException e) {
                state = 2;
                // Because this text is not empty, once retries run out the parse branch still runs
                // with state 2 and hands this text to any parser.
                resultStr = "connection error";
                Log.e("HttpConnectManager", "requestConnection  ~~~~~~STATE_TIME_OUT");
                // 重试
                if (retryRequest(attempts, request)) {
                    return;
                }
            } catch (Exception be) {
                state = 0;
                resultStr = "connection error";
                Log.e("HttpConnectManager", "requestConnection  ~~~~~~STATE_EXCEPTION");
                // 重试
                if (retryRequest(attempts, request)) {
                    return;
                }
            }

            Log.d("HttpConnectManager", "doGetConnect    resultStr = " + resultStr);

            // 解析数据
            if (!(StringUtil.isEmpty(resultStr)) || (state == 4)
                    || (state == 1)) {
                // A parser returning null turns the state into 0; without a parser the raw string,
                // possibly null, becomes the data.
                if (request.hasParser()) {
                    parseData = request.getParser().parse2(resultStr);
                    if (parseData == null) {
                        state = 0;
                        Log.e("HttpConnectManager", "STATE_EXCEPTION  parseData  ~~~~~~" + parseData);
                    }
                } else {
                    parseData = resultStr;
                }
            } else {
                // When retries run out, a non-304 HTTP code such as 500 is reported as state 0.
                Log.e("HttpConnectManager", "requestConnection  CODE ERROR   STATE_EXCEPTION");
                // 重试
                if (retryRequest(attempts, request)) {
                    return;
                }
                state = 0;
            }

            // 回调，返回结果数据
            long useTime = System.currentTimeMillis() - requestStartTime;
            // requestStartTime is set on each call, so with retries only the last attempt is
            // timed.
            Log.d("HttpConnectManager", "requestConnection  RequestTime = "
                    + useTime);
            ResultCallback callback = request.getCallback();
            if (callback != null) {
                HttpResponse2 response = new HttpResponse2();
                response.setElapsedTime(useTime);
                response.setData(parseData);
                response.setMessage(request.getTag());
                response.setStatusCode(state);

                callback.onResult(request, request.getRequestId(), response);
            }

            // 按请求指定的缓存时间和键缓存数据
            if (request.isCacheEnabled() && state == 1 && !(StringUtil.isEmpty(resultStr))) {
                // Only the raw string of a success is cached, not the parsed data; a failed parse
                // has already set state 0 and skips this.
                long cacheTime = request.getCacheTime();
                String cacheKey = request.getCacheKey();

                if (cacheTime > 0 && !StringUtil.isEmpty(cacheKey)) {
                    DiskCache.putString(cacheKey, resultStr, cacheTime);
                } else {
                    Logger.verbose("HttpConnectManager",
                            "don't put item to cache: " + cacheKey);
                }
            }

        }
    }

    private HttpConnectManager() {
        if (context == null) {
            context = Launcher.appContext;
        }
        ThreadPoolManager.init(context);
    }
}
