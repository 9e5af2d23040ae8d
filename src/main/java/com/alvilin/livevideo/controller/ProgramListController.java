/*
 * Loads program listings, labels, counts, paged lists and category config from the network and
 * from local caches, and passes each outcome to the listener under a numeric type. The public
 * request methods start requests, which stay in pendingRequests until their reply arrives or
 * destroy cancels them. Top-recommended lists are cached per category in memory and in the
 * internal file fetcher_datas.json, with a bundled asset of the same name as fallback; labels are
 * cached the same way in labelLists.json. The handler carries deferred work: message 257 starts a
 * top-recommended fetch and message 258 marks a label request as timed out, so the controller must
 * be built on a thread with a Looper.
 */
package com.alvilin.livevideo.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.alvilin.common.api.impl.parser.LabelParser;
import com.alvilin.common.api.impl.parser.ListParser;
import com.alvilin.common.api.impl.parser.ProgramListParser;
import com.alvilin.common.api.impl.parser.ResponseParser;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.JsonArrayModel;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.update.MediaRequests;
import com.alvilin.httpconnect.HttpRequest2;
import com.alvilin.httpconnect.HttpResponse2;
import com.alvilin.httpconnect.ResultCallback;
import com.alvilin.json.GsonObjectParser;
import com.alvilin.livevideo.program.model.ProgramCategoryList;
import com.alvilin.livevideo.program.model.ProgramInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends requests through MediaRequests and handles every reply in onResult, switching on the
 * result code. Results reach a single DataListener as (type, payload) or as an error code. A null
 * or restricted Context leaves the controller without a context, so loadProgramsForCategory does
 * nothing.
 */
public final class ProgramListController implements ResultCallback {

    private final String logTag = "ProgramListController";

    /**
     * Stays null when a constructor rejects the Context; loadProgramsForCategory then returns at
     * once, and case 2 of onResult skips writing the cache file.
     */
    private Context context;
    /**
     * Set by setListener and cleared by destroy; while it is null, onResult drops every reply and
     * notifyDatas and notifyError do nothing.
     */
    private DataListener listener;

    /**
     * Per-category top-recommended lists; replaced wholesale by loadProgramsForCategory from disk
     * and updated in place by saveProgramList before being serialized back.
     */
    private List<ProgramCategoryList> programLists;

    private final String labelListFileName = "labelLists.json";
    /**
     * In-memory copy of the label file, an array of objects each holding a category and its data
     * array; filled by loadLabelList and edited by saveLabelData.
     */
    private JSONArray labelList;

    private final String fetcherDataFileName = "fetcher_datas.json";

    /**
     * Current filter, set by setFilterName; paged-list replies whose request payload names another
     * filter are dropped. Volatile so that a value set on one thread is seen by the thread running
     * onResult.
     */
    private volatile String filterName;
    /**
     * Set only by the two-argument constructor and 0 otherwise; used as the key when a late label
     * reply is stored in the label cache.
     */
    private int category;

    /**
     * Construction time; a programs reply that arrives within 1000 ms of it is held back until
     * that second has passed.
     */
    private long lastLoadTime = 0;

    /**
     * Requests started and not yet answered; destroy cancels them and may set this to null, after
     * which trackRequest stops recording.
     */
    private List<HttpRequest2> pendingRequests = new ArrayList<HttpRequest2>();

