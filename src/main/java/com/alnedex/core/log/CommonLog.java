/*
 * Writes messages under one tag to logcat: v and d only while the static isDebug flag is on, a
 * flag every instance shares, and i, w and e always. An Object argument is logged as text, or for
 * a Throwable as its message with its stack trace; a format string with arguments goes through
 * format.
 */
package com.alnedex.core.log;

import android.util.Log;

/**
 * 日志输出, 按tag写入logcat
 * d/v 只在 isDebug 时输出, i/w/e 总是输出。
 * 带参数的重载按 String.format 拼接消息; 传入 Throwable 时输出其堆栈。
 */
public class CommonLog {

    /**
     * 调试开关, 同时控制调试工具(如日志悬浮窗)是否可用
     */
    public static boolean isDebug = false;

    private final String tag;

    public CommonLog(String tag) {
        // A null or empty tag falls back to the shared default tag from LogFactory.
        this.tag = tag == null || tag.isEmpty() ? LogFactory.DEFAULT_TAG : tag;
    }

    public void v(Object msg) {
        if (isDebug) {
            Log.v(tag, toMessage(msg), toThrowable(msg));
        }
    }

    /**
     * A call with a single String argument binds to v(Object), not to this varargs form, because
     * Java tries the non-varargs overload first.
     */
    public void v(String format, Object... args) {
        if (isDebug) {
            Log.v(tag, format(format, args));
        }
    }

    public void d(Object msg) {
        if (isDebug) {
            Log.d(tag, toMessage(msg), toThrowable(msg));
        }
    }

    public void d(String format, Object... args) {
        if (isDebug) {
            Log.d(tag, format(format, args));
        }
    }

    public void i(Object msg) {
        Log.i(tag, toMessage(msg), toThrowable(msg));
    }

    public void i(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void w(Object msg) {
        Log.w(tag, toMessage(msg), toThrowable(msg));
    }

    public void w(String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void e(Object msg) {
        Log.e(tag, toMessage(msg), toThrowable(msg));
    }

    public void e(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String toMessage(Object msg) {
        if (msg instanceof Throwable) {
            // A Throwable with no message gives the text "null"; its stack trace is passed
            // separately through toThrowable.
            return String.valueOf(((Throwable) msg).getMessage());
        }
        return String.valueOf(msg);
    }

    private static Throwable toThrowable(Object msg) {
        return msg instanceof Throwable ? (Throwable) msg : null;
    }

    private static String format(String format, Object... args) {
        // Without arguments the format string is returned as it is, so a '%' in it is never
        // parsed.
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            // 格式串与参数不符时原样拼接, 不让日志抛出异常
            StringBuilder sb = new StringBuilder(String.valueOf(format));
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
