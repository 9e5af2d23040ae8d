/*
 * Decides whether a push message may be shown, and shows at most one for each batch of bookmarks.
 * handlePushMessage first calls isAllowedByLiveVideoSettings, which combines a cached on/off
 * setting, an allowed-hour list and a per-day count limit read from the JSON in
 * AppSettings.pushMsgNotifyAllowConfig. The daily count lives in default shared preferences under
 * push_message_record_times. checkDailyLimit resets it on the first check of a new day, and
 * handlePushMessage increments it after each shown message. The other static helpers read and
 * write flags and dates in ObjectCache.
 */
package com.alvilin.common.notify;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alvilin.backend.BackendService;
import com.alvilin.backend.cache.VideoManager;
import com.alvilin.common.config.AppSettings;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.BookmarkList;
import com.alvilin.common.push.ChaseDramaPushMessage;
import com.alvilin.common.push.GuessLikePushMessage;
import com.alvilin.common.push.PushMessage;
import com.alvilin.common.util.Logger;
import com.alvilin.common.util.ObjectCache;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.launcher.util.LauncherSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PushMessageHandler {
    private static List<String> tags = new ArrayList();
    private BackendService backendService;

    /**
     * Rejects a null service, because it serves as the Context for preferences and is passed to
     * each message.
     */
    public PushMessageHandler(BackendService service) throws IllegalArgumentException {
        if (service == null) {
            throw new IllegalArgumentException("The argument context can not be null");
        }
        this.backendService = service;
    }

    /**
     * Builds a Calendar set to SystemUtil's current time; the hour and date checks in this class
     * use the same time source.
     */
    public static Calendar getCalendar() {
        Calendar record = Calendar.getInstance();
        record.setTimeInMillis(SystemUtil.getCurrentTime());
        return record;
    }

    /**
     * Throws if there are no bookmarks, or if the payload is an UpdateResult whose changeFlags do
     * not match the bookmarks one to one. Payloads of any other type are ignored. The flags are
     * checked only after the allowance check, so a call that is not allowed returns quietly even
     * when its flags are bad.
     */
    public final void handlePushMessage(BookmarkList bookmarkList) throws IllegalArgumentException {
        if (bookmarkList == null || bookmarkList.bookmarks == null || bookmarkList.bookmarks.size() <= 0) {
            throw new IllegalArgumentException("program information is unexpected");
        } else if (isAllowedByLiveVideoSettings(this.backendService)) {
            PushMessage msg;
            if (bookmarkList.payload instanceof VideoManager.UpdateResult) {
                VideoManager.UpdateResult result = (VideoManager.UpdateResult) bookmarkList.payload;
                if (result.changeFlags == null || bookmarkList.bookmarks.size() != result.changeFlags.size()) {
                    throw new IllegalArgumentException("notify type information set incorrectly");
                }
                int notifyType;
                // Chase-drama updates take precedence over history updates. Type 1 builds a
                // ChaseDramaPushMessage and type 5 a GuessLikePushMessage. Type 0 means no message
                // and is logged as an error.
                if (result.hasChaseDramaUpdate) {
                    notifyType = 1;
                } else if (result.hasHistoryUpdate) {
                    notifyType = 5;
                } else {
                    notifyType = 0;
                }
                if (notifyType != 0) {
                    Logger.verbose("PushMessageHandler", "item num:" + bookmarkList.bookmarks.size());
                    // For example, flags [0, 5, 5] with type 5 push only the second bookmark.
                    for (int index = 0; index < bookmarkList.bookmarks.size(); index++) {
                        Bookmark drama = (Bookmark) bookmarkList.bookmarks.get(index);
                        Logger.verbose("PushMessageHandler", "item flag:" + result.changeFlags.get(index) + ".VS." + notifyType);
                        // Only the first bookmark whose flag matches is pushed
                        if (result.changeFlags.get(index).equals(notifyType)) {
                            msg = null;
                            switch (notifyType) {
                                case 1:
                                    msg = new ChaseDramaPushMessage(this.backendService, drama);
                                    break;
                                case 5:
                                    msg = new GuessLikePushMessage(this.backendService, drama);
                                    break;
                            }
                            // The daily counter and statistics are updated only when show reports
                            // success. Either way, the method returns after the first matching
                            // bookmark.
                            if (msg.show()) {
                                // Increments the counter that checkDailyLimit reads. commit writes
                                // synchronously, so the next check sees the new value.
                                int recordTimes = LauncherSettings.getPushMessageRecordTimes(this.backendService) + 1;
                                PreferenceManager.getDefaultSharedPreferences(this.backendService).edit().putInt("push_message_record_times", recordTimes).commit();
                                Logger.debug("PushMessageHandler", "push msg record today add up to " + recordTimes);
                                HashMap<String, Object> stagMap = msg.toMap();
                                if (stagMap != null) {
                                    Logger.debug("PushMessageHandler", "send statistic data map:" + stagMap);
                                    this.backendService.postStatistics(stagMap);
                                }
                            }
                            return;
                        }
                    }
                    // No bookmark's flag matched the chosen type, so nothing is pushed.
                    return;
                }
                Logger.error("PushMessageHandler", "ERROR: notify flag is incorrect");
            }
        } else {
            Logger.debug("PushMessageHandler", "current not allowed");
        }
    }

    public static void setAllowPushMsgSetting(int setting) {
        ObjectCache.putObject("allow_push_msg_in_live_video_settings", Integer.valueOf(setting));
    }

    public static void setRecordDate(long time) {
        ObjectCache.putObject("the_record_calender_for_date", Long.valueOf(time));
    }

    /**
     * Falls back to 7 if the config cannot be parsed or lacks the key.
     */
    public static int getGuessLikeForbidDays() {
        try {
            return new JSONObject(AppSettings.pushMsgNotifyAllowConfig).getInt("guess_like_forbid_days");
        } catch (Exception e) {
            e.printStackTrace();
            return 7;
        }
    }

    /**
     * Both setters write the same ObjectCache key, so the last call wins. isGuessLikeBlocked and
     * isGuessLikeAllowed are both false only when neither setter has stored a value.
     */
    public static void setGuessLikeAllowed() {
        Logger.debug("PushMessageGuessLike", "setGuessLikeMsgIsAllowed called!");
        ObjectCache.putObject("PushMessageHandler.guess_like_user_action", "allowed");
    }

    public static void setGuessLikeBlocked() {
        ObjectCache.putObject("PushMessageHandler.guess_like_user_action", "blocked");
    }

    public static boolean isGuessLikeBlocked() {
        String action = (String) ObjectCache.getObject("PushMessageHandler.guess_like_user_action", String.class);
        return action != null ? action.equals("blocked") : false;
    }

    public static boolean isGuessLikeAllowed() {
        String action = (String) ObjectCache.getObject("PushMessageHandler.guess_like_user_action", String.class);
        return action != null ? action.equals("allowed") : false;
    }

    /**
     * A push is allowed only when the setting is exactly 1, the current hour is listed and the
     * daily limit has not been reached. The chain short-circuits, so checkDailyLimit, which may
     * reset the daily counter, runs only after the first two checks pass.
     */
    public static boolean isAllowedByLiveVideoSettings(Context context) {
        int i;
        int allowed = getAllowPushMsgSetting();
        Logger.debug("PushMessageHandler", "checkIfAllowedByLiveVideoSettings:" + allowed);
        boolean isAllowed = false;
        if (allowed == 1) {
            i = 1;
        } else {
            i = 0;
        }
        if (!(i == 0 || !isCurrentHourAllowed() || !checkDailyLimit(context))) {
            isAllowed = true;
        }
        return isAllowed;
    }

    public static void saveFirstResumeDate() {
        ObjectCache.putObject("the_first_time_resume_app_date", Long.valueOf(getCalendar().getTimeInMillis()));
    }

    public static Long getFirstResumeDate() {
        return (Long) ObjectCache.getObject("the_first_time_resume_app_date", Long.TYPE);
    }

    public static Long getRecordDate() {
        return (Long) ObjectCache.getObject("the_record_calender_for_date", Long.class);
    }

    /**
     * An unset value defaults to 1, which isAllowedByLiveVideoSettings treats as allowed.
     */
    public static Integer getAllowPushMsgSetting() {
        Integer setting = (Integer) ObjectCache.getObject("allow_push_msg_in_live_video_settings", Integer.class);
        return Integer.valueOf(setting == null ? 1 : setting.intValue());
    }

    private static boolean isCurrentHourAllowed() {
        boolean isAllowed = false;
        // Field 11 is Calendar.HOUR_OF_DAY (0 to 23), and it must equal the "hour" value of some
        // entry in the config's hours array. A parse error is printed and the method returns
        // false, so a broken config blocks pushes.
        int currentHour = getCalendar().get(11);
        try {
            JSONArray hours = new JSONObject(AppSettings.pushMsgNotifyAllowConfig).getJSONArray("hours");
            int len = hours.length();
            for (int i = 0; i < len; i++) {
                if (hours.getJSONObject(i).getInt("hour") == currentHour) {
                    Logger.debug("PushMessageHandler", "current hour is allowed:" + currentHour);
                    return true;
                }
            }
            Logger.debug("PushMessageHandler", "current hour is NOT allowed:" + currentHour);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAllowed;
    }

    /**
     * A max_times_daily below 0 means no limit, and 0 blocks all pushes; a missing or unparsable
     * value also blocks them. With a positive limit such as 3, the stored count must still be
     * under 3 on the same day.
     */
    private static boolean checkDailyLimit(Context context) {
        int max_times_daily;
        try {
            max_times_daily = new JSONObject(AppSettings.pushMsgNotifyAllowConfig).getInt("max_times_daily");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (max_times_daily < 0) {
            return true;
        }
        if (max_times_daily == 0) {
            Logger.error("PushMessageHandler", "push message is forbidden all day.");
            return false;
        }
        // Dates are compared as yyyy-MM-dd strings in the default time zone. The default of
        // 2000-01-01 makes the first call look like a new day.
        String sysTodayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(SystemUtil.getCurrentTime()));
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("push_message_last_pop_date", "2000-01-01").equals(sysTodayStr)) {
            int times = LauncherSettings.getPushMessageRecordTimes(context);
            if (times >= max_times_daily) {
                Logger.debug("PushMessageHandler", "push msg got the max times:" + times);
                return false;
            }
        } else {
            // On a new day, the stored date is set to today and the counter is reset to 0, and the
            // push is then allowed.
            Logger.debug("PushMessageHandler", "push msg record is fresh today");
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("push_message_last_pop_date", sysTodayStr).commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("push_message_record_times", 0).commit();
        }
        return true;
    }
}
