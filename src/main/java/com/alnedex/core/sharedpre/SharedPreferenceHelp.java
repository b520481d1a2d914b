/*
 * Wraps Context.getSharedPreferences in private mode, with the preference file named by type and
 * opened again on each call. Reads return the stored value or a fixed default, and writes either
 * commit, blocking and returning whether the values were written to storage, or apply, returning
 * at once.
 */
package com.alnedex.core.sharedpre;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Map;

/**
 * SharedPreferences 读写工具, 每个方法都指定文件名(type)。
 * 方法名带 Apply 的异步写入(apply), 其余同步写入(commit)。
 * 取值时缺省返回 null / 0。
 */
public class SharedPreferenceHelp {

    private SharedPreferenceHelp() {
    }

    private static SharedPreferences getSp(Context context, String type) {
        return context.getSharedPreferences(type, Context.MODE_PRIVATE);
    }

    public static String getStringFromSharedPreference(Context context, String type, String key) {
        return getSp(context, type).getString(key, null);
    }

    public static int getIntFromSharedPreference(Context context, String type, String key) {
        // A missing key and a stored 0 both read as 0, and containsValue tells them apart; a key
        // stored with another type makes the getter throw ClassCastException.
        return getSp(context, type).getInt(key, 0);
    }

    public static long getLongFromSharedPreference(Context context, String type, String key) {
        return getSp(context, type).getLong(key, 0L);
    }

    public static Map<String, ?> getAllFromSharedPreference(Context context, String type) {
        // The returned map must be treated as read-only; changing it does not change the stored
        // preferences.
        return getSp(context, type).getAll();
    }

    public static boolean containsValue(Context context, String type, String key) {
        return getSp(context, type).contains(key);
    }

    public static boolean saveStringToSharedPreference(Context context, String type, String key, String value) {
        return getSp(context, type).edit().putString(key, value).commit();
    }

    public static void saveStringToSharedPreferenceApply(Context context, String type, String key, String value) {
        getSp(context, type).edit().putString(key, value).apply();
    }

    public static void saveIntToSharedPreferenceApply(Context context, String type, String key, int value) {
        getSp(context, type).edit().putInt(key, value).apply();
    }

    public static void saveLongToSharedPreferenceApply(Context context, String type, String key, long value) {
        getSp(context, type).edit().putLong(key, value).apply();
    }

    /**
     * 同步删除多个key
     */
    public static boolean removeValueToSharedPreference(Context context, String type, Collection<String> keys) {
        // All removals share one editor and land in a single commit; an empty collection commits
        // no changes and still returns the commit result.
        SharedPreferences.Editor editor = getSp(context, type).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        return editor.commit();
    }

    public static void removeValueToSharedPreferenceApply(Context context, String type, String key) {
        getSp(context, type).edit().remove(key).apply();
    }

    /**
     * 同步清空整个文件
     */
    public static boolean clearValueToSharedPreference(Context context, String type) {
        // Clears only the file named by type; other files are untouched.
        return getSp(context, type).edit().clear().commit();
    }
}