    /**
     * Created without a Looper argument, so it binds to the constructing thread's Looper; both
     * messages and the delayed delivery in onResult run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // load programs
                case 257: {
                    try {
                        // loadProgramsForCategory boxed the category into msg.obj; a non-Integer
                        // obj throws and is only logged.
                        int category = (Integer) msg.obj;
                        requestProgramList(category);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // label loading timed out
                case 258: {
                    Log.d(logTag, "the load label time out msg is received!");
                    // The reply has not arrived in time; when it does, onResult finds no 258
                    // message pending and stores the labels instead of delivering them.
                    notifyError(4);
                    break;
                }
                default:
                    break;
            }

        }
    };

    public ProgramListController(Context context) {
        // A rejected Context leaves every field at its default, including lastLoadTime at 0, so
        // programs replies are never delayed.
        if (context == null || context.isRestricted()) {
            return;
        }
        this.context = context;
        lastLoadTime = SystemUtil.getCurrentTime();
    }

    public ProgramListController(Context context, int category) {
        if (context == null || context.isRestricted()) {
            return;
        }
        this.context = context;
        // Only this constructor sets category, which case 3 of onResult uses when it stores
        // labels.
        this.category = category;
        lastLoadTime = SystemUtil.getCurrentTime();
    }

    /**
     * Returns the parsed labels and caches them in labelList. It tries the internal file written
     * by saveLabelData first and the bundled asset second; a read or parse failure of the first
     * falls through to the second, and null comes back only when both fail. Synchronized on this
     * so it cannot interleave with saveLabelData.
     */
    private JsonArrayModel loadLabelList(Context context) {
        synchronized (this) {
            JsonArrayModel jsonArrayModel = null;
            String localLabelDatas = StringUtil.readInternalFile(context, labelListFileName);
            if (!StringUtil.isEmpty(localLabelDatas)) {
                try {
                    LabelParser parser = new LabelParser();
                    jsonArrayModel = parser.parse(ResponseParser.parse(localLabelDatas));
                    labelList = jsonArrayModel;
                    return jsonArrayModel;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // use origin local file
                Log.d(logTag, "local data is invalid. Get lable list in asset");
                InputStream fis = context.getAssets().open(labelListFileName, AssetManager.ACCESS_STREAMING);
                String content = StringUtil.readStream(fis);
                LabelParser parser = new LabelParser();
                jsonArrayModel = parser.parse(ResponseParser.parse(content));
                labelList = jsonArrayModel;
                return jsonArrayModel;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "Error: Get label list from local file failed!");
            }
            return null;
        }
    }

    /**
     * Delivery is silent when no listener is set, for example after destroy.
     */
    private void notifyDatas(int type, Object results) {
        if (listener != null) {
            listener.onNotifyDatas(type, results);
        }
    }

    /**
     * Keeps only lists of at least three programs. It replaces the data of the first entry with
     * the same category or appends a new entry. Example: saving category 7 when entries for 3 and
     * 7 exist overwrites entry 7's data and leaves the size at two.
     */
    private void saveProgramList(int category, List<ProgramInfo> programs) {
        if (programs == null || programs.size() < 3) {
            return;
        }
        if (programLists == null) {
            programLists = new ArrayList<ProgramCategoryList>();
        }
        boolean isChanged = false;
        int size = programLists.size();
        for (int i = 0; i < size; i++) {
            if (programLists.get(i) != null && programLists.get(i).category == category) {
                programLists.get(i).data = programs;
                isChanged = true;
                break;
            }
        }
        if (!isChanged) {
            ProgramCategoryList categoryList = new ProgramCategoryList();
            categoryList.category = category;
            categoryList.data = programs;
            programLists.add(categoryList);
        }
    }

    /**
     * Skips recording once destroy has set the list to null.
     */
    private void trackRequest(HttpRequest2 request) {
        if (pendingRequests != null) {
            pendingRequests.add(request);
        }
    }

