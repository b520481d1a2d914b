package com.alnedex.se.config;

import org.json.JSONObject;

/**
 * The status part of a server answer: its "code" (200 on success).
 */
public class Result {
    public int code;

    /**
     * Returns null for a null answer; a missing code reads as 0.
     */
    public static Result parse(JSONObject response) {
        if (response == null) {
            return null;
        }
        Result result = new Result();
        result.code = response.optInt(KeyString.CODE);
        return result;
    }
}
