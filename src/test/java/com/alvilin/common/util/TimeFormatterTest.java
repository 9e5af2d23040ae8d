package com.alvilin.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;

import org.junit.Test;

public class TimeFormatterTest {

    @Test
    public void parsesGuideAndSplashDates() {
        Calendar c = Calendar.getInstance();
        c.setTime(TimeFormatter.parseDate("2026-12-13 20:30:15"));
        assertEquals(2026, c.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, c.get(Calendar.MONTH));
        assertEquals(20, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, c.get(Calendar.SECOND));
        c.setTime(TimeFormatter.parseDate("2026-12-13"));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        assertNull(TimeFormatter.parseDate("13/12/2026"));
        assertNull(TimeFormatter.parseDate(""));
    }

    @Test
    public void clockTimeFallsOnToday() {
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(TimeFormatter.parse("07:05"));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), c.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.MINUTE));
        assertNull(TimeFormatter.parse("late"));
        assertEquals(TimeFormatter.parseDate("2030-01-01 20:00"), TimeFormatter.parse("2030-01-01 20:00"));
    }

    @Test
    public void lastModifiedIsAnHttpDate() {
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", TimeFormatter.formatLastModified(0));
        assertEquals("Sun, 13 Dec 2026 18:00:00 GMT",
                TimeFormatter.formatLastModified(1797184800000L));
    }

    @Test
    public void playerTimesShowHoursOnlyWhenNeeded() {
        assertEquals("00:00", TimeFormatter.format(-5));
        assertEquals("01:59", TimeFormatter.format(119));
        assertEquals("1:01:01", TimeFormatter.format(3661));
        assertEquals("02:00", TimeFormatter.formatDuration(120999));
    }
}
