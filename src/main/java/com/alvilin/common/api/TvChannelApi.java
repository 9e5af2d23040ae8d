/*
 * Loads live-TV channel lists, channel categories and per-channel program guides, and reads
 * optional user channel text files. Channel and category data is parsed from JSON: from a bundled
 * raw resource, from server responses fetched with a sequence or last-modified value that is
 * passed in a one-element array and read back, or from a bundled asset used as a fallback. The
 * three channel-list loaders lock on the class, so only one of them runs at a time. Guide lines
 * are cached as files and read back as time/title pairs, and findSlotIndex picks the entry that is
 * currently airing.
 */
package com.alvilin.common.api;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.alvilin.common.AlvilinApplication;
import com.alvilin.common.config.HttpSetting;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.ChannelCategoryCache;
import com.alvilin.common.entity.livetv.ChannelGroup;
import com.alvilin.common.entity.livetv.NameValuePair2;
import com.alvilin.common.util.FileUtils;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.TimeFormatter;
import com.alvilin.livevideo.R;
import com.alvilin.mediacenter.player.AbsMediaPlayer;
import com.alvilin.plugincenter.misc.urlfilter.LivetvUrlFilter;
import com.alvilin.plugincenter.misc.urlfilter.UrlFilterFactory;
import com.alvilin.launcher.util.LauncherSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TvChannelApi {
    private static final String TAG = "TvChannelApi";

    /**
     * 从本地raw资源加载频道列表
     */
    public static List<Channel> loadLogoChannels(Context context) {
        // Locks on the class, the same lock the server and custom list loaders use, so these loads
        // never overlap.
        synchronized (TvChannelApi.class) {
            List<Channel> channels = new ArrayList<Channel>();
            try {
                InputStream inputStream = context.getResources().openRawResource(R.raw.logo);
                String responseString = StringUtil.readStream(inputStream);
                // If reading or parsing throws, the assignment is skipped and the empty list
                // created above is returned, so callers never get null.
                channels = parseChannels(context, responseString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return channels;
        }
    }

    public static ChannelGroup loadServerChannelList(Context context) {
        synchronized (TvChannelApi.class) {
            ChannelGroup channelGroup = null;
            String responseString = null;
            String serverSequence = null;
            List<Channel> channels = new ArrayList<Channel>();
            try {
                // A one-element array is passed to the fetch and read back afterwards, so the call
                // can hand back an updated sequence value.
                String[] channelSequence = new String[1];
                serverSequence = SystemUtil.getSystemSetting(context, 
                        "default_channel_sequence");
                channelSequence[0] = serverSequence;
                // Tries at most three times and retries only when the response is an empty string;
                // a null or non-empty response ends the loop at once and is reported as a success.
                for (int i = 0; i < 3; i++) {
                    responseString = HttpBaseApi.fetchStringWithEtag(
                            HttpSetting.channelsUrl, channelSequence);
                    if (responseString == null || !StringUtil.isEmpty(responseString)) {
                        AlvilinApplication.reportResult("list_server", true);
                        break;
                    } else {
                        AlvilinApplication.reportResult("list_server", false);
                    }
                }
                Logger.verboseIfLauncherDebug(TAG, "get channel list from: " + HttpSetting.channelsUrl);
                serverSequence = channelSequence[0];

                // A null response or malformed JSON makes this throw; the catch then leaves
                // channelGroup null, so callers must handle a null group.
                channels = parseChannels(context, responseString);
                // When a non-null response parses to no channels, the group gets an empty sequence
                // instead of the one just fetched.
                if (channels.size() <= 0 && responseString != null) {
                    serverSequence = "";
                }
                channelGroup = new ChannelGroup(0, serverSequence, channels,
                        null);
                Log.v(TAG, "get " + channels.size() + " channels");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return channelGroup;
        }
    }

    /**
     * Matches by name suffix only, and the match is case-sensitive, so a file ending in ".TXT" is
     * ignored.
     */
    private static class TvFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(".txt");
        }
    }

    /**
     * Merges channels from user text files with the given group. A name that is already known gets
     * the new source added to it, and an unknown name becomes a new channel. The group's list is
     * then replaced by only the newly created channels. Returns null when no text file is found or
     * when the group is null.
     */
    public static ChannelGroup importCustomChannels(ChannelGroup group) {
        List<String> customChannelPaths = FileUtils.getCustomChannelDirs();
        List<File> customChannelFiles = new ArrayList<File>();
        for (String path : customChannelPaths) {
            File file = new File(path);
            if (file.exists()) {
                File[] files = file.listFiles(new TvFileFilter());
                if (files != null) {
                    customChannelFiles.addAll(Arrays.asList(files));
                }
            }
        }
        if (customChannelFiles.size() == 0 || group == null) {
            Log.v(TAG, "can't find custom channel files");
            return null;
        }

        // Indexes the group's channels by name. A LinkedHashMap keeps insertion order, and a
        // repeated name keeps the last channel put under it.
        Map<String, Channel> channelMap = new LinkedHashMap<String, Channel>();
        List<Channel> channels = group.channels;
        int channelsSize = channels.size();
        if (channelsSize > 0) {
            for (int i = 0; i < channelsSize; i++) {
                channelMap.put(channels.get(i).channelName, channels.get(i));
            }
        }

        List<Channel> customChannels = new ArrayList<Channel>();
        // Counter for the channelType given to each new custom channel. It starts at 1000 and goes
        // up by one for each channel created.
        int groupType = 1000;
        for (File file : customChannelFiles) {
            BufferedReader reader = null;
            try {
                String encode = null;
                try {
                    encode = StringUtil.detectCharset(file);
                    Log.d(TAG, "custom channel encode:" + encode);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, "custom channel encode error!");
                }
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encode));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        String[] channelInfo = line.split("\\s{1,}|\\,", 2);
                        if (channelInfo.length == 2 && !"".equals(channelInfo[0].trim())
                                && !"".equals(channelInfo[1].trim())) {

                            // A name seen earlier in this or any previous file also hits here, so
                            // a later line only adds its source to the first channel with that
                            // name.
                            Channel channel = channelMap.get(channelInfo[0].trim());
                            if (channel != null) {
                                // 当有直播源重复的时候需要去重处理
                                if (!StringUtil.contains(channel.channelSources,
                                        channelInfo[1].trim())) {
                                    channel.channelSources.add(channelInfo[1].trim());
                                }
                            } else {
                                // Removes entries from the front of the group's own list while
                                // their channelType equals the current counter, moving the counter
                                // past each one. The list removed from is the same one passed in.
                                while (channels.size() > 0
                                        && channels.get(0).channelType == groupType) {
                                    channels.get(0);
                                    channels.remove(0);
                                    groupType++;
                                }

                                channel = new Channel();
                                channel.channelCode = UUID.randomUUID().toString();
                                channel.channelIndex = 1;
                                // Post-increment: this channel takes the current counter value,
                                // and the next new channel gets the value one higher.
                                channel.channelType = groupType++;
                                channel.channelName = channelInfo[0].trim();
                                channel.channelProgramId = channelInfo[1].trim();
                                channel.channelVisible = false;
                                channel.channelActive = true;
                                channel.channelTags = new ArrayList<String>();
                                channel.channelTags.add(String.valueOf(5));
                                channel.channelSources = new ArrayList<String>();
                                channel.channelSources.add(channel.channelProgramId);
                                channel.channelGroupId = "";
                                // Putting the new channel in the map lets later lines with the
                                // same name attach extra sources to it instead of creating a
                                // duplicate.
                                channelMap.put(channel.channelName, channel);
                                customChannels.add(channel);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "importCustomChannel error!", ex);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Log.v(TAG, "find " + customChannels.size() + " new custom channels");
        // Only the newly created channels are returned in the group. Existing channels that gained
        // sources were changed in place, through the map.
        group.channels = customChannels;
        return group;
    }

    /**
     * Runs only when the account is bound to the server; otherwise it returns null without taking
     * any network step.
     */
    public static ChannelGroup loadCustomChannelList(Context context) {
        ChannelGroup channelGroup = null;
        synchronized (TvChannelApi.class) {
            List<Channel> channels = new ArrayList<Channel>();
            if (AccountApi.isBoundWithServer(context)) {
                try {
                    String responseString = null;
                    String[] serverSequence = new String[1];
                    serverSequence[0] = SystemUtil.getSystemSetting(context,
                            "custom_channel_sequence");
                    for (int i = 0; i < 3; i++) {
                        responseString = HttpBaseApi.fetchStringWithEtag(
                                AccountApi.getChannelsUrl(context), serverSequence);
                        // As in the server loader, only an empty-string response is retried, up to
                        // three attempts in all.
                        if (responseString == null || !StringUtil.isEmpty(responseString)) {
                            break;
                        }
                    }

                    if (responseString != null) {
                        Log.v(TAG, responseString);
                    }

                    // A null response is turned into a single placeholder channel of type -100 and
                    // an empty response into one of type -101. Callers can tell these outcomes
                    // apart by channelType instead of by an empty list.
                    if (responseString == null) {
                        Log.w(TAG, "remote custom channel not changed!");
                        Channel failedChannel = new Channel();
                        failedChannel.channelType = -100;
                        channels.add(failedChannel);
                    } else if (StringUtil.isEmpty(responseString)) {
                        Log.w(TAG, "get remote custom channel list failed!");
                        Channel failedChannel = new Channel();
                        failedChannel.channelType = -101;
                        channels.add(failedChannel);
                    } else {
                        channels = parseCustomChannels(context, responseString);
                    }
                    // The placeholders keep the list size at one, so the sequence is cleared only
                    // when a real response parses to zero channels.
                    if (channels.size() <= 0 && responseString != null) {
                        serverSequence[0] = "";
                    }
                    // Custom groups are built with the group id 5, and their channels carry the
                    // tag "5" added in parseCustomChannels.
                    channelGroup = new ChannelGroup(5, serverSequence[0], channels, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return channelGroup;
    }

    public static ChannelCategoryCache loadChannelCategories(Context context, int category, 
            boolean localAssets) {
        File file = null;
        String responseString = null;
        List<ChannelCategory> channelCategories = new ArrayList<ChannelCategory>();
        try {
            final String url;
            String[] urlLastModified = new String[1];
            // Category 1 downloads from the account URL into the cache directory, retrying only
            // while a non-null file is returned that does not exist. Every other category uses the
            // shared URL with a cache file keyed by the URL.
            if (category == 1) {
                url = AccountApi.getCategoryUrl(context);
                urlLastModified[0] = SystemUtil.getSystemSetting(context,
                        "custom_category_sequence");
                for (int i = 0; i < 3; i++) {
                    file = HttpBaseApi.downloadFile(url,
                            FileUtils.getCacheDir(context), urlLastModified);
                    if (file == null || file.exists()) {
                        break;
                    }
                }
            } else {
                url = HttpSetting.liveTvCategoryUrl;
                // The cache file name is the URL-encoded URL, so each URL maps to one fixed file.
                File cacheFile = new File(FileUtils.getCacheDir(context),
                        URLEncoder.encode(url));
                if (cacheFile.exists() && StringUtil.isArrayNotEmpty(urlLastModified)) {
                    // The cache file's modification time, formatted as a last-modified value, lets
                    // the fetch skip the download when the server has nothing newer.
                    urlLastModified[0] = TimeFormatter.formatLastModified(cacheFile.lastModified());
                }
                file = HttpBaseApi.fetchFileIfModified(cacheFile, url, urlLastModified);
            }

            // A do-while(false) block, so the break can skip parsing when no file is available and
            // still run the fallback below.
            do {
                if (file != null && file.exists()) {
                    Log.v(TAG, "get remote channel categories from network success, category: " + category);
                    responseString = StringUtil.readStream(new FileInputStream(file));
                } else {
                    break;
                }
                Log.v(TAG, responseString);
                try {
                    channelCategories = parseChannelCategories(responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);
            if (channelCategories.size() <= 0) {
                // The bundled asset is used only when remote parsing produced no categories and
                // the caller asked for local fallback; otherwise an empty cache object is
                // returned.
                if (localAssets) {
                    Log.w(TAG, "get remote channel categories failed, load channel categories from local file!");
                    responseString = StringUtil.readStream(context.getAssets()
                            .open("channel_categories.json"));
                    channelCategories = parseChannelCategories(responseString);
                }
            }
            // The returned cache keeps the file reference and urlLastModified[0], which may have
            // been changed by the download call.
            return new ChannelCategoryCache(category, file,
                    urlLastModified[0], channelCategories);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // A category 1 download is deleted even on success, after the return value has been
            // built, so only its parsed contents survive.
            if (category == 1
                    && file != null) {
                file.delete();
            }
        }
    }

    /**
     * Loads categories from the bundled asset only. Any failure returns null instead of an empty
     * list.
     */
    public static List<ChannelCategory> loadLocalChannelCategories(Context context) {
        Log.w(TAG, "channel category database is null, load from local file!");
        InputStream is = null;
        List<ChannelCategory> categories = null;
        try {
            String responseString = null;
            is = context.getAssets().open("channel_categories.json");
            responseString = StringUtil.readStream(is);
            categories = parseChannelCategories(responseString);
            // Inserts a placeholder category at index 0 with category -1, then renumbers the rest;
            // for example three parsed categories end up with indexes 0 (placeholder), 1, 2 and 3.
            ChannelCategory category = new ChannelCategory();
            category.index = 0;
            category.category = -1;
            categories.add(0, category);
            for (int i = 1, count = categories.size(); i < count; i++) {
                categories.get(i).index = i;
            }
            return categories;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds channels from a JSON array. P2P URLs are listed first, when P2P is enabled, and the
     * plain URLs follow. Missing fields fall back to the org.json defaults of "" for strings, 0
     * for numbers and false for the status flag.
     */
    private static List<Channel> parseChannels(Context context, String content)
            throws JSONException {
        List<Channel> channels = new ArrayList<Channel>();
        JSONArray jsonChannels = new JSONArray(content);

        boolean isP2PEnable = false;
        // P2P is considered only on ARM or x86 platforms, and only when the launcher's P2P mode is
        // 0; on any other platform it stays off.
        if (AbsMediaPlayer.isArmPlatform() || AbsMediaPlayer.isX86Platform()) {
            isP2PEnable = LauncherSettings.getP2pMode(context) == 0;
        }
        // The filter is requested only when P2P is on. If it is null, P2P URLs are instead checked
        // with isPlayableUrl, and plain URLs are accepted as long as they are non-empty and new.
        LivetvUrlFilter filter = null;
        if (isP2PEnable) {
            filter = UrlFilterFactory.getLivetvUrlFilter(context);
        }
        for (int i = 0; i < jsonChannels.length(); i++) {
            JSONObject jsonChannel = jsonChannels.getJSONObject(i);
            List<String> category = new ArrayList<String>();
            if (!jsonChannel.isNull("category")) {
                JSONArray jsonCategory = jsonChannel.getJSONArray("category");
                for (int j = 0; j < jsonCategory.length(); j++) {
                    category.add(jsonCategory.optString(j));
                }
            }
            List<String> urls = new ArrayList<String>();
            if (isP2PEnable && !jsonChannel.isNull("urls_p2p")) {
                JSONArray jsonUrls = jsonChannel.getJSONArray("urls_p2p");
                for (int j = 0; j < jsonUrls.length(); j++) {
                    // Unlike the plain URL loop below, P2P URLs here are not checked for
                    // duplicates or for being empty before the filter is applied.
                    String url = jsonUrls.optString(j).trim();
                    if (filter != null) {
                        // The filter receives the context and the URL wrapped in a JSONObject,
                        // instead of as separate arguments.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("context", context);
                        jsonObject.put("url", url);
                        if (filter.isValidP2pUrl(jsonObject)) {
                            urls.add(url);
                        }
                    } else if (isPlayableUrl(url)) {
                        urls.add(url);
                    }
                }
            }
            if (!jsonChannel.isNull("urls")) {
                JSONArray jsonUrls = jsonChannel.getJSONArray("urls");
                for (int j = 0; j < jsonUrls.length(); j++) {
                    String url = jsonUrls.optString(j).trim();
                    if (!StringUtil.isEmpty(url)) {
                        // Skips URLs already added, including those that came from the P2P list,
                        // so each URL appears once.
                        if (!urls.contains(url)) {
                            if (filter != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("context", context);
                                jsonObject.put("url", url);
                                try {
                                    if (filter.isValidUrl(jsonObject)) {
                                        urls.add(url);
                                    }
                                } catch (Exception e) {
                                    urls.add(url);
                                } catch (Error e) {
                                    urls.add(url);
                                }
                            } else {
                                urls.add(url);
                            }
                        }
                    }
                }
            }

            // The fields are read with opt* getters, so a missing or mistyped field produces a
            // default value instead of a JSONException.
            Channel channel = new Channel(jsonChannel.optString("_id"),
                    jsonChannel.optInt("oid"), jsonChannel.optInt("num"),
                    jsonChannel.optString("title"), jsonChannel.optString("icon"),
                    jsonChannel.optString("resolution"), category, urls,
                    jsonChannel.optString("province"), jsonChannel.optBoolean("status"));
            channels.add(channel);
        }
        return channels;
    }

    /**
     * Same parsing as parseChannels, with these differences: every channel gets the extra tag "5",
     * P2P URLs are also checked for duplicates, the status is forced to true, and the first URL
     * becomes the program id.
     */
    private static List<Channel> parseCustomChannels(Context context, String content)
            throws JSONException {
        List<Channel> channels = new ArrayList<Channel>();
        JSONArray jsonChannels = new JSONArray(content);

        boolean isP2PEnable = false;
        if (AbsMediaPlayer.isArmPlatform() || AbsMediaPlayer.isX86Platform()) {
            isP2PEnable = LauncherSettings.getP2pMode(context) == 0;
        }
        LivetvUrlFilter filter = null;
        if (isP2PEnable) {
            filter = UrlFilterFactory.getLivetvUrlFilter(context);
        }
        for (int i = 0; i < jsonChannels.length(); i++) {
            JSONObject jsonChannel = jsonChannels.getJSONObject(i);
            List<String> category = new ArrayList<String>();
            if (!jsonChannel.isNull("category")) {
                JSONArray jsonCategory = jsonChannel.getJSONArray("category");
                for (int j = 0; j < jsonCategory.length(); j++) {
                    category.add(jsonCategory.optString(j));
                }
            }
            // The tag is appended after any categories from the JSON, so every custom channel
            // carries it even when it has no "category" field.
            category.add(String.valueOf(5));
            List<String> urls = new ArrayList<String>();
            if (isP2PEnable && !jsonChannel.isNull("urls_p2p")) {
                JSONArray jsonUrls = jsonChannel.getJSONArray("urls_p2p");
                for (int j = 0; j < jsonUrls.length(); j++) {
                    String url = jsonUrls.optString(j).trim();
                    if (!urls.contains(url)) {
                        if (filter != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("context", context);
                            jsonObject.put("url", url);
                            if (filter.isValidP2pUrl(jsonObject)) {
                                urls.add(url);
                            }
                        } else if (isPlayableUrl(url)) {
                            urls.add(url);
                        }
                    }
                }
            }

            if (!jsonChannel.isNull("urls")) {
                JSONArray jsonUrls = jsonChannel.getJSONArray("urls");
                for (int j = 0; j < jsonUrls.length(); j++) {
                    String url = jsonUrls.optString(j).trim();
                    if (!StringUtil.isEmpty(url)) {
                        if (!urls.contains(url)) {
                            if (filter != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("context", context);
                                jsonObject.put("url", url);
                                try {
                                    if (filter.isValidUrl(jsonObject)) {
                                        urls.add(url);
                                    }
                                } catch (Exception e) {
                                    urls.add(url);
                                } catch (Error e) {
                                    urls.add(url);
                                }
                            } else {
                                urls.add(url);
                            }
                        }
                    }
                }
            }

            Channel channel = new Channel(jsonChannel.optString("_id"),
                    jsonChannel.optInt("oid"), jsonChannel.optInt("num"),
                    jsonChannel.optString("title"), jsonChannel.optString("icon"),
                    jsonChannel.optString("resolution"), category, urls,
                    jsonChannel.optString("province"), true);
            // With no usable URL, channelProgramId keeps whatever value the Channel constructor
            // gave it.
            if (urls.size() > 0) {
                channel.channelProgramId = urls.get(0);
            }
            channels.add(channel);
        }
        return channels;
    }

    /**
     * Converts a JSON array into categories in array order. Entries whose model ChannelCategory
     * does not support are skipped, so the result can be shorter than the array.
     */
    private static List<ChannelCategory> parseChannelCategories(String content)
            throws JSONException {
        List<ChannelCategory> categories = new ArrayList<ChannelCategory>();
        JSONArray jsonCategories = new JSONArray(content);
        for (int i = 0; i < jsonCategories.length(); i++) {
            JSONObject jsonCategory = jsonCategories.getJSONObject(i);
            String model = jsonCategory.optString("model");
            if (!ChannelCategory.isSupportedModel(model)) {
                Log.v(TAG, "channel category model: model is not support");
                continue;
            }
            ChannelCategory channelCategory = new ChannelCategory(jsonCategory.optInt("order"), 
                    jsonCategory.optInt("category"),
                    jsonCategory.optString("title"),
                    jsonCategory.optString("model"));
            categories.add(channelCategory);
        }
        return categories;
    }

    /**
     * A P2P URL counts as playable if it starts with the fixed stream prefix, or if it uses the
     * second scheme and the device is ARM and isShieldP2P() is false.
     */
    private static boolean isPlayableUrl(String url) {
        return url.startsWith("http://stream.service.example/live")
                || (AbsMediaPlayer.isArmPlatform() 
                        && !AbsMediaPlayer.isShieldP2P() 
                        && url.startsWith("letv2://"));
    }

    /**
     * Returns the index of the last guide entry whose start time is at or before currentDate, or
     * -1 if currentDate comes before the first entry. Keys must be "H:M" strings in ascending
     * broadcast order; a non-numeric part throws NumberFormatException, and a key without a colon
     * throws an index error. The broadcast day is taken to run from 04:00 to 04:00.
     */
    public static int findSlotIndex(final List<NameValuePair2> epgList, final Date currentDate)
            throws NumberFormatException {
        Calendar calendar = Calendar.getInstance();
        int startIndex = -1;
        for (int i = 0; i < epgList.size(); i++) {
            String startTime = epgList.get(i).key;
            String[] splits = startTime.split(":");
            int hour = Integer.valueOf(splits[0]);
            int minute = Integer.valueOf(splits[1]);
            // The calendar is reset from currentDate for each entry, so the day shifts below never
            // add up across iterations.
            calendar.setTime(currentDate);
            // 当前时间小于凌晨4点，把calendar日期倒推一天
            if (calendar.get(Calendar.HOUR_OF_DAY) < 4) {
                calendar.add(Calendar.DATE, -1);
            }
            // 节目单时间小于凌晨4点，把calendar日期往后推一天
            if (hour < 4) {
                // Example: at 01:30 on day D the calendar first moves back to D-1. An entry
                // "23:00" becomes D-1 23:00, which is past, so it becomes the candidate. An entry
                // "02:00" is moved forward to D 02:00, which is in the future, so the loop stops
                // there.
                calendar.add(Calendar.DATE, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // Stops at the first entry that starts in the future, which is correct only if the
            // entries are sorted.
            if (currentDate.before(calendar.getTime())) {
                break;
            }
            startIndex = i;
        }
        return startIndex;
    }

    /**
     * Reads the guide for a channel and broadcast date, using a cache file when it is less than a
     * day old and otherwise fetching it. Returns an empty list when no file is available.
     */
    public static List<NameValuePair2> loadChannelEpg(
            int cid, Date date, File cacheDir) {
        List<NameValuePair2> epgList = new ArrayList<NameValuePair2>();
        BufferedReader reader = null;
        try {
            // 减去四个小时是为了确定节目列表日期
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Moving back four hours matches the 04:00 day boundary used by findSlotIndex; for
            // example 02:00 on the 10th asks for the 9th's guide.
            calendar.add(Calendar.HOUR, -4);
            CharSequence dateStr = DateFormat.format("yy_MM_dd", calendar.getTime());
            String urlStr = String
                    .format(HttpSetting.showTimeServiceUrl + "/program/%s/%d", dateStr, cid);
            // As with categories, the cache file name is the URL-encoded request URL, so each date
            // and channel pair has its own file.
            File cacheFile = new File(cacheDir, URLEncoder.encode(urlStr));
            // 24小时更新一次节目单
            if (cacheFile.exists() && SystemUtil.getCurrentTime()
                    - cacheFile.lastModified() < 86400000L) {
                Log.v(TAG, "return cache epg file");
            } else {
                File epgFile = HttpBaseApi.fetchFileIfModified(cacheFile, urlStr, null);
                if (epgFile == null) {
                    AlvilinApplication.reportResult("list_tv_epg", false);
                } else {
                    AlvilinApplication.reportResult("list_tv_epg", true);
                }
            }

            // If a fetch fails but an older cache file exists, the older file is still read below.
            if (!cacheFile.exists()) {
                Log.w(TAG, "get channel epg failed!");
                // Collections.emptyList() cannot be changed, unlike the list returned on the
                // normal path, so callers must not add to it.
                return Collections.emptyList();
            }

            reader = new BufferedReader(new FileReader(cacheFile));
            String line = null;
            while ((line = reader.readLine()) != null) {
                NameValuePair2 pair = new NameValuePair2();
                // Each line is split at the first "|" into a start time and a title. A line
                // without "|" throws on split[1]; the catch then ends reading and the entries
                // parsed so far are returned.
                String[] split = line.split("\\|", 2);
                pair.key = split[0];
                pair.value = split[1];
                epgList.add(pair);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return epgList;
    }

    /**
     * Closes the reader if it was opened, and logs any failure instead of throwing it, so cleanup
     * in a finally block cannot hide the original error.
     */
    private static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查channel是否合法。
     */
    public static boolean isInvalidChannel(Channel channel) {
        // A channel with an empty channelCode counts as invalid, just like a null one.
        return channel == null || StringUtil.isEmpty(channel.channelCode);
    }
}
