/*
 * Wraps the device's HTTP calls to two backends: one rooted at HttpSetting.onlineCustomChannelsUrl
 * for device registration, account binding, pin codes, status reports and channel URLs, and one
 * rooted at HttpSetting.weixinTvDomain for Weixin QR codes, users, media, chats and activity
 * uploads. Device identity is a uuid kept in Settings.System under "uuid" and cached in the static
 * deviceUuid; most requests carry it as "deviceId=<uuid>" or "id=<uuid>", and a missing uuid is
 * obtained by registering with the server. Binding state lives in the usrName, usrID and
 * weixinBindId system settings, which the bind, unbind and check calls write or clear. Responses
 * are parsed as JSON, and failures are logged and turned into "", false, null or -1 rather than
 * thrown.
 */
package com.alvilin.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alvilin.common.Launcher;
import com.alvilin.common.api.http.HttpClientFactory;
import com.alvilin.common.api.http.HttpExecutor;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.weixin.db.WeixinDbManager;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.net.error.SslToken;
import com.alvilin.weixin.data.WeixinChatDatas;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and the only mutable state is deviceUuid plus the Settings.System
 * entries the methods read and write, so calls from any thread share one device identity.
 */
public final class AccountApi {
    private static final String TAG = "AccountApi";

    private static final String EQ = "=";

    private static final String AND = "&";

    public static final String API_PARAM_DEVICE_INFO_DEVICE = "device";

    public static final String API_PARAM_DEVICE_INFO_PRODUCT = "product";

    /**
     * Ends in "api=2&" so the device-info pairs from getDeviceInfo can be appended directly; most
     * other actions end in "?" and take a single "deviceId=..." or "id=..." parameter string.
     */
    public static final String API_ACTION_REGISTER = "/api/register?api=2&";

    public static final String API_ACTION_PREBIND = "/api/prebind?";

    public static final String API_ACTION_UNBIND = "/api/unbind?";

    public static final String API_ACTION_GET_CODE = "/api/getCode?";

    private static final String API_ACTION_CHECK_BIND = "/api/checkBind?";

    public static final String API_ACTION_CHECK_DEVICE_ID = "/api/checkDeviceId?";

    /**
     * Has no leading slash; uploadLogFile adds one when the configured log base URL does not
     * already end with "/".
     */
    private static final String API_ACTION_POST_LOGFILE = "log/upload";

    private static final String API_PARAM_DEVICE_INFO_WIFI_MAC = "wifi-mac";

    /**
     * Has no "?" because reportWeixinLog sends its data as a JSON body and passes an empty
     * parameter string.
     */
    private static final String API_ACTION_POST_WEIXIN_CONFIG = "/api_cli/report_log";

    private static final String API_ACTION_POST_DEVICE_STATUS = "/api/report?";

    private static final String API_PARAM_DEVICE_INFO_ETH_MAC = "eth-mac";

    private static final String API_ACTION_CATEGORY = "/api/category?";

    public static final String API_ACTION_CHANNELS = "/api/channels?api=3&";

    private static final String API_ACTION_WEIXIN_REQUEST_GET_QR = "/api_cli/get_qr?";

    private static final String API_ACTION_WEIXIN_REQUEST_SET_ACT = "/api_cli/set_act?";

    private static final String API_ACTION_WEIXIN_REQUEST_GET_USERIMAGE = "/api_cli/get_users?";

    private static final String API_ACTION_WEIXIN_REQUEST_GET_STAT = "/api_cli/get_stat?";

    private static final String API_ACTION_WEIXIN_REQUEST_MEDIA = "/api_cli/media?";

    /**
     * Has no trailing "?"; unbindWeixin starts its parameter string with "?id=" to make the query.
     */
    private static final String API_ACTION_WEIXIN_REQUEST_COMPEL_UNBIND = "/api_cli/compel_unbind";

    public static final String API_ACTION_WEIXIN_REQUEST_CHAT = "/api_cli/chat?";

    private static final String API_PARAM_UUID = "uuid";

    private static final String API_PARAM_DEVICE_ID = "deviceId";

    private static final String API_PARAM_CODE = "code";

    private static final String API_PARAM_CODE_TEXT = "description";

    private static final String API_PARAM_USER_NAME = "usrName";

    private static final String API_PARAM_USER_ID = "usrID";

    private static final String API_PARAM_REFRESH_TIME = "time";

    private static final String API_PARAM_FORCE = "force";

    private static final String API_PARAM_INDEX = "index";

    private static final String API_PARAM_WEIXIN_QRCODE = "weixinQrcode";

    private static final String API_PARAM_ID = "id";

    private static final String API_PARAM_STATUS = "status";

    private static final String API_PARAM_PID = "pid";

    private static final String API_PARAM_TITLE = "title";

    private static final String API_PARAM_LENGTH = "length";

    private static final String API_PARAM_OFFSET = "offset";

    private static final String API_PARAM_DESCRIPTION = "decription";

    private static final String API_PARAM_CATEGORY_ID = "category_id";

    private static final String API_PARAM_IMG_URL = "img_url";

    public static final String API_PARAM_MOD = "mod";

    public static final String API_PARAM_ETH = "eth_mac";

    public static final String API_PARAM_WIFI = "wifi_mac";

    public static final String API_PARAM_CNT = "succeedCount";

    public static final String API_PARAM_TIME = "reportTime";

    public static final String API_PARAM_PRODUCT = "weixinClientInfo";

    public static final String API_PARAM_API_NAME = "api";

    public static final String API_WEIXIN_PARAM_REASON = "errorCode";

    /**
     * Same path as the media query action; deleteWeixinMedia selects deletion by sending mod=del
     * instead of mod=query.
     */
    public static final String API_ACTION_WEIXIN__DELETE_PHOTOS = "/api_cli/media?";

