/*
 * Static helpers over one private preferences file. Every read goes through getRaw, which takes
 * the whole stored map and picks the key, and the typed getters then convert what they find. Every
 * write goes through put, which picks the editor method from the runtime type of the value. The
 * many same-purpose names (read and getString, the getValue overloads, save, putValue, putString,
 * saveString) all lead to these two paths.
 */
package com.alnedex.data.sharedpre;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用公共的 SharedPreferences 存储, 所有key放在同一个文件里。
 * 数值按读取的类型换算(例如以int存入的值可按long读出), 因此同一个key写入和读取的类型可以不同。
 * 未存值时 String 返回 null, 数值返回 0 / false 或调用者给的缺省值。
 * put* / putValue / save / saveString 异步写入(apply), commitValue 同步写入(commit)。
 */
public class SharedPreferenceStorage {

    /**
     * Changing this name makes every earlier stored value unreachable, since all keys live in this
     * one file.
     */
    private static final String FILE_NAME = "alnedex_storage";

    private SharedPreferenceStorage() {
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored object with its own type (Integer, Long, String and so on), or null when
     * the key is absent, so the getters can convert across types.
     */
    private static Object getRaw(Context context, String key) {
        return getSp(context).getAll().get(key);
    }

    /**
     * 按值的类型写入 editor, 支持 String / Integer / Long / Boolean / Float, null 表示删除
     */
    private static SharedPreferences.Editor put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its text. For example, a Double 1.5 becomes the String
            // "1.5", which getLong then cannot parse, so it answers with the default.
            editor.putString(key, value.toString());
        }
        return editor;
    }

    public static String getString(Context context, String key) {
        Object value = getRaw(context, key);
        // Any stored type is returned as text, e.g. an int 5 gives "5" and a boolean gives "true".
        return value == null ? null : value.toString();
    }

    public static String read(Context context, String key) {
        return getString(context, key);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reads through getLong and narrows. A stored long outside int range is cut by the cast,
        // e.g. 4294967297 gives 1.
        return (int) getLong(context, key, defValue);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        Object value = getRaw(context, key);
        // Int, long and float values all count here. A float is truncated, e.g. 2.9f gives 2.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        Object value = getRaw(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // A String counts as true only for "true" in any case; any other text gives false, not
            // defValue. A number stored under the key gives defValue.
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return getInt(context, key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return getLong(context, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value).apply();
    }

    public static void saveString(Context context, String key, String value) {
        put(context, key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        put(context, key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value).apply();
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value).apply();
    }

    public static void save(Context context, String key, Object value) {
        put(context, key, value).apply();
    }

    public static boolean commitValue(Context context, String key, Object value) {
        // Returns commit's result, so the caller learns whether the write was saved.
        return put(context, key, value).commit();
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
