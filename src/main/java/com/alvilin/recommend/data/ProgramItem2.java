/*
 * Holds one recommended program and derives its display timing and validity from its start, end
 * and current times. updateTiming must run before isValid, because the live check in isValid
 * compares against the currentTime that updateTiming stores. Items compare equal by programId and
 * channelId only.
 */
package com.alvilin.recommend.data;

import com.alvilin.common.util.StringUtil;
import com.alvilin.common.util.SystemUtil;
import com.alvilin.common.util.TimeFormatter;

public final class ProgramItem2 {
    public String channelId;
    public long startTime;
    public long endTime;
    /**
     * format timnigs
     */
    public String startTimeText;
    public String remainingText;
    /**
     * Stays -1 until updateTiming finds the start still ahead of the current time.
     */
    public long remainingTime = -1;
    /**
     * Share of elapsed air time in permille, 0 to 1000, the same scale ProgressView clamps to.
     */
    public int progress;
    public int status;
    /**
     * title
     */
    public String title;
    /**
     * desc
     */
    public String subtitle;
    public String description;
    public String imageUrl;

    public String programId;
    public String tag;

    public int heat;

    private long currentTime;

    public final void updateTiming(long start, long end, long current) {
        startTime = start;
        endTime = end;
        startTimeText = TimeFormatter.formatTime(start);
        // A current time of zero or below means the system clock is used instead.
        if (current <= 0) {
            current = SystemUtil.getCurrentTime();
        }
        currentTime = current;
        // Progress changes only while current lies strictly inside (start, end); e.g. start 1000,
        // end 3000, current 1500 gives 1000*500/2000 = 250. Otherwise the previous value stays.
        if (startTime > 0 && endTime > startTime && current > startTime && current < endTime) {
            long total = endTime - startTime;
            progress = (int)(1000L * (current - startTime) / total);
        }
        // Only programs that have not started get a remaining time; otherwise remainingTime and
        // remainingText keep their earlier values.
        if (startTime > current) {
            remainingTime = startTime - current;
            remainingText = TimeFormatter.formatDuration(remainingTime);
        }
    }

    /**
     * 判断数据的合法性
     */
    public final boolean isValid() {
        boolean ret = false;
        // Status 200 also needs a positive remainingTime, that is, a start after the time given to
        // updateTiming.
        if (status == 200) {
            ret = !StringUtil.isEmpty(channelId) && remainingTime > 0 && !StringUtil
                    .isEmpty(title) && !StringUtil.isEmpty(programId);
        } else if (status == 100) {
            ret =
                    !StringUtil.isEmpty(channelId) && endTime > currentTime
                            && currentTime > startTime && !StringUtil.isEmpty(title)
                            && !StringUtil.isEmpty(programId);
        } else {
            ret =
                    !StringUtil.isEmpty(channelId) && !StringUtil.isEmpty(title)
                            && !StringUtil.isEmpty(programId);
        }
        return ret;
    }

    @Override
    public final boolean equals(Object o) {
        boolean ret = false;
        if (this == o) {
            ret = true;
        } else if (o instanceof ProgramItem2) {
            ProgramItem2 item = (ProgramItem2)o;
            // Titles, timing and status are ignored; two items match on programId and channelId
            // alone.
            ret =
                    StringUtil.isEqual(programId, item.programId)
                            && StringUtil.isEqual(channelId, item.channelId);
        }
        return ret;
    }

}