    public static final String API_PARAM_MOD_DEL = "del";

    public static final String API_PARAM_MOD_QUERY = "query";

    public static final String API_PARAM_MEDIA_TYPE = "type";

    public static final String API_PARAM_MEDIA_TYPE_IMAGE = "image";

    private static final String API_PARAM_WEIXIN_BIND_ID = "weixinBindId";

    private static final String API_WEIXIN_PARAM_ERROR_CODE = "err";

    private static final String API_WEIXIN_PARAM_DATA = "data";

    private static final String API_WEIXIN_PARAM_NICKNAME = "nickname";

    private static final String API_WEIXIN_PARAM_HEADIMGURL = "headimgurl";

    private static final String API_WEIXIN_PARAM_IMAGE = "image";

    private static final String API_WEIXIN_PARAM_MSG = "msg";

    /**
     * The only "msg" value that checkWeixinBind accepts as a valid bind-state answer.
     */
    private static final String API_WEIXIN_CHECK_BIND_ID_SUCCESS = "no-error";

    private static final String API_WEIXIN_PARAM_OPENID = "openid";

    /**
     * Process-wide cache of the device uuid, filled by getUuid from settings or by
     * fetchUuidFromServer after registration; once non-empty, getUuid returns it without reading
     * settings again, and clearUserData leaves it unchanged.
     */
    private static String deviceUuid = null;

