/*
 * Turns a millisecond timestamp into relative-time text, using text pieces held by one shared
 * instance. The setters replace the English defaults, and the weekday names stay unset until
 * setWeeks is called.
 */
package com.alnedex.core;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 相对时间的文字, 切换语言时由 LanguageSetting 从资源重新设置
 */
public class TimeFormats {

    /**
     * Durations are in milliseconds, to match System.currentTimeMillis.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final TimeFormats instance = new TimeFormats();

    private String justNow = "just now";
    private String minutesAgo = " minutes ago";
    private String hoursAgo = " hours ago";
    private String hourAgo = "1 hour ago";
    /**
     * 星期名称, 从星期日开始
     */
    private String[] weeks;

    private TimeFormats() {
    }

    public static TimeFormats getInstance() {
        return instance;
    }

    public void setJustNow(String justNow) {
        this.justNow = justNow;
    }

    public void setMinutesAgo(String minutesAgo) {
        this.minutesAgo = minutesAgo;
    }

    public void setHoursAgo(String hoursAgo) {
        this.hoursAgo = hoursAgo;
    }

    public void setHourAgo(String hourAgo) {
        this.hourAgo = hourAgo;
    }

    public void setWeeks(String[] weeks) {
        this.weeks = weeks;
    }

    /**
     * 一分钟内为"刚刚", 一小时内为"N分钟前", 两小时内为"1小时前", 一天内为"N小时前",
     * 一周内为星期名称(已设置时), 更早的为日期
     *
     * @param time 毫秒时间戳
     */
    public String format(long time, Locale locale) {
        // A future timestamp gives a negative diff and therefore returns justNow.
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return justNow;
        }
        if (diff < HOUR) {
            // Integer division rounds down: a diff of 150000 ms gives 2 plus minutesAgo, which is
            // "2 minutes ago". The suffix carries its own leading space.
            return diff / MINUTE + minutesAgo;
        }
        if (diff < 2 * HOUR) {
            return hourAgo;
        }
        if (diff < DAY) {
            return diff / HOUR + hoursAgo;
        }
        // Without at least seven weekday names, anything older than a day falls through to the
        // date format.
        if (diff < 7 * DAY && weeks != null && weeks.length >= 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a Wednesday (4) reads weeks[3].
            // The calendar uses the default time zone.
            return weeks[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
        }
        // Only this step uses the locale argument. It gives a medium-length date, for example "Mar
        // 5, 2020" in English.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(new Date(time));
    }
}
