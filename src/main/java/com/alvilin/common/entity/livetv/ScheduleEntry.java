/*
 * Schedule item whose constructor turns start and end time strings into epoch milliseconds through
 * TimeFormatter.parseDate. The constructor leaves timeLabel null and sortOrder 0.
 */
package com.alvilin.common.entity.livetv;

import com.alvilin.common.util.TimeFormatter;

import java.io.Serializable;

/**
 * Represents a live TV schedule entry with title and time range
 */
public final class ScheduleEntry implements Serializable{
    public String title;
    public long startMillis;
    public long endMillis;
    public String timeLabel;
    public int sortOrder;

    public ScheduleEntry(String title, String startTime, String endTime) {
        this.title = title;
        startMillis = TimeFormatter.parseDate(startTime).getTime();
        endMillis = TimeFormatter.parseDate(endTime).getTime();
    }
}