    /**
     * Static, so it names the file by literal rather than through fetcherDataFileName. The
     * internal file wins when it parses to a non-empty list; an empty file, a parse failure or an
     * empty result falls back to the bundled asset. Returns null when both fail.
     */
    @SuppressWarnings("unchecked")
    private static List<ProgramCategoryList> loadFetcherDatas(Context context) {
        List<ProgramCategoryList> categoryList = null;
        String localFetcherDatas = StringUtil.readInternalFile(context, "fetcher_datas.json");
        if (StringUtil.isEmpty(localFetcherDatas)) {
            // use origin local file
            try {
                InputStream fis = context.getAssets().open("fetcher_datas.json",
                        AssetManager.ACCESS_STREAMING);
                String content = StringUtil.readStream(fis);
                GsonObjectParser parser = new GsonObjectParser(ProgramCategoryList.class);
                categoryList = (List<ProgramCategoryList>) parser.parse2(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // parse local data first
                GsonObjectParser parser = new GsonObjectParser(ProgramCategoryList.class);
                categoryList = (List<ProgramCategoryList>) parser.parse2(localFetcherDatas);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A parse that threw leaves categoryList null, so this check covers both a corrupt
            // file and an empty array.
            if (categoryList == null || categoryList.size() <= 0) {
                // get local old file if local data is invalid
                try {
                    InputStream fis = context.getAssets().open("fetcher_datas.json",
                            AssetManager.ACCESS_STREAMING);
                    String content = StringUtil.readStream(fis);
                    GsonObjectParser parser = new GsonObjectParser(ProgramCategoryList.class);
                    categoryList = (List<ProgramCategoryList>) parser.parse2(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return categoryList;
    }

    /**
     * Replaces the data array of the first entry whose category matches, or appends a new object
     * with category and data, then writes the whole labelList to labelListFileName. An entry
     * without an integer category throws, which ends the search with nothing changed. With a null
     * jsonArray the list is left as it is and only rewritten.
     */
    private void saveLabelData(Context context, int category, JSONArray jsonArray) {
        synchronized (this) {
            if (jsonArray != null) {
                if (labelList != null) {
                    try {
                        int count = labelList.length();
                        boolean isChanged = false;
                        for (int i = 0; i < count; i++) {
                            if (labelList.getJSONObject(i) != null && labelList.getJSONObject(i).getInt("category") == category) {
                                labelList.getJSONObject(i).put("data", jsonArray);
                                isChanged = true;
                                break;
                            }
                        }
                        if (!isChanged) {
                            JSONObject contentData = new JSONObject();
                            contentData.put("category", category);
                            contentData.put("data", jsonArray);
                            labelList.put(contentData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e(logTag, "no label list recorded");
                }
            }
            // The file gets the full label list, not just this category, so other categories
            // survive the rewrite.
            String vNew = new String(labelList.toString());
            if (!StringUtil.isEmpty(vNew)) {
                FileUtils.writeFile(context, labelListFileName, vNew, 0);
            }
        }
    }

    /**
     * A pending 258 message means the timeout from requestLabelRefresh has not fired yet, so a
     * caller is still waiting for labels.
     */
    private boolean hasPendingLabelTimeout() {
        synchronized (handler) {
            return handler.hasMessages(258);
        }
    }

    private void notifyError(int error) {
        if (listener != null) {
            listener.onResponseError(error);
        }
    }

    /**
     * Reads the labels again through loadLabelList on every call, then returns the data array of
     * the first entry with a matching category. Returns null when there is no match or an entry
     * cannot be read; an exception stops the scan rather than skipping the bad entry.
     */
    public final JSONArray getLabelData(Context context, int category) {
        JSONArray jsonArray = null;
        JSONArray tmpArray = loadLabelList(context);
        if (tmpArray != null) {
            int count = tmpArray.length();
            for (int i = 0; i < count; i++) {
                try {
                    if (tmpArray.getJSONObject(i).getInt("category") == category) {
                        jsonArray = tmpArray.getJSONObject(i).getJSONArray("data");
                        return jsonArray;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return jsonArray;
    }

    /**
     * Clears the listener first, so onResult drops any reply still arriving. Tracked requests are
     * cancelled and the list is dropped. Removing all handler messages also cancels a queued 257
     * fetch, a pending 258 timeout and any delayed programs delivery.
     */
    public final void destroy() {
        listener = null;
        try {
            if (!pendingRequests.isEmpty()) {
                for (HttpRequest2 request : pendingRequests) {
                    request.cancel();
                }
                pendingRequests = null;
            }
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every request method follows one pattern: build a request, pass it to MediaRequests with
     * this controller as callback, report the matching error code if it refuses to start, and
     * otherwise track it. Here the code is 5.
     */
    public final void requestConfig(int category) {
        try {
            HttpRequest2 request = new HttpRequest2();
            if (!MediaRequests.loadCategory(request, this, category)) {
                notifyError(5);
            } else {
                trackRequest(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A refused start is reported as error 1, the same code used for a failed programs reply.
     */
    public final void requestPrograms(int from, int to, int categoryId, int serverCategoryId,
            Map<String, Object> filters, boolean targetChildMode) {
        try {
            HttpRequest2 request = new HttpRequest2();
            if (!MediaRequests.loadPrograms(request, this,
                    from, to, categoryId, serverCategoryId, filters, targetChildMode)) {
                notifyError(1);
            } else {
                trackRequest(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure labelList is loaded before saveLabelData edits it, so the rewritten file keeps
     * the stored categories.
     */
    public final void updateLabelData(Context context, int category, JSONArray jsonArray) {
        if (labelList == null) {
            loadLabelList(context);
        }
        saveLabelData(context, category, jsonArray);
    }

    /**
     * Removes the request from the tracked list, then branches on the result code. Most branches
     * report an error when the status code is not 1 or the request or data is null; otherwise they
     * parse and deliver. Result code and listener type mostly match, but count replies (result 4)
     * go out as type 3 and label replies (result 3) go out as type 4.
     */
    @Override
    public final void onResult(HttpRequest2 request, int result, HttpResponse2 response) {
        if (listener == null || response == null) {
            return;
        }
        try {
            pendingRequests.remove(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int status = response.getStatusCode();
        Object data = response.getData();
        switch (result) {
            // category config
            case 5:
                if (status != 1) {
                    notifyError(5);
                } else if (request == null || data == null) {
                    notifyError(5);
                } else {
                    JSONObject jo = null;
                    try {
                        // The config reply is expected as JSON text; a parse failure leaves jo
                        // null.
                        jo = new JSONObject((String) data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(5);
                    }
                    if (jo != null) {
                        notifyDatas(5, jo);
                    } else {
                        notifyError(5);
                    }
                }
                break;
            // content count
            case 4:
                if (status != 1) {
                    notifyError(3);
                } else if (request == null || data == null) {
                    notifyError(3);
                } else {
                    int count = 0;
                    try {
                        // Example: data "25" is delivered as 25 under type 3. "0", a negative
                        // number, or text that is not a number leaves count at 0 or below and
                        // reports error 3.
                        count = Integer.valueOf((String) data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 加载数量
                    if (count > 0) {
                        notifyDatas(3, count);
                    } else {
                        notifyError(3);
                    }
                }
                break;
            // paged list of the current filter
            case 6:
                if (status != 1) {
                    notifyError(6);
                } else if (request == null || data == null) {
                    notifyError(6);
                } else {
                    try {
                        String filterName = (String) request.getPayload();
                        // The payload holds the filter the page was requested for. A page for any
                        // other filter, compared ignoring case, is dropped with no callback; a
                        // null payload is accepted.
                        if (filterName == null || this.filterName.equalsIgnoreCase(filterName)) {
                            ProgramListParser programListParser = new ProgramListParser();
                            ListParser parser = new ListParser(programListParser);
                            EpisodeList list = parser.parse(ResponseParser.parse((String) data));
                            if (list != null) {
                                notifyDatas(6, list);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        notifyError(6);
                    }
                }
                break;
            // programs
            case 1:
                if (status != 1) {
                    notifyError(1);
                } else if (request == null || data == null) {
                    notifyError(1);
                } else {
                    try {
                        ProgramListParser programListParser = new ProgramListParser();
                        ListParser parser = new ListParser(programListParser);
                        EpisodeList list = parser.parse(ResponseParser.parse((String) data));
                        if (list != null) {
                            // Holds delivery until at least one second after construction.
                            // Example: a reply 300 ms after construction is posted with a 700 ms
                            // delay, while one after 1500 ms is delivered at once.
                            long currentTime = SystemUtil.getCurrentTime();
                            long loadDataTime = currentTime - lastLoadTime;
                            if (loadDataTime < 1000) {
                                Log.d(logTag, "loadDefaultPrograms  <<<<<<<<<<<<<<<<<<<" + (1000 - loadDataTime));
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        Log.d(logTag, "postDelayed           MSG_LOAD_PROGRAMS  ~~~~~~~~~~~");
                                        notifyDatas(1, list);
                                    }
                                }, 1000 - loadDataTime);
                            } else {
                                notifyDatas(1, list);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        notifyError(1);
                    }
                }
                break;
            // top recommended programs, cached per category
            case 2:
                if (status != 1) {
                    notifyError(2);
                } else if (request == null || data == null) {
                    notifyError(2);
                } else {
                    // With a parser attached, the response data is already a List<ProgramInfo>
                    // rather than text.
                    if (request.hasParser()) {
                        try {
                            @SuppressWarnings("unchecked")
                            List<ProgramInfo> programs = (List<ProgramInfo>) data;
                            // Fewer than three programs leaves the switch with neither data nor
                            // error.
                            if (programs == null || programs.size() < 3) {
                                break;
                            }
                            notifyDatas(2, programs);
                            // Without a category payload the list is shown but not cached.
                            if (request.getPayload() == null) {
                                break;
                            }
                            int category = (Integer) request.getPayload();
                            saveProgramList(category, programs);
                            // Writes every cached category, not only this one, to the internal
                            // file that loadFetcherDatas reads first.
                            if (context != null && programLists != null
                                    && programLists.size() > 0) {
                                Gson gson = new Gson();
                                String jsonStr = null;
                                try {
                                    jsonStr = gson.toJson(programLists);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!StringUtil.isEmpty(jsonStr)) {
                                    FileUtils.writeFile(context, fetcherDataFileName, jsonStr, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyError(2);
                        }
                    } else {
                        notifyError(2);
                    }
                }
                break;
            // labels
            case 3:
                // Read before the timeout is removed, because removal would hide whether the
                // caller is still waiting. While it was pending, labels or error 4 go to the
                // listener. Otherwise error 4 was already sent, or no timeout was set, and a good
                // reply is only stored in the label cache under the category field.
                boolean hasPendingTimeout = hasPendingLabelTimeout();
                synchronized (handler) {
                    handler.removeMessages(258);
                }
                Log.d(logTag, "load and refresh label ? " + hasPendingTimeout);
                if (request == null || data == null) {
                    if (hasPendingTimeout) {
                        notifyError(4);
                    }
                } else {
                    try {
                        LabelParser parser = new LabelParser();
                        JsonArrayModel jsonArrayModel = null;
                        jsonArrayModel = parser.parse(ResponseParser.parse((String) data));
                        if (jsonArrayModel != null) {
                            if (hasPendingTimeout) {
                                notifyDatas(4, jsonArrayModel);
                            } else {
                                updateLabelData(context, category, jsonArrayModel);
                            }
                        } else if (hasPendingTimeout) {
                            notifyError(4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (hasPendingTimeout) {
                            notifyError(4);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public final void setListener(DataListener listener) {
        this.listener = listener;
    }

    public final void setFilterName(String name) {
        this.filterName = name;
    }

    /**
     * Error 6 on a refused start; the reply then passes through the filter check in onResult.
     */
    public final void requestDetail(String filterName, int pageIndex) {
        try {
            HttpRequest2 request = new HttpRequest2();
            if (!MediaRequests.loadPagedList(request, this, filterName, pageIndex)) {
                notifyError(6);
            } else {
                trackRequest(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error 3 on a refused start, the same code the listener gets for a bad count reply.
     */
    public final void requestCount(String filterName, int category, Map<String, Object> payload) {
        try {
            HttpRequest2 request = new HttpRequest2();
            if (!MediaRequests.loadCount(request, this, filterName, category, payload)) {
                notifyError(3);
            } else {
                trackRequest(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After the request starts, a 258 message is queued to fire after
     * AppSettings.programlistLabelTimeout ms when that value is 0 or more. A negative value sets
     * no timeout, so the reply is only stored and never delivered. The handler does not read the
     * category placed in the message.
     */
    public final void requestLabelRefresh(int category) {
        try {
            HttpRequest2 request = new HttpRequest2();
            if (!MediaRequests.loadLabel(request, this, category)) {
                notifyError(4);
            } else {
                trackRequest(request);
                if (AppSettings.programlistLabelTimeout >= 0) {
                    Message message = handler.obtainMessage(258,
                            Integer.valueOf(category));
                    handler.sendMessageDelayed(message, AppSettings.programlistLabelTimeout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the top-recommended list; case 2 of onResult handles the reply, delivering and
     * caching it. Error 2 on a refused start.
     */
    public final void requestProgramList(int category) {
        try {
            HttpRequest2 request = new HttpRequest2();
            if (!MediaRequests.loadTopRecommend(request, this, category)) {
                notifyError(2);
            } else {
                trackRequest(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads programLists from disk. When this category has at least three cached programs, it
     * shows them at once as type 2 and schedules a network refresh 2000 ms later through message
     * 257. Otherwise the fetch is queued immediately, so it still runs on the handler's thread
     * rather than inside this call.
     */
    public final void loadProgramsForCategory(int category) {
        if (context == null) {
            return;
        }
        try {
            programLists = loadFetcherDatas(context);
            List<ProgramInfo> categoryData = null;
            if (programLists != null && programLists.size() > 0) {
                for (int i = 0; i < programLists.size(); i++) {
                    ProgramCategoryList categoryList = programLists.get(i);
                    if (categoryList != null && categoryList.category == category) {
                        categoryData = categoryList.data;
                        break;
                    }
                }
            }
            if (categoryData != null && categoryData.size() >= 3) {
                // show now
                notifyDatas(2, categoryData);
                Message message = new Message();
                message.obj = category;
                message.what = 257;
                handler.sendMessageDelayed(message, 2000L);
            } else {
                // load now
                Message message = new Message();
                message.obj = category;
                message.what = 257;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives results keyed by type: 1 and 6 carry an EpisodeList, 2 a List<ProgramInfo>, 3 an
     * Integer count, 4 the parsed label array and 5 a JSONObject. onResponseError gets the same
     * numbers as error codes.
     */
    public static interface DataListener {

        void onNotifyDatas(int msgId, Object results);

        void onResponseError(int error);
    }

}
