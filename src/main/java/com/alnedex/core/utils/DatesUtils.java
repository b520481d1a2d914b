package com.alnedex.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar comparisons in the device's time zone.
 */
public class DatesUtils {

    public static boolean areSameDay(long millis1, long millis2) {
        return areSameDayMill(millis1, millis2);
    }

    public static boolean areSameDayMill(long millis1, long millis2) {
        Calendar a = calendar(millis1);
        Calendar b = calendar(millis2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean areSameWeekMill(long millis1, long millis2) {
        Calendar a = calendar(millis1);
        Calendar b = calendar(millis2);
        // The week's year, so a week across New Year counts as one week.
        return a.getWeekYear() == b.getWeekYear()
                && a.get(Calendar.WEEK_OF_YEAR) == b.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Whole years from the birth date to today.
     */
    public static int getAge(Date birth) {
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * The time (milliseconds) as text in the given SimpleDateFormat pattern, e.g. "dd/MM/yyyy".
     */
    public static String timeStamp2Date(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
