/*
 * Builds analytics event maps for trailer ("prevue") viewing and passes each one to
 * BookmarkStore.sendStatistic. There are two families of events. The "prevue" events carry a
 * stat_id and a device_id. The "video_play" events share one session id across a single playback.
 * reportPrevuePlayClick stores the item that the play reports read, reportPlayStart creates the
 * session id that the later video_play events reuse, and markPlayStart records the time that
 * reportPlayDuration measures from. Every report catches any Exception and only prints it, so a
 * failed statistic does not reach the caller.
 */
package com.alvilin.prevue;

import android.content.Context;

import com.alvilin.backend.BookmarkStore;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.api.impl.types.Sources;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.datacenter.statistic.StatisticUtils;
import com.alvilin.prevue.model.PrevueItem;

import java.util.HashMap;
import java.util.Map;

public final class PrevueStatsReporter {
    private Context context;
    /**
     * -1 means no start time is recorded; reportPlayDuration skips when this is <= 0 and resets it
     * to -1 after sending, so one start yields at most one duration event.
     */
    private long playStartTime = -1;
    /**
     * Only reportPlayStart assigns this, so video_play events sent before it carry a null
     * session_id, which HashMap accepts.
     */
    private String sessionId;
    /**
     * Set only by reportPrevuePlayClick; while null, every report except reportPrevueShow and
     * reportBuyTicketClick returns without sending.
     */
    private PrevueItem currentPrevue;

    public PrevueStatsReporter(Context context) {
        this.context = context;
    }

    public final void markPlayStart() {
        playStartTime = SystemUtil.getCurrentTime();
    }

