package com.alnedex.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson conversions between models and their JSON text (as the models keep them in the database).
 * Null or unreadable text gives null.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * @param type the full type of the result, e.g. new TypeToken&lt;List&lt;String&gt;&gt;(){}.getType()
     */
    public static <T> T fromJsons(String json, Type type) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * A JSON array of elementClass items.
     */
    public static <T> List<T> fromJsons(String json, Class<T> elementClass) {
        return fromJsons(json, TypeToken.getParameterized(List.class, elementClass).getType());
    }
}