    /**
     * Returns -1 when no device id can be found or registered, 1 only when the check call returns
     * an empty body and a prebind attempt answers code 1 without user info, and 0 in every other
     * case, including a server that rejects the id.
     */
    public final static int verifyDeviceId(Context context) {
        // If we know the uuid (one saved before or server gave us one),
        // compose request url with uuid, otherwise get new one
        // from server.

        String uuid = Settings.System.getString(context.getContentResolver(), API_PARAM_UUID);
        // A stored value counts as valid only if it is non-empty and contains no "<...>" segment,
        // so a value such as "a<b>" is treated as absent and triggers a fresh registration.
        boolean hasValidUuid = (StringUtil.isEmpty(uuid)) ? false : !(Pattern.compile("<.+>")
                .matcher(uuid).find());

        String param = null;
        if (hasValidUuid) {
            param = new StringBuilder().append(API_PARAM_DEVICE_ID).append(EQ).append(uuid)
                    .toString();
        } else {
            // On success fetchUuidFromServer also stores the new uuid in settings and in
            // deviceUuid, so later getUuid calls see it.
            String fetshedUuid = fetchUuidFromServer(context);
            param = StringUtil.isEmpty(fetshedUuid) ? "" : new StringBuilder()
                    .append(API_PARAM_DEVICE_ID).append(EQ).append(fetshedUuid).toString();
        }

        // An empty param here means registration returned no deviceId, so no check request is
        // made.
        if (StringUtil.isEmpty(param)) {
            // Failed to get a valid device ID
            return -1;
        }

        String result = HttpBaseApi.fetchString(buildBaseUrl(API_ACTION_CHECK_DEVICE_ID, param));
        boolean validId = false;
        if (!StringUtil.isEmpty(result)) {
            try {
                // getInt and getString throw when "code" or "description" is missing, so a reply
                // lacking either falls into the catch below and the method returns 0.
                JSONObject object = new JSONObject(result);
                int code = object.getInt(API_PARAM_CODE);
                String codeText = object.getString(API_PARAM_CODE_TEXT);
                // Code -1 means the server rejected this id: local user info and custom channel
                // data are wiped and a new uuid is registered, overwriting the stored one, while
                // the result stays 0.
                if (code == -1) {

                    Log.w(TAG, "checkUuid result: " + codeText);
                    // Store server uuid if needed.
                    clearUserData(context);
                    fetchUuidFromServer(context);
                } else {
                    Log.v(TAG, "checkUuid result: " + codeText);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty check response leads to a prebind attempt only when a home-stay id is
            // configured and no user name is stored yet; the request sends
            // "deviceId=<uuid>&usrID=<home-stay id>".
            if (!StringUtil.isEmpty(AppSettings.sHomeStayId) && !isBoundWithServer(context)) {
                // try prebind account
                String preBindResult = HttpBaseApi.fetchString(buildBaseUrl(API_ACTION_PREBIND, param + AND
                        + API_PARAM_USER_ID + EQ + AppSettings.sHomeStayId));
                // When the prebind reply carries both usrName and usrID they are saved and the
                // result stays 0; otherwise the reply is read for "code", and only code 1 yields
                // 1. A reply that is not a JSON object throws and is logged here.
                if (!saveUserInfo(context, preBindResult)) {
                    try {
                        JSONObject object = new JSONObject(preBindResult);
                        int code = object.getInt(API_PARAM_CODE);
                        if (code == 1) {
                            validId = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return validId ? 1 : 0;
    }

    /**
     * Sends one log file as a multipart POST with the device id, model, version code, total file
     * count and upload time, then returns the integer "code" from the JSON reply; any connection,
     * I/O or parse failure returns -1, and a reply with no entity returns -1 as well.
     */
    public final static int uploadLogFile(String path, String deviceId, int logNumber, long time) {
        String full_url;
        // Joins base and path with exactly one slash: a base "x/" and a base "x" both give
        // "x/log/upload".
        if (HttpSetting.logcatUrl.endsWith("/")) {
            full_url = HttpSetting.logcatUrl + API_ACTION_POST_LOGFILE;
        } else {
            full_url = HttpSetting.logcatUrl + "/" + API_ACTION_POST_LOGFILE;
        }

        // Uses its own client rather than HttpClientFactory so it can set a 5000 ms connect
        // timeout, a 5000 ms socket read timeout and HTTP/1.1 for this upload.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
        httpclient.getParams().setParameter("http.socket.timeout", 5000);
        httpclient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);

        HttpPost httppost = new HttpPost(full_url);
        File file = new File(path);
        Logger.verbose(TAG, "file size = " + file.length());

        HttpEntity resEntity = null;
        int status = -1;
        try {
            MultipartEntity reqEntity = new MultipartEntity();
            reqEntity.addPart(API_PARAM_DEVICE_ID, new StringBody(deviceId));
            reqEntity.addPart("model", new StringBody(Build.MODEL));
            reqEntity.addPart("versionCode", new StringBody(Launcher.versionCode));
            reqEntity.addPart("totalFileNumber", new StringBody(String.valueOf(logNumber)));
            reqEntity.addPart("uploadTime", new StringBody(String.valueOf(time)));

            FileBody bin = new FileBody(file);
            reqEntity.addPart("file", bin);
            httppost.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(httppost);
            resEntity = response.getEntity();
            if (resEntity != null) {
                String result = EntityUtils.toString(resEntity, "utf-8");
                Logger.verboseIfLauncherDebug(TAG, "postLogFile response == " + result);
                JSONObject object = new JSONObject(result);
                // The status is set only after the whole body has been read and parsed; a reply
                // without an integer "code" throws and the method returns -1.
                status = object.getInt(API_PARAM_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Consuming the entity releases the underlying connection; if that fails, the already
        // parsed status is still returned.
        if (resEntity != null) {
            try {
                resEntity.consumeContent();
            } catch (Exception e) {
                e.printStackTrace();
                return status;
            }
        }
        try {
            // Shutting down the connection manager closes this one-off client's connections; a
            // failure here is only logged and does not change the result.
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Asks for chat data for one bound Weixin user from position chatsCount onward and maps the
     * reply with Gson. Malformed JSON leaves the empty WeixinChatDatas created above, but a null
     * or empty reply makes Gson return null, so callers can receive null.
     */
    public final static WeixinChatDatas getWeixinChats(String bindId, int chatsCount, Context mContext) {
        WeixinChatDatas data = new WeixinChatDatas();
        StringBuilder param = new StringBuilder();
        // Builds "mod=query&id=<uuid>&pid=<bindId>&index=<chatsCount>"; the values are appended
        // without URL encoding.
        param.append(API_PARAM_MOD).append("=").append(API_PARAM_MOD_QUERY).append("&id=")
                .append(getUuid(mContext)).append("&pid=").append(bindId).append("&index=")
                .append(chatsCount);
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_CHAT, param.toString());
        String result = HttpBaseApi.fetchString(url);
        Logger.verboseIfLauncherDebug(TAG, "getWeixinChats = url = " + url + "/n reuslt = "
                + result);
        Gson gson = new Gson();
        try {
            data = gson.fromJson(result, WeixinChatDatas.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Builds the query used for registration, for example
     * "eth-mac=<mac>&wifi-mac=<mac>&device=<name>&product=<name>". MAC pairs follow HashMap
     * iteration order, and each matching interface adds its own pair, so two eth interfaces
     * produce two eth-mac pairs.
     */
    public final static String getDeviceInfo() {
        StringBuilder buff = new StringBuilder();
        HashMap<String, String> macs = getMacAddresses();
        Iterator<String> it = macs.keySet().iterator();
        while (it.hasNext()) {
            String ethKey = it.next();
            if (ethKey.startsWith("eth")) {
                buff.append(AccountApi.API_PARAM_DEVICE_INFO_ETH_MAC + EQ + macs.get(ethKey)
                        + AND);
            } else if (ethKey.startsWith("wlan")) {
                buff.append(AccountApi.API_PARAM_DEVICE_INFO_WIFI_MAC + EQ + macs.get(ethKey)
                        + AND);
            }
        }
        buff.append(API_PARAM_DEVICE_INFO_DEVICE + EQ + Build.DEVICE + AND);
        buff.append(API_PARAM_DEVICE_INFO_PRODUCT + EQ + Build.PRODUCT);
        // Spaces in any part, such as a build product name with a space, become underscores, since
        // the values are not otherwise URL-encoded.
        String info = buff.toString().replace(" ", "_");
        Log.v(TAG, "get device info is: " + info);
        return info;
    }

    /**
     * Posts a caller-supplied JSON status document to "/api/report?deviceId=<uuid>" and returns
     * the response body, or "" when no device id is available or the post fails.
     */
    public final static String reportStatus(Context context, String jsonStr) {
        String idParam = buildDeviceIdParam(context);
        if (StringUtil.isEmpty(idParam)) {
            // Failed to get a valid device ID
            return "";
        }
        return postJson(buildBaseUrl(API_ACTION_POST_DEVICE_STATUS, idParam), jsonStr);
    }

    /**
     * Posts a JSON body and returns the response text only for HTTP 200; every other status, and
     * any exception, returns "" after logging.
     */
    public static final String postJson(String url, String json) {
        InputStream input = null;
        DefaultHttpClient client = HttpClientFactory.createClient();
        try {
            HttpPost request = HttpClientFactory.buildPost(url);
            StringEntity reqEntity = new StringEntity(json, "UTF-8");
            reqEntity.setContentType("application/json");
            request.setEntity(reqEntity);
            HttpResponse response = HttpExecutor.execute(request, client);
            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_OK:
                    input = HttpClientFactory.getContentStream(response.getEntity());
                    Log.v(TAG, "post string to server success");
                    // The finally block still runs after this return, so the response stream is
                    // closed once StringUtil.readStream has read it.
                    return StringUtil.readStream(input);

                case HttpStatus.SC_FORBIDDEN:
                    // A 403 entity is passed to SslToken.checkTokenExpired instead of being
                    // consumed here.
                    SslToken.checkTokenExpired(response.getEntity());
                    break;

                // Redirect statuses are not followed; they fall through to the default branch,
                // which discards the body, and the method returns "".
                case HttpStatus.SC_MOVED_PERMANENTLY:

                case HttpStatus.SC_TEMPORARY_REDIRECT:

                default:
                    response.getEntity().consumeContent();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(input);
        }

        Log.v(TAG, "post string to server failed");
        return "";
    }

    /**
     * Reports the channel currently playing, or a stopped state, to the Weixin activity endpoint.
     * status 0 or a null channel sends only id, status and category_id=0; otherwise the channel
     * code, URL-encoded name and length and offset of -1 are added. The result is the reply's
     * "data" flag when "err" is 0, else false.
     */
    public final static boolean uploadChannel(Context context, int status, Channel data) {
        StringBuilder param = new StringBuilder();
        param.append(API_PARAM_ID).append(EQ).append(getUuid(context));
        param.append(AND);
        param.append(API_PARAM_STATUS).append(EQ).append(status);
        param.append(AND);
        param.append(API_PARAM_CATEGORY_ID).append(EQ).append("0");
        if (data != null && status != 0) {
            param.append(AND);
            param.append(API_PARAM_PID).append(EQ).append(data.channelCode);
            param.append(AND);
            // The one-argument URLEncoder.encode uses the platform default charset, so non-ASCII
            // channel names are percent-encoded in that charset.
            param.append(API_PARAM_TITLE).append(EQ).append(URLEncoder.encode(data.channelName));
            param.append(AND);
            param.append(API_PARAM_LENGTH).append(EQ).append("-1");
            param.append(AND);
            param.append(API_PARAM_OFFSET).append(EQ).append("-1");
        }
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_SET_ACT, param.toString());
        Logger.verboseIfLauncherDebug(TAG, "uploadDataToWeixin  url = " + url);
        String result = HttpBaseApi.fetchString(url);
        Logger.verboseIfLauncherDebug(TAG, "uploadDataToWeixin  result = " + result);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                // optInt returns 0 when "err" is missing and optBoolean returns false when "data"
                // is missing, so a reply without "err" is read as no error and its result depends
                // only on "data".
                int errCode = object.optInt(API_WEIXIN_PARAM_ERROR_CODE);
                boolean isSuccess = object.optBoolean(API_WEIXIN_PARAM_DATA);
                // 0是没有错误
                if (errCode == 0) {
                    return isSuccess;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Reports a bookmark's playback state to the Weixin activity endpoint. category_id is the
     * bookmark's category, or 1 when there is no bookmark or its category is 0. Detail fields are
     * sent only when status is non-zero and a bookmark is given.
     */
    public final static boolean uploadBookmark(Context context, int status, Bookmark data) {
        StringBuilder param = new StringBuilder();
        param.append(API_PARAM_ID).append(EQ).append(getUuid(context));
        param.append(AND);
        param.append(API_PARAM_STATUS).append(EQ).append(status);
        if (data != null && data.category != 0) {
            param.append(AND);
            param.append(API_PARAM_CATEGORY_ID).append(EQ).append(data.category);
        } else {
            param.append(AND);
            param.append(API_PARAM_CATEGORY_ID).append(EQ).append(1);
        }

        if (data != null && status != 0) {
            param.append(AND);
            param.append(API_PARAM_PID).append(EQ).append(data.id);
            param.append(AND);
            // A zero duration sends length and offset of -2; otherwise both are whole seconds by
            // integer division, so a duration of 90500 ms and a position of 30999 ms send
            // length=90 and offset=30.
            if (data.duration == 0) {
                param.append(API_PARAM_LENGTH).append(EQ).append("-2");
                param.append(AND);
                param.append(API_PARAM_OFFSET).append(EQ).append("-2");
            } else {
                param.append(API_PARAM_LENGTH).append(EQ).append(data.duration / 1000);
                param.append(AND);
                param.append(API_PARAM_OFFSET).append(EQ).append(data.lastPosition / 1000);
            }
            param.append(AND);
            // The index parameter repeats the category value already sent as category_id.
            param.append(API_PARAM_INDEX).append(EQ).append(data.category);
            param.append(AND);
            param.append(API_PARAM_DESCRIPTION).append(EQ).append(URLEncoder.encode(data.description));
            param.append(AND);
            param.append(API_PARAM_IMG_URL).append(EQ).append(URLEncoder.encode(data.imgUrl));
            param.append(AND);
            param.append(API_PARAM_TITLE).append(EQ).append(URLEncoder.encode(data.title));
        }
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_SET_ACT, param.toString());
        Logger.verboseIfLauncherDebug(TAG, "uploadDataToWeixin url = " + url);
        // retry only while the server returns nothing
        for (int i = 0; i < 2; i++) {
            String result = HttpBaseApi.fetchString(url);
            Logger.verboseIfLauncherDebug("WeixinManager", "uploadDataToWeixin  result = " + result);
            if (!StringUtil.isEmpty(result)) {
                try {
                    JSONObject object = new JSONObject(result);
                    int errCode = object.optInt(API_WEIXIN_PARAM_ERROR_CODE);
                    boolean isSuccess = object.optBoolean(API_WEIXIN_PARAM_DATA);
                    // 0是没有错误
                    if (errCode == 0) {
                        return isSuccess;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any non-empty reply ends the loop: a non-zero "err" or unparsable JSON returns
                // false without a second attempt.
                return false;
            }
        }
        return false;
    }

    /**
     * Posts a JSON report such as {"deviceId":..., "reportTime":<ms>, "succeedCount":reCode,
     * "api":"weixinClientInfo", "errorCode":[...]} to the Weixin log endpoint; it returns true
     * when the post yields any non-empty body.
     */
    public final static boolean reportWeixinLog(Context context, int reCode,
            HashSet<String> errorCode) {
        String device_id = getUuid(context);
        JSONObject jObject = new JSONObject();
        JSONArray reasons = new JSONArray();
        try {
            jObject.put("deviceId", device_id);
            jObject.put(API_PARAM_TIME, System.currentTimeMillis());
            jObject.put(API_PARAM_CNT, reCode);
            jObject.put(API_PARAM_API_NAME, API_PARAM_PRODUCT);
            // With a null set the errorCode key is left out entirely; with a set, the array order
            // follows HashSet iteration and is not fixed.
            if (errorCode != null) {
                for (String reasonCode : errorCode) {
                    reasons.put(reasonCode);
                }
                jObject.put(API_WEIXIN_PARAM_REASON, reasons);
            }
            String jsonStr = jObject.toString();
            jsonStr = jsonStr.trim();
            String url = buildWeixinUrl(API_ACTION_POST_WEIXIN_CONFIG, "");
            Log.d(TAG, "postWeixinConfig postJson = " + jsonStr);
            String postResult = AccountApi.postJson(url, jsonStr);
            if (!StringUtil.isEmpty(postResult)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the Weixin server whether this device is bound, optionally through the cached fetch,
     * and returns the "data" flag only when "msg" is "no-error". checkAppUnBind decides the side
     * effect: when false, a bound answer stores the uuid as weixinBindId; when true, any failed or
     * unrecognised reply clears weixinBindId, while a valid "not bound" answer returns false
     * without clearing it.
     */
    public final static boolean checkWeixinBind(Context context, boolean checkAppUnBind,
            boolean hasCache) {
        boolean isBind = false;

        String device_id = getUuid(context);
        StringBuilder param = new StringBuilder();
        param.append(API_PARAM_ID).append(EQ).append(device_id);
        param.append(AND);
        param.append(API_PARAM_FORCE).append(EQ).append("false");
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_GET_STAT, param.toString());
        Logger.verboseIfLauncherDebug(TAG, "checkWeixinBindState url = " + url);
        String result = "";
        if (hasCache) {
            // fetchStringCached lets callers avoid a network round trip; hasCache false always
            // goes to the network.
            result = HttpBaseApi.fetchStringCached(url);
            Logger.verboseIfLauncherDebug(TAG, "checkWeixinBindState result hasCache= " + result);
        } else {
            result = HttpBaseApi.fetchString(url);
            Logger.verboseIfLauncherDebug(TAG, "checkWeixinBindState result noCache= " + result);
        }
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                String msg = object.optString(API_WEIXIN_PARAM_MSG);
                isBind = object.optBoolean(API_WEIXIN_PARAM_DATA);
                if (msg != null && msg.equals(API_WEIXIN_CHECK_BIND_ID_SUCCESS)) {
                    if (!checkAppUnBind && isBind) {
                        saveWeixinBindId(context, device_id);
                    }
                    return isBind;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached on an empty reply, a parse error or any msg other than "no-error"; the stored
        // bind id is wiped only when the caller asked for the unbind check.
        if (checkAppUnBind) {
            saveWeixinBindId(context, "");
        }
        return false;

    }

    /**
     * Registers the device with its MAC addresses and build names and returns the "deviceId" from
     * the reply. A non-empty id is persisted to settings and to deviceUuid together; an empty
     * reply, a missing field or any exception returns "" and changes nothing.
     */
    public final static String fetchUuidFromServer(Context context) {
        String uuid = "";
        try {
            String result = HttpBaseApi.fetchString(buildBaseUrl(API_ACTION_REGISTER, getDeviceInfo()));
            Logger.verboseIfLauncherDebug(TAG, "getUuidFromServer response:" + result);
            if (!StringUtil.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                uuid = json.optString(API_PARAM_DEVICE_ID);
                if (!StringUtil.isEmpty(uuid)) {
                    Settings.System.putString(context.getContentResolver(), API_PARAM_UUID, uuid);
                    deviceUuid = uuid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Plain concatenation: the action string supplies the "?" or "?api=N&" so that param can be a
     * bare "name=value" list.
     */
    private static String buildBaseUrl(String action, String param) {
        return HttpSetting.onlineCustomChannelsUrl + action + param;
    }

    /**
     * Maps each interface whose display name starts with "wlan" or "eth" to the text in
     * /sys/class/net/<name>/address, skipping interfaces whose file reads as empty.
     */
    public final static HashMap<String, String> getMacAddresses() {

        HashMap<String, String> map = new HashMap<String, String>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                final String name = intf.getDisplayName();
                // An exception while reading any one interface ends the whole scan, and the
                // entries collected so far are returned.
                if (name.startsWith("wlan") || name.startsWith("eth")) {
                    String address = StringUtil.readFile(new File("/sys/class/net/" + name
                            + "/address"));
                    if (!address.equals("")) {
                        Logger.verboseIfLauncherDebug(TAG, "get mac address: " + address);
                        map.put(name, address);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Forces the server to unbind the Weixin user identified by bindId from this device and
     * returns the reply's "data" flag; the local weixinBindId setting is not changed here.
     */
    public final static boolean unbindWeixin(Context context, String bindId) {
        String device_id = getUuid(context);
        StringBuilder param = new StringBuilder();
        // The leading "?" is needed because the compel-unbind action string ends without one.
        param.append("?id=").append(device_id);
        param.append("&openid=").append(bindId);
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_COMPEL_UNBIND, param.toString());
        String result = HttpBaseApi.fetchString(url);
        Logger.verboseIfLauncherDebug(TAG, "unbindWeixin~~~  result = " + result);
        if (StringUtil.isEmpty(result)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(result);
            boolean data = object.optBoolean(API_WEIXIN_PARAM_DATA);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests a pairing code and returns it joined with its refresh time, so a code of 1234 with
     * time 300 gives "1234,300"; both "code" and "time" must be present or "" is returned.
     */
    public final static String getPinCode(Context context) {
        String param = buildDeviceIdParam(context);
        if (StringUtil.isEmpty(param)) {
            // Failed to get a valid device ID
            return "";
        }
        String result = HttpBaseApi.fetchString(buildBaseUrl(API_ACTION_GET_CODE, param));
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                String code = object.getString(API_PARAM_CODE);
                int time = object.getInt(API_PARAM_REFRESH_TIME);
                Log.v(TAG, "get pincode from server is: " + code + ", timeout is: " + time);
                return code + "," + time;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * Mirrors buildBaseUrl for the Weixin domain; the action supplies any "?" the query needs.
     */
    private static String buildWeixinUrl(String action, String param) {
        return HttpSetting.weixinTvDomain + action + param;
    }

    /**
     * Stores usrName and usrID from a bind reply and returns true only when both are non-empty. An
     * empty reply or the literal "false" means not bound. clearUserData runs first so custom
     * channel data from any earlier account is dropped before the new user is written; its blank
     * name and id are then overwritten.
     */
    private static boolean saveUserInfo(Context context, String result) {
        if (StringUtil.isEmpty(result) || result.equals("false")) {
            // Failed to get user info from server.
            return false;
        }
        try {
            JSONObject json = new JSONObject(result);
            String usrName = json.getString(API_PARAM_USER_NAME);
            String usrID = json.getString(API_PARAM_USER_ID);
            if (!StringUtil.isEmpty(usrName) && !StringUtil.isEmpty(usrID)) {
                clearUserData(context);
                // save user info to system setting
                Settings.System.putString(context.getContentResolver(), API_PARAM_USER_NAME,
                        usrName);
                Settings.System.putString(context.getContentResolver(), API_PARAM_USER_ID, usrID);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Asks the server for the current binding and saves it locally; true means the server returned
     * user info that is now stored.
     */
    public final static boolean checkBindStatus(Context context) {
        String param = buildDeviceIdParam(context);
        if (StringUtil.isEmpty(param)) {
            return false;
        }
        String result = HttpBaseApi.fetchString(buildBaseUrl(API_ACTION_CHECK_BIND, param));
        Log.v(TAG, "get bind status from server is: " + result);
        return saveUserInfo(context, result);
    }

    /**
     * Returns the result of Settings.System.putString; an empty weixinId makes isWeixinBound
     * report false.
     */
    private static boolean saveWeixinBindId(Context context, String weixinId) {
        return Settings.System.putString(context.getContentResolver(), API_PARAM_WEIXIN_BIND_ID,
                weixinId);
    }

    /**
     * Returns true without a request when no user name is stored locally. When bound, only a
     * literal "false" reply clears local data and returns true; an empty reply, any other text or
     * a missing device id returns false, so network failures never unbind locally.
     */
    public final static boolean isUnboundOnServer(Context context) {
        if (isBoundWithServer(context)) {
            String param = buildDeviceIdParam(context);
            if (StringUtil.isEmpty(param)) {
                return false;
            }
            String result = HttpBaseApi.fetchString(buildBaseUrl(API_ACTION_CHECK_BIND, param));
            Log.v(TAG, "check bind status from server is: " + result);
            if (!StringUtil.isEmpty(result) && result.equals("false")) {
                Log.v(TAG, "already unbind account on server side");
                clearUserData(context);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a reply body of exactly "true" counts as success and clears local user and custom
     * channel data; anything else leaves local state untouched.
     */
    public final static boolean unbindAccount(Context context) {
        boolean result = false;
        String param = buildDeviceIdParam(context);
        if (StringUtil.isEmpty(param)) {
            return result;
        }
        String unbindResult = HttpBaseApi.fetchString(buildBaseUrl(API_ACTION_UNBIND, param));
        Log.v(TAG, "get unbind status from server is: " + unbindResult);

        if (unbindResult != null && (unbindResult.equals("true"))) {
            clearUserData(context);
            result = true;
        }

        return result;
    }

    /**
     * Purely local: bound means a non-empty usrName in system settings, with no server check.
     */
    public final static boolean isBoundWithServer(Context context) {
        String name = getUserName(context);
        if (!StringUtil.isEmpty(name)) {
            Log.v(TAG, "already bind with server");
            return true;
        } else {
            Log.v(TAG, "not bind with server yet");
            return false;
        }
    }

    public final static boolean isWeixinBound(Context context) {
        String name = Settings.System
                .getString(context.getContentResolver(), API_PARAM_WEIXIN_BIND_ID);
        if (!StringUtil.isEmpty(name)) {
            Logger.verboseIfLauncherDebug("WeixinApi", "already bind with Weixin");
            return true;
        } else {
            Logger.verboseIfLauncherDebug("WeixinApi", "not bind with Weixin yet");
            return false;
        }
    }

    /**
     * Returns "deviceId=<uuid>" from the cached or stored uuid, registering with the server when
     * none exists. Unlike verifyDeviceId, it does not reject stored values containing "<...>".
     */
    public final static String buildDeviceIdParam(Context context) {
        String uuid = getUuid(context);
        if (StringUtil.isEmpty(uuid)) {
            // try to get new uuid from server
            if (AbsMediaPlayer.isWeboxDevice()) {
                return "";
            }
            String fetchedUuid = fetchUuidFromServer(context);
            if (!StringUtil.isEmpty(fetchedUuid)) {
                return new StringBuilder().append(API_PARAM_DEVICE_ID).append(EQ)
                        .append(fetchedUuid).toString();
            }
            return "";
        }

        return new StringBuilder().append(API_PARAM_DEVICE_ID).append(EQ).append(uuid).toString();
    }

    /**
     * Returns the cached uuid, reading the "uuid" setting only while the cache is empty and a
     * context is given; it can return null or "" when nothing is stored.
     */
    public final static String getUuid(Context context) {
        if (!StringUtil.isEmpty(deviceUuid)) {
            return deviceUuid;
        }
        if (context != null) {
            deviceUuid = Settings.System.getString(context.getContentResolver(), API_PARAM_UUID);
        }
        return deviceUuid;
    }

    public final static String getUserName(Context context) {
        return Settings.System.getString(context.getContentResolver(), API_PARAM_USER_NAME);
    }

    /**
     * Only builds the URL; the caller fetches it. "" means no device id could be found or
     * registered.
     */
    public final static String getCategoryUrl(Context context) {
        String param = buildDeviceIdParam(context);
        if (StringUtil.isEmpty(param)) {
            // Failed to get a valid device ID
            return "";
        }
        return HttpSetting.onlineCustomChannelsUrl + API_ACTION_CATEGORY + param;
    }

    public final static String getChannelsUrl(Context context) {
        String param = buildDeviceIdParam(context);
        if (StringUtil.isEmpty(param)) {
            // Failed to get a valid device ID
            return "";
        }
        return HttpSetting.onlineCustomChannelsUrl + API_ACTION_CHANNELS + param;
    }

    /**
     * Prefers the QR string saved in settings and fetches a new one only when none is saved; a
     * fetched value is saved for later calls, and null is returned when both are missing.
     */
    public final static String getWeixinQrcode(Context context) {
        String qrcode = getCachedWeixinQrcode(context);
        if (StringUtil.isEmpty(qrcode)) {
            qrcode = fetchOnlineWeixinQr(context);
            if (!StringUtil.isEmpty(qrcode)) {
                Settings.System.putString(context.getContentResolver(), API_PARAM_WEIXIN_QRCODE,
                        qrcode);
            }
        }
        return qrcode;
    }

    /**
     * Fetches the users bound to this device and replaces the local database's user list with
     * them, each marked bindStatus 1. A reply with err 0 but no "data" array syncs an empty list;
     * a non-zero err or an empty reply leaves the database untouched.
     */
    public final static void updateWeixinUsers(Context context) {
        StringBuilder user_id = new StringBuilder();
        user_id.append("id=").append(getUuid(context));
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_GET_USERIMAGE, user_id.toString());
        Logger.verboseIfLauncherDebug(TAG, "updataWeixinUsers  url = " + url);
        String result = HttpBaseApi.fetchString(url);
        Logger.verboseIfLauncherDebug(TAG, "updataWeixinUsers  result = " + result);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.optInt(API_WEIXIN_PARAM_ERROR_CODE) == 0) {
                    JSONArray array = object.optJSONArray(API_WEIXIN_PARAM_DATA);
                    List<WeixinUser> users = new ArrayList<WeixinUser>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // optJSONObject returns null for an element that is not an object; the
                            // following optString throws, the catch below logs it, and no sync
                            // happens.
                            JSONObject obj = array.optJSONObject(i);
                            WeixinUser user = new WeixinUser();
                            user.openId = obj.optString(API_WEIXIN_PARAM_OPENID);
                            user.nickName = obj.optString(API_WEIXIN_PARAM_NICKNAME);
                            user.userImg = obj.optString(API_WEIXIN_PARAM_HEADIMGURL);
                            user.bindStatus = 1;
                            users.add(user);
                        }
                    }
                    WeixinDbManager.getInstance(context).syncUsers(users);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same request and database sync as updateWeixinUsers, but also returns the list: null on an
     * empty reply, a non-zero err or any exception (including one from syncUsers), and an empty
     * list when "data" is absent.
     */
    public final static ArrayList<WeixinUser> getWeixinUsers(Context context) {
        StringBuilder user_id = new StringBuilder();
        user_id.append("id=").append(getUuid(context));
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_GET_USERIMAGE, user_id.toString());
        String result = HttpBaseApi.fetchString(url);
        ArrayList<WeixinUser> mPairs = null;
        Logger.verboseIfLauncherDebug(TAG, "getWeixinUsers  result =  " + result);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.optInt(API_WEIXIN_PARAM_ERROR_CODE) == 0) {
                    JSONArray array = object.optJSONArray(API_WEIXIN_PARAM_DATA);
                    mPairs = new ArrayList<WeixinUser>();
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            WeixinUser pair = new WeixinUser();
                            pair.openId = obj.optString(API_WEIXIN_PARAM_OPENID);
                            pair.nickName = obj.optString(API_WEIXIN_PARAM_NICKNAME);
                            pair.userImg = obj.optString(API_WEIXIN_PARAM_HEADIMGURL);
                            pair.bindStatus = 1;
                            mPairs.add(pair);
                        }
                    }
                    WeixinDbManager.getInstance(context).syncUsers(mPairs);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mPairs = null;
            }

        }
        return mPairs;
    }

    /**
     * Lists the image media stored for this device without touching the database. Returns null
     * unless err is 0 and "data" is a non-empty array; any parse failure also yields null rather
     * than a partial list.
     */
    public final static ArrayList<WeixinMediaData> getWeixinMedia(Context context) {
        StringBuilder media_type = new StringBuilder();
        media_type.append(API_PARAM_MOD).append(EQ).append(API_PARAM_MOD_QUERY);
        media_type.append(AND).append(API_PARAM_ID).append(EQ).append(getUuid(context));
        media_type.append(AND);
        media_type.append(API_PARAM_MEDIA_TYPE).append(EQ).append(API_PARAM_MEDIA_TYPE_IMAGE);
        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_MEDIA, media_type.toString());
        ArrayList<WeixinMediaData> mPairs = null;
        String result = HttpBaseApi.fetchString(url);
        if (!StringUtil.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.optInt(API_WEIXIN_PARAM_ERROR_CODE) == 0) {
                    JSONArray array = object.optJSONArray(API_WEIXIN_PARAM_DATA);
                    if (array != null && array.length() > 0) {
                        mPairs = new ArrayList<WeixinMediaData>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            WeixinMediaData pair = new WeixinMediaData();
                            // mediaType is taken from the "image" key of each item, while the
                            // other fields use the server's own key names such as "PicUrl" and
                            // "MsgId".
                            pair.mediaType = obj.optString(API_WEIXIN_PARAM_IMAGE);
                            pair.id = obj.optString(API_PARAM_ID);
                            pair.weixinId = obj.optString(API_WEIXIN_PARAM_OPENID);
                            pair.mediaId = obj.optString("mediaid");
                            pair.createTime = obj.optLong("CreateTime");

                            pair.mediaUrl = obj.optString("PicUrl");
                            pair.msgId = obj.optString("MsgId");
                            pair.expire = obj.optLong("expire");
                            mPairs.add(pair);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mPairs = null;
            }

        }
        return mPairs;
    }

    /**
     * Asks the server to delete this device's image media via mod=del on the media action; true
     * only when the reply parses and its "err" is 0 or absent.
     */
    public final static boolean deleteWeixinMedia(Context context) {
        try {
            StringBuilder param = new StringBuilder();
            param.append(API_PARAM_MOD).append(EQ).append(API_PARAM_MOD_DEL);
            param.append(AND).append(API_PARAM_ID).append(EQ).append(getUuid(context));
            param.append(AND);
            param.append(API_PARAM_MEDIA_TYPE).append(EQ).append(API_PARAM_MEDIA_TYPE_IMAGE);
            String url = buildWeixinUrl(API_ACTION_WEIXIN__DELETE_PHOTOS, param.toString());
            String result = HttpBaseApi.fetchString(url);
            if (StringUtil.isEmpty(result)) {
                return false;
            }
            JSONObject object = new JSONObject(result);
            int errorCode = object.optInt(API_WEIXIN_PARAM_ERROR_CODE);
            // errorCode 为0时，表明删除成功
            if (errorCode == 0) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the saved QR string without any network call; null when none has been stored.
     */
    public final static String getCachedWeixinQrcode(Context context) {
        return Settings.System.getString(context.getContentResolver(), API_PARAM_WEIXIN_QRCODE);
    }

    /**
     * Blanks the stored user name and id and the custom channel and category sequences by writing
     * empty strings, then broadcasts so other components drop their custom channel data. The uuid
     * and weixinBindId settings are left as they are.
     */
    private static void clearUserData(Context context) {
        // clear user info
        Settings.System.putString(context.getContentResolver(), API_PARAM_USER_NAME, "");
        Settings.System.putString(context.getContentResolver(), API_PARAM_USER_ID, "");
        // clear custom channel into sysSetting
        SystemUtil.putSystemSetting(context, "custom_channel_sequence", "");
        SystemUtil.putSystemSetting(context, "custom_category_sequence", "");
        // send broadcast to delete custom channel data
        Intent intent = new Intent("intent.action.tv.DELETE_CUSTOM_CHANNEL");
        context.sendBroadcast(intent);
    }

    /**
     * Requests a Weixin QR string for this device, sending "id=<uuid>" plus one eth_mac or
     * wifi_mac pair per interface with the colons removed, so "00:11:22:33:44:55" is sent as
     * "001122334455". Returns the reply's "data" string when err is 0, and null otherwise.
     */
    private static String fetchOnlineWeixinQr(Context context) {
        String device_id = getUuid(context);
        StringBuilder param = new StringBuilder();

        StringBuilder macBuilder = new StringBuilder();

        HashMap<String, String> macs = getMacAddresses();
        Iterator<String> it = macs.keySet().iterator();
        while (it.hasNext()) {
            String ethKey = it.next();
            if (ethKey.startsWith("eth")) {
                String ethMac = macs.get(ethKey);
                if (!StringUtil.isEmpty(ethMac)) {
                    macBuilder.append("&").append(API_PARAM_ETH).append(EQ)
                            .append(ethMac.replace(":", ""));
                }
            } else if (ethKey.startsWith("wlan")) {
                String wifiMac = macs.get(ethKey);
                if (!StringUtil.isEmpty(wifiMac)) {
                    macBuilder.append("&").append(API_PARAM_WIFI).append(EQ)
                            .append(wifiMac.replace(":", ""));
                }
            }
        }

        String macs_info = macBuilder.toString();

        // The MAC pairs already begin with "&", so they follow the id directly; with no interfaces
        // the query is just "id=<uuid>".
        param.append("id").append(EQ).append(device_id).append(macs_info);

        String url = buildWeixinUrl(API_ACTION_WEIXIN_REQUEST_GET_QR, param.toString());
        Logger.verboseIfLauncherDebug(TAG, "getOnlineWeixinQR url = " + url);
        String result = HttpBaseApi.fetchString(url);
        Logger.verboseIfLauncherDebug(TAG, "getOnlineWeixinQR result = " + result);
        if (StringUtil.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(result);
            int errCode = object.optInt(API_WEIXIN_PARAM_ERROR_CODE);
            // 0是没有错误
            if (errCode == 0) {
                String qrString = object.optString(API_WEIXIN_PARAM_DATA);
                if (!StringUtil.isEmpty(qrString)) {
                    return qrString;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
