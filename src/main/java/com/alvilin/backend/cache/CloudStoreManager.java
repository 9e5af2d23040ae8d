/*
 * Keeps locally cached channel, channel URL, bookmark and activity records in step with a cloud
 * server, running its server sequence on one background handler thread. The sequence goes
 * checkIsInit, then tryInit if the server has no record of the device, then ensureDeviceInfo,
 * which uploads device info once and hands over to dispatchCache. dispatchCache routes to
 * clearItems when DataCache reports pending data for an item, which then asks for an upload;
 * otherwise uploadCache posts each pending item and operation and re-arms itself after
 * AppSettings.cloudUploadDuration. Failed init, device-info, clear and upload requests go through
 * scheduleRetry, whose static RETRY_COUNT is shared by all message types and cleared whenever
 * parseStatus sees status 0.
 */
package com.alvilin.backend.cache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.alvilin.backend.BackendManagerBase;
import com.alvilin.backend.BackendService;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.HttpBaseApi;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelUrl;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.util.BookmarkJson;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.cache.DataCache;
import com.alvilin.launcher.util.LauncherSettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudStoreManager extends BackendManagerBase {
    private BackendService service;
    private Handler mHandler;
    private DataCache mCache;
    //设备是否已经初始化
    private boolean mDeviceInited = false;
    /**
     * Upper bound on backed-off retries; loadRetryCount overrides it with a positive retry_time
     * from the cloud store config.
     */
    private static int MAX_RETRY_COUNT = 2;
    /**
     * Consecutive failures shared by every message type; parseStatus clears it on status 0 and the
     * public cache methods clear it before scheduling, so one item's failures add to another's
     * backoff.
     */
    private static int RETRY_COUNT = 0;
    //消息
    private static final int MSG_GET_DEVICE_ID = 24577;
    private static final int MSG_CHECK_ISINIT = 24578;
    private static final int MSG_TRY_INIT = 24579;
    private static final int MSG_UPLOAD_DATA = 24580;

    /**
     * MSG_LOOP_UPLOAD_CACHE goes through dispatchCache so clears are handled before uploads, while
     * MSG_UPLOAD_CACHE uploads directly.
     */
    private static final int MSG_LOOP_UPLOAD_CACHE = 28673;
    private static final int MSG_CLEAR_ITEMS = 28674;
    private static final int MSG_UPLOAD_CACHE = 28675;

    /**
     * Only stores references; the handler thread starts lazily on the first getHandler call.
     */
    public CloudStoreManager(BackendService service) {
        this.service = service;
        mCache = DataCache.getInstance(service);
    }

    /**
     * Reads retry_time from AppSettings.cloudStoreConfig; a missing, zero or negative value, an
     * empty config or malformed JSON leaves MAX_RETRY_COUNT at its last value, so an empty config
     * does not restore the default of 2.
     */
    private static void loadRetryCount() {
        String json = AppSettings.cloudStoreConfig;
        try {
            if (!StringUtil.isEmpty(json)) {
                JSONObject configObject = new JSONObject(json);
                int count = configObject.optInt("retry_time");
                if (count > 0) {
                    MAX_RETRY_COUNT = count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Cloud_Store_Thread looper, so every cache and network step below executes one at
     * a time in message order.
     */
    final class CloudHandler extends TaskHandler {

        public CloudHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHECK_ISINIT: {
                    checkIsInit();
                    break;
                }
                case MSG_GET_DEVICE_ID: {
                    uploadDeviceInfo();
                    break;
                }
                case MSG_TRY_INIT: {
                    tryInit();
                    break;
                }
                // Sent after a successful init, so device info reaches the server before the cache
                // is dispatched.
                case MSG_UPLOAD_DATA: {
                    ensureDeviceInfo();
                    break;
                }
                case MSG_CLEAR_ITEMS: {
                    clearItems();
                    break;
                }
                case MSG_UPLOAD_CACHE: {
                    uploadCache();
                    break;
                }
                case MSG_LOOP_UPLOAD_CACHE: {
                    dispatchCache();
                    break;
                }

            }
        }
    }

    //在后台监察一遍这个设备是否被初始化.
    private void checkIsInit() {
        // The device gets its id from the account server, or has it checked (and may be prebound).
        AccountApi.verifyDeviceId(service);
        // An empty id after verification marks the cloud store uninitialised and schedules
        // nothing; only a later checkDeviceInit tries again.
        String deviceId = AccountApi.getUuid(service);
        if (StringUtil.isEmpty(deviceId)) {
            LauncherSettings.setCloudStoreInit(service, false);
        } else {
            // The response must carry status 0 and isInit 1; an empty body, parse error or
            // non-zero status ends the check silently, with no retry.
            String resultJsonstr = HttpBaseApi.fetchString(buildUrl("/isInit/", deviceId));
            if (!StringUtil.isEmpty(resultJsonstr)) {
                try {
                    JSONObject json = new JSONObject(resultJsonstr);
                    int status = json.getInt("status");
                    if (status == 0) {
                        int isInit = json.getInt("isInit");
                        if (isInit == 1) {
                            Logger.info("CloudStore", "cloud server is init ======================= ");
                            //初始化设备信息
                            ensureDeviceInfo();
                            // Written after ensureDeviceInfo returns, so it is set even when the
                            // device-info upload failed and was queued for retry.
                            LauncherSettings.setCloudStoreInit(service, true);
                            mDeviceInited = true;
                        } else {
                            //如果设备是未初始化的， 需要初始化它.
                            scheduleMessage(MSG_TRY_INIT, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the device with /init by posting its id plus an empty array under each DataCache
     * item name, one "<item>":[] pair per item; JSON errors are only printed, so a partly built
     * body is still sent.
     */
    private void tryInit() {
        String deviceId = AccountApi.getUuid(service);
        JSONObject cotent = new JSONObject();
        JSONArray datas = new JSONArray();
        try {
            cotent.put("_id", deviceId);
            Iterator<String> itemIter = DataCache.items.iterator();
            while (itemIter.hasNext()) {
                String item = itemIter.next();
                //初始化的时候都传个空的JSONArray
                cotent.put(item, datas);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.verboseIfLauncherDebug("CloudStore", "init string -- " + cotent);
        String jsonPost = cotent.toString().trim();
        // parseStatus returns 1 for an empty or unparsable response, which counts as failure here.
        int status = parseStatus(AccountApi.postJson(buildUrl("/init", ""), jsonPost));
        if (status == 0) {
            Logger.info("CloudStore", "init devices success ============================== ");
            scheduleMessage(MSG_UPLOAD_DATA, 0);
            LauncherSettings.setCloudStoreInit(service, true);
        } else {
            scheduleRetry(MSG_TRY_INIT);
        }
    }

    @Override
    public void onCreate() {
        // Loads the configured retry limit before any retry can run; scheduleRetry reloads it too,
        // so config changes apply on the next failure.
        super.onCreate();
        //初始化它的一些基本配置信息
        loadRetryCount();

    }

    /**
     * Posts one item's operation to /operateItems and returns the raw response for the caller to
     * judge with parseStatus; being static, it needs no handler or instance.
     */
    public static String uploadItem(Context context, String itemName, String operate, Object elems) {
        String url = buildUrl("/operateItems", "");
        String cotent = buildUploadBody(context, itemName, operate, elems);
        String response = AccountApi.postJson(url, cotent);
        Logger.verboseIfLauncherDebug("CloudStore",
                "uploadDataToServer: item - " + itemName + " operate " + operate + " response -- " + response);
        return response;
    }

    /**
     * Concatenates base, path and params without adding separators, so callers supply the slash or
     * question mark themselves.
     */
    private static String buildUrl(String path, String params) {
        return HttpSetting.cloudServer + path + params;
    }

    /**
     * Backs off exponentially as 3000 * 2^(n-1): with MAX_RETRY_COUNT 2 the first failure waits
     * 3000 and the second 6000, while the third exceeds the limit, waits
     * AppSettings.cloudUploadDuration and resets the count so the next round starts at 3000 again.
     */
    private void scheduleRetry(int message) {
        loadRetryCount();
        int duration;
        RETRY_COUNT++;
        if (RETRY_COUNT <= MAX_RETRY_COUNT) {
            duration = (int) (3000 * Math.pow(2, (RETRY_COUNT - 1)));
        } else {
            //all failed, the end.
            duration = AppSettings.cloudUploadDuration;
            RETRY_COUNT = 0;
        }
        scheduleMessage(message, duration);
    }

    /**
     * Always writes id and create_time (current time divided by 1000); a non-discard record also
     * gets category from the joined tags and num from channelType, and only the tv_common_use item
     * adds used_time from channelCreateTime. A JSON error returns whatever fields were added so
     * far.
     */
    public static JSONObject channelToJson(Channel channel, boolean isDiscard, String item) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", channel.channelCode);
            long current = SystemUtil.getCurrentTime() / 1000;
            json.put("create_time", current);
            if (!isDiscard) {
                if ("tv_common_use".equals(item)) {
                    //add used time
                    json.put("used_time", channel.channelCreateTime);
                }
                json.put("category", StringUtil.join(channel.channelTags));
                json.put("num", channel.channelType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same pattern for a channel URL: url and create_time always, codec and channel_id only when
     * not discarding.
     */
    public static JSONObject channelUrlToJson(ChannelUrl channelUrl, boolean isDiscard) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", channelUrl.url);
            long current = SystemUtil.getCurrentTime() / 1000;
            json.put("create_time", current);
            if (!isDiscard) {
                json.put("codec", channelUrl.codec);
                json.put("channel_id", channelUrl.channelId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the /operateItems body with _id, Item, create_time, Operate and Elems; null elems
     * become an empty array, as in clear requests.
     */
    private static String buildUploadBody(Context context, String itemName, String operate, Object elems) {
        JSONObject json = new JSONObject();
        try {
            json.put("_id", AccountApi.getUuid(context));
            json.put("Item", itemName);

            long createTime = 0;
            // For the active item the records themselves are not sent: the first element's
            // create_time becomes the body's create_time and Elems is emptied, so
            // [{"create_time":T}] gives create_time T and Elems []; with no positive time the
            // current time is used.
            if ("active".equals(itemName) && elems instanceof JSONArray) {
                JSONArray dataArray = (JSONArray) elems;
                JSONObject data = dataArray.optJSONObject(0);
                if (data != null) {
                    createTime = data.optLong("create_time");
                }
                elems = new JSONArray();
            }
            if (createTime <= 0) {
                createTime = SystemUtil.getCurrentTime();
            }
            json.put("create_time", createTime);
            json.put("Operate", operate);
            if (elems != null) {
                json.put("Elems", elems);
            } else {
                json.put("Elems", new JSONArray());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.verboseIfLauncherDebug("CloudStore", "cotent - :" + json);

        return json.toString().trim();
    }

    /**
     * Sends the device id and device info as a GET query; on status 0 it stores
     * device_info_upload=1 in system settings so ensureDeviceInfo skips this step later, then
     * dispatches the cache at once, otherwise it retries itself with backoff.
     */
    private void uploadDeviceInfo() {
        boolean isOk = false;
        String url = buildUrl("/saveDeviceInfo?", AccountApi.buildDeviceIdParam(service) + "&" + AccountApi.getDeviceInfo());
        String resultJsonstr = HttpBaseApi.fetchString(url);
        int status = parseStatus(resultJsonstr);
        if (status == 0) {
            isOk = true;
        }
        if (isOk) {
            //set device uploaded. and dopost this device cache.
            Settings.System.putInt(service.getContentResolver(), "device_info_upload", 1);
            dispatchCache();
        } else {
            //status code is not 0;
            scheduleRetry(MSG_GET_DEVICE_ID);
        }
    }

    // status 0 means success and resets the retry count
    public static int parseStatus(String resultJsonstr) {
        // Default 1 means an empty body, malformed JSON or a missing status field is treated as
        // failure.
        int status = 1;
        if (!StringUtil.isEmpty(resultJsonstr)) {
            try {
                JSONObject json = new JSONObject(resultJsonstr);
                status = json.getInt("status");
                if (status == 0) {
                    RETRY_COUNT = 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return status;

    }

    /**
     * The flag lives in system settings, so it outlasts this instance; any value other than 1,
     * including a missing entry, means not uploaded.
     */
    private void ensureDeviceInfo() {
        boolean isUploaded = Settings.System.getInt(service.getContentResolver(), "device_info_upload", 0) == 1 ? true : false;
        if (!isUploaded) {
            //如果没传, 那需传一遍
            uploadDeviceInfo();
        } else {
            dispatchCache();
        }
    }

    /**
     * Stops at the first item for which DataCache.hasPending is true and hands over to clearItems,
     * which asks for an upload when done; only when no item has pending data does it call
     * uploadCache directly.
     */
    private void dispatchCache() {
        //1. loop items to find clear flag.
        boolean hasClear = false;
        Iterator<String> iterator = DataCache.items.iterator();
        while (iterator.hasNext()) {
            String itemName = iterator.next();
            if (mCache.hasPending(itemName)) {
                hasClear = true;
                break;
            }
        }
        if (hasClear) {
            clearItems();
        } else {
            //如果无clear标志, 那就上传cache吧.
            uploadCache();
        }
    }

    /**
     * Walks every item and operation pair and posts each non-empty pending array, removing a pair
     * from the cache only after status 0. The first failure schedules a retry of the whole pass
     * and returns, so pairs already sent stay removed and later ones wait. A full pass re-arms
     * MSG_LOOP_UPLOAD_CACHE after AppSettings.cloudUploadDuration, which keeps the periodic sync
     * running.
     */
    private void uploadCache() {
        Iterator<String> itemIter = DataCache.items.iterator();
        boolean isOk = true;
        while (itemIter.hasNext()) {
            String itemName = itemIter.next();
            Iterator<String> operateIter = DataCache.operates.iterator();
            while (operateIter.hasNext()) {
                String operate = operateIter.next();
                JSONArray upload = mCache.getPendingArray(itemName, operate);
                if (upload != null && upload.length() > 0) {
                    Logger.verboseIfLauncherDebug("CloudStore",
                            "upload item - " + itemName + " operate " + operate + " upload data -- " + upload);
                    String response = uploadItem(service, itemName, operate, upload);
                    int status = parseStatus(response);
                    isOk = status == 0;
                    if (isOk) {
                        mCache.removePending(itemName, operate);
                    } else {
                        scheduleRetry(MSG_UPLOAD_CACHE);
                        return;
                    }
                } else {
                    continue;
                }
            }
        }
        //loop done
        scheduleMessage(MSG_LOOP_UPLOAD_CACHE, AppSettings.cloudUploadDuration);
    }

    /**
     * Sends a clear request with empty Elems for each item that has pending data and resets its
     * clear flag on status 0; a failure retries the whole pass, and completion schedules an
     * immediate upload so pending records follow the clears.
     */
    private void clearItems() {
        String response;
        Iterator<String> itemIter = DataCache.items.iterator();
        while (itemIter.hasNext()) {
            String itemName = itemIter.next();
            if (mCache.hasPending(itemName)) {
                response = uploadItem(service, itemName, "clear", null);
                Logger.verboseIfLauncherDebug("CloudStore", "clear item response -- " + response);
                int status = parseStatus(response);
                if (status == 0) {
                    mCache.setClearFlag(itemName, false);
                } else {
                    scheduleRetry(MSG_CLEAR_ITEMS);
                    return;
                }
            }
        }
        scheduleMessage(MSG_UPLOAD_CACHE, 0);
    }

    /**
     * Posts to the cloud thread so cache writes are ordered with uploads; records are keyed by
     * channelCode.
     */
    public void cacheChannel(final String item, final String operate, final Channel channel) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                Logger.verboseIfLauncherDebug("CloudStore", "put ChannelData to cache -- item " + item + " operate - " + operate);
                boolean isDiscard = "discard".equals(operate);
                JSONObject json = channelToJson(channel, isDiscard, item);
                mCache.saveItem(channel.channelCode, item, operate, json.toString());
                // tv_common_use records are only stored and go up with a later pass; every other
                // item resets the retry count and queues a dispatch after 15000.
                if (!"tv_common_use".equals(item)) {
                    RETRY_COUNT = 0;
                    scheduleMessage(MSG_LOOP_UPLOAD_CACHE, 15000);
                }
            }
        });
    }

    /**
     * Keyed by url; the two branches differ only in the discard flag, and every change queues a
     * dispatch after 15000 with a fresh retry count.
     */
    public void cacheChannelUrl(final String item, final String operate, final ChannelUrl channelUrl) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                Logger.verboseIfLauncherDebug("CloudStore", "put ChannelUrlData to cache -- item " + item + " operate - " + operate);
                JSONObject json;
                if ("discard".equals(operate)) {
                    json = channelUrlToJson(channelUrl, true);
                    mCache.saveItem(channelUrl.url, item, operate, json.toString());
                } else {
                    json = channelUrlToJson(channelUrl, false);
                    mCache.saveItem(channelUrl.url, item, operate, json.toString());
                }
                RETRY_COUNT = 0;
                scheduleMessage(MSG_LOOP_UPLOAD_CACHE, 15000);
            }
        });
    }

    /**
     * Keyed by bookmark.id, with withDetail passed straight to BookmarkJson.
     */
    public void cacheBookmark(final String item, final String operate, final Bookmark bookmark, final boolean withDetail) {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                Logger.verboseIfLauncherDebug("CloudStore", "put BookmarkData to cache -- item " + item + " operate - " + operate);
                if ("discard".equals(operate)) {
                    JSONObject json = BookmarkJson.toJson(bookmark, true, withDetail);
                    mCache.saveItem(bookmark.id, item, operate, json.toString());
                } else {
                    JSONObject json = BookmarkJson.toJson(bookmark, false, withDetail);
                    mCache.saveItem(bookmark.id, item, operate, json.toString());
                }
                // Non-discard video_history writes wait for a later pass; every other write queues
                // MSG_UPLOAD_CACHE, which skips the clear check that MSG_LOOP_UPLOAD_CACHE runs.
                if (!"discard".equals(operate) && "video_history".equals(item)) {
                    //publish data 不触发上传数据
                    return;
                } else {
                    RETRY_COUNT = 0;
                    scheduleMessage(MSG_UPLOAD_CACHE, 15000);
                }
            }
        });
    }
    
    /**
     * Builds a bookmark whose only field set is id, taken from the URL, which becomes the cache
     * key.
     */
    public void cacheBookmarkByUrl(String item, String operate, String videoUrl, boolean withDetail) {
        Bookmark bookmark = new Bookmark();
        bookmark.id = videoUrl;
        cacheBookmark(item, operate, bookmark, withDetail);
    }

    /**
     * Unlike the single-record methods this runs on the caller's thread. Each channel becomes a
     * discard-shaped record (id and create_time only) keyed by channelCode, so a repeated code
     * keeps only the last channel; a null or empty list writes and schedules nothing.
     */
    public void cacheChannelList(final String item, List<Channel> list) {
        if (list != null && !list.isEmpty()) {
            Map<String, Object> data = new HashMap<String, Object>();
            Iterator<Channel> iterator = list.iterator();
            while (iterator.hasNext()) {
                Channel channel = iterator.next();
                JSONObject json = channelToJson(channel, true, item);
                data.put(channel.channelCode, json.toString());
            }
            mCache.saveCacheMap(item, data);
            scheduleMessage(MSG_LOOP_UPLOAD_CACHE, 15000);
        }
    }

    /**
     * Flags the item for a server-side clear, wipes its local records, then asks for clearItems at
     * once with a fresh retry count; runs on the caller's thread.
     */
    public void discardItem(String item) {
        RETRY_COUNT = 0;
        mCache.setClearFlag(item, true);
        //double security
        mCache.clearItem(item);
        scheduleMessage(MSG_CLEAR_ITEMS, 0);
    }

    @Override
    protected String getMessageName(int msg) {
        String msgString;
        switch (msg) {
            case MSG_GET_DEVICE_ID: {
                msgString = "MSG_GET_DEVICE_ID";
                break;
            }
            case MSG_CHECK_ISINIT: {
                msgString = "MSG_CHECK_ISINIT";
                break;
            }
            case MSG_TRY_INIT: {
                msgString = "MSG_TRY_INIT";
                break;
            }
            case MSG_UPLOAD_DATA: {
                msgString = "MSG_UPLOAD_DATA";
                break;
            }

            case MSG_LOOP_UPLOAD_CACHE: {
                msgString = "MSG_LOOP_UPLOAD_CACHE";
                break;
            }
            case MSG_CLEAR_ITEMS: {
                msgString = "MSG_CLEAR_ITEMS";
                break;
            }
            case MSG_UPLOAD_CACHE: {
                msgString = "MSG_UPLOAD_CACHE";
                break;
            }

            default: {
                msgString = "MSG_UNKNOW";
                break;
            }
        }
        return msgString;
    }

    @Override
    protected void startHandlerThread() {
        // Creates the thread and handler once; later calls reuse them.
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("Cloud_Store_Thread");
            thread.start();
            mHandler = new CloudHandler(thread.getLooper());
        }
    }

    @Override
    protected void stopHandlerThread() {
        // Drops queued messages and posted runnables, then quits the looper unless it is the main
        // looper.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            Looper looper = mHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }
        }
    }

    @Override
    protected Handler getHandler() {
        // Starts the thread on demand so the public methods can post before startHandlerThread has
        // been called elsewhere.
        if (mHandler == null) {
            startHandlerThread();
        }
        return mHandler;
    }

    @Override
    protected String getTag() {
        return "CloudStore";
    }

    /**
     * Starts the server sequence; after a successful check in this instance it only logs.
     */
    public void checkDeviceInit() {
        if (!mDeviceInited) {
            scheduleMessage(MSG_CHECK_ISINIT, 0);
        } else {
            Logger.info("CloudStore", "this deviceId is inited already no need check again >>>>>>>>>. ");
        }
    }

    /**
     * Stores one active record under the fixed key activeId with operate discard; it schedules
     * nothing and goes up with the next upload pass, where buildUploadBody sends only its
     * create_time.
     */
    public void addActiveRecord() {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    long current = SystemUtil.getCurrentTime();
                    JSONObject json = new JSONObject();
                    json.put("create_time", current);
                    mCache.saveItem("activeId", "active", "discard", json.toString());
                    Logger.verboseIfLauncherDebug("CloudStore", "create activity record ==========>>>>>>>>>>>>>>>>>>>>>");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads pending records at once, bypassing dispatchCache's clear check, with a fresh retry
     * count.
     */
    public void triggerUpload() {
        RETRY_COUNT = 0;
        scheduleMessage(MSG_UPLOAD_CACHE, 0);
    }
}
