package com.module.circle.chat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in a chat: the date line above a message and a video's length.
 */
public class ChatDateUtils {

    /**
     * A date line is shown when this message came more than five minutes after the one above it.
     */
    private static final long GAP_SECONDS = 5 * 60;

    /**
     * @param sendTime     the message's send time in seconds
     * @param lastSendTime the send time of the message above it, -1 for none
     * @return "" when no date line is due, else the time ("HH:mm" today, "MM-dd HH:mm" this year,
     * "yyyy-MM-dd HH:mm" before)
     */
    public static String formatSendTime(long sendTime, long lastSendTime) {
        if (sendTime <= 0) {
            return "";
        }
        if (lastSendTime > 0 && Math.abs(sendTime - lastSendTime) < GAP_SECONDS) {
            return "";
        }
        Date date = new Date(sendTime * 1000);
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * @param seconds a length in seconds
     * @return "m:ss", e.g. 75 gives "1:15"
     */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