    public final void reportPrevueShow(BookmarkStore bookmarkStore) {
        try {
            if (bookmarkStore == null || context == null) {
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            // A fresh session id per show event, formed by appending the current time to the fixed
            // prefix.
            map.put("session_id", "prevue_module" + SystemUtil.getCurrentTime());
            map.put("session_type", "prevue");
            map.put("event", "prevue_module");
            map.put("stat_id", "23");
            map.put("click_count", 1);
            map.put("time_stamp", SystemUtil.getCurrentTime());
            // Needs the context, which is why a null context aborts the report above.
            map.put("device_id", AccountApi.getUuid(context));
            bookmarkStore.sendStatistic(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportPlayStart(BookmarkStore bookmarkStore, int decoder) {
        try {
            if (currentPrevue == null || bookmarkStore == null) {
                return;
            }
            // Item id first, then time, as string concatenation: id "abc" at time 1700 gives
            // "abc1700". Prepared, extras, end and error events reuse this value.
            sessionId = currentPrevue.getPrevueId() + SystemUtil.getCurrentTime();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("session_type", "video_play");
            map.put("session_id", sessionId);
            map.put("event_type", "event_session_start");
            map.put("time_stamp", SystemUtil.getCurrentTime());
            map.put("category", currentPrevue.getCategoryId());
            map.put("program_id", currentPrevue.getPrevueId());
            map.put("program_title", currentPrevue.getTitle());
            map.put("decoder", decoder);
            // The map goes through StatisticUtils.appendBasicInfo before sending, so anything it
            // adds is sent with the start event.
            StatisticUtils.appendBasicInfo(map);
            bookmarkStore.sendStatistic(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportPlayDuration(BookmarkStore bookmarkStore, long duration) {
        try {
            if (bookmarkStore == null || playStartTime <= 0 || currentPrevue == null || context == null) {
                return;
            }
            // Elapsed time since markPlayStart, capped at the media duration: start 1000, now
            // 9000, duration 5000 gives 8000, which is capped to 5000.
            long playDuration = SystemUtil.getCurrentTime() - playStartTime;
            if (playDuration > duration) {
                playDuration = duration;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            // Here the long comes first, so time 1700 and id "abc" give "1700abc", the reverse of
            // the video_play session id order.
            map.put("session_id", SystemUtil.getCurrentTime() + currentPrevue.getPrevueId());
            map.put("session_type", "prevue");
            map.put("event", "play_duration");
            map.put("prevue_id", currentPrevue.getPrevueId());
            map.put("prevue_title", currentPrevue.getTitle());
            map.put("stat_id", "24");
            map.put("stat_value", playDuration);
            map.put("time_stamp", SystemUtil.getCurrentTime());
            map.put("device_id", AccountApi.getUuid(context));
            bookmarkStore.sendStatistic(map);
            // Reset happens only after a successful send; if sendStatistic throws, the start time
            // stays and a later call reports again.
            playStartTime = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportPrepared(BookmarkStore bookmarkStore, Sources sources, int duration) {
        try {
            if(bookmarkStore == null || currentPrevue == null || sources == null) {
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("session_type", "video_play");
            // Same session id as the start event, which ties this prepared event to that playback.
            map.put("session_id", sessionId);
            map.put("event_type", "prepared");
            map.put("program_url", sources.source);
            map.put("provider", sources.site);
            map.put("definition", currentPrevue.getDefinition());
            map.put("time_stamp", SystemUtil.getCurrentTime());
            map.put("program_duration", duration);
            bookmarkStore.sendStatistic(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the session id, stream URL and definition to the caller's own map and sends it, but
     * only when its session_type is "video_play"; any other map is dropped without sending.
     */
    public final void reportPlayExtras(BookmarkStore bookmarkStore, Sources sources, Map<String, Object> map) {
        try {
            if(bookmarkStore == null || sources == null || currentPrevue == null || map == null) {
                return;
            }
            Object sessionType = map.get("session_type");
            if("video_play".equals(sessionType)) {
                map.put("session_id", sessionId);
                map.put("program_url", sources.source);
                map.put("definition", currentPrevue.getDefinition());
                bookmarkStore.sendStatistic(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the passed item rather than currentPrevue, so it works before any play click and leaves
     * currentPrevue unchanged.
     */
    public final void reportBuyTicketClick(BookmarkStore bookmarkStore, PrevueItem prevueItem) {
        try {
            if (bookmarkStore == null || prevueItem == null || context == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("session_id", SystemUtil.getCurrentTime() + prevueItem.getPrevueId());
            map.put("session_type", "prevue");
            map.put("event", "buy_ticket_click");
            map.put("prevue_id", prevueItem.getPrevueId());
            map.put("prevue_title", prevueItem.getTitle());
            // stat_id "24" is shared with the play duration and play click events; the "event"
            // value tells them apart.
            map.put("stat_id", "24");
            map.put("stat_value", 1);
            map.put("time_stamp", SystemUtil.getCurrentTime());
            map.put("device_id", AccountApi.getUuid(context));
            bookmarkStore.sendStatistic(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportPlayEnd(BookmarkStore bookmarkStore) {
        try {
            if (bookmarkStore == null || currentPrevue == null) {
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("session_type", "video_play");
            // The end event carries only the session id and time, so it must be matched to its
            // start by session_id.
            map.put("session_id", sessionId);
            map.put("event_type", "event_session_end");
            map.put("time_stamp", SystemUtil.getCurrentTime());
            bookmarkStore.sendStatistic(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportPlayError(BookmarkStore bookmarkStore, int errorCode) {
        try {
            if (bookmarkStore == null || currentPrevue == null) {
                return;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("session_type", "video_play");
            map.put("session_id", sessionId);
            map.put("event_type", "play_error");
            map.put("error_code", errorCode);
            map.put("time_stamp", SystemUtil.getCurrentTime());
            bookmarkStore.sendStatistic(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportPrevuePlayClick(BookmarkStore bookmarkStore, PrevueItem prevueItem) {
        try {
            // Assigned before the checks, so a null item clears currentPrevue, and a non-null item
            // is remembered even when store or context is null.
            currentPrevue = prevueItem;
            if (bookmarkStore == null || currentPrevue == null || context == null) {
                return;
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("session_id", SystemUtil.getCurrentTime() + currentPrevue.getPrevueId());
            map.put("session_type", "prevue");
            map.put("event", "prevue_play_click");
            map.put("prevue_id", currentPrevue.getPrevueId());
            map.put("prevue_title", currentPrevue.getTitle());
            map.put("stat_id", "24");
            map.put("stat_value", 1);
            map.put("time_stamp", SystemUtil.getCurrentTime());
            map.put("device_id", AccountApi.getUuid(context));
            bookmarkStore.sendStatistic(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
