/*
 * Collects string helpers for emptiness, number and hex formatting, joining, HTML stripping,
 * comment times, input checks and file reading. Comment times get a Locale from the app language
 * string and leave the formatting to the TimeFormats singleton. The input checks match two
 * precompiled patterns against trimmed input.
 */
package com.alnedex.core.utils;

import android.content.Context;
import android.text.Html;

import com.alnedex.core.TimeFormats;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static final Pattern MOBILE = Pattern.compile("^\\d{6,15}$");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * 带 0x 前缀的小写十六进制, 左侧补0到 width 位。例如 (179, 8) 得到 "0x000000b3", 负数按补码输出
     */
    public static String intToHexString(int value, int width) {
        // %x prints the int's two's-complement bits, so (-1, 8) gives "0xffffffff"; a value with
        // more digits than width is not cut.
        return "0x" + String.format(Locale.US, "%0" + width + "x", value);
    }

    /**
     * 计数的简写: 小于1000原样输出, 千位用 K, 百万位用 M, 保留一位小数(为0时省略)。例如 1234 得到 "1.2K"
     */
    public static String getNum(int num) {
        if (num < 1000) {
            return String.valueOf(num);
        }
        if (num < 1000000) {
            // For example 1234 gives 1.234, trimmed to "1.2K"; 999999 gives 999.999, which becomes
            // "999.9K" and is never rounded up to "1000K".
            return trimZero(num / 1000f) + "K";
        }
        return trimZero(num / 1000000f) + "M";
    }

    private static String trimZero(float value) {
        // Math.floor cuts the second decimal instead of rounding, so 1.99 gives "1.9", not "2.0".
        String s = String.format(Locale.US, "%.1f", (float) Math.floor(value * 10) / 10);
        // Dropping ".0" makes 2000 show as "2K" instead of "2.0K".
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /**
     * 用分隔符连接各项, null 集合返回 ""
     */
    public static String join(String separator, Iterable<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items == null) {
            return "";
        }
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            // The separator goes only between items, never after the last one.
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 去掉 html 标签, 得到纯文本; null 返回 null
     */
    public static String handlerContentText(String html) {
        if (html == null) {
            return null;
        }
        // Html.fromHtml also decodes entities, and trim drops the whitespace and line breaks that
        // block tags leave at both ends.
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * 评论时间显示: 近期用"刚刚/几分钟前/几小时前"等相对时间, 较早的用日期, 文字取自 TimeFormats(随应用语言更新)
     *
     * @param lan  应用语言, 用于日期格式的地区
     * @param time 毫秒时间戳
     */
    public static String formatCommentTime(Context context, String lan, long time) {
        // With no language given, the locale of the device configuration is used.
        Locale locale = isEmpty(lan) ? context.getResources().getConfiguration().locale : toLocale(lan);
        return TimeFormats.getInstance().format(time, locale);
    }

    /**
     * 应用语言可能是代码("es")或名称("Spanish")
     */
    private static Locale toLocale(String lan) {
        if ("English".equals(lan)) {
            return new Locale("en");
        } else if ("Hindi".equals(lan)) {
            return new Locale("hi");
        } else if ("Indonesian".equals(lan)) {
            return new Locale("in");
        } else if ("Spanish".equals(lan)) {
            return new Locale("es");
        }
        // Any other value is taken as a language code, so "es" gives the same locale as "Spanish".
        return new Locale(lan);
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * 手机号只能是6到15位数字
     */
    public static boolean checkMobileLength(String mobile) {
        // Only digits count after trimming, so a value with a "+" or an inner space fails.
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * 十六进制字符串转字节数组, 每两个字符一个字节
     */
    public static byte[] asBin(String hex) {
        // Length / 2 rounds down, so an odd last character is ignored: "abc" gives the single byte
        // 0xab; a non-hex pair makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 读取文本文件的全部内容(UTF-8)
     */
    public static String getJsonString(String filePath) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, and lines are appended without them, so text with
                // several lines comes back as one line with no breaks.
                sb.append(line);
            }
        } finally {
            // Closing the reader also closes the file stream under it, even when reading throws.
            reader.close();
        }
        return sb.toString();
    }
}
