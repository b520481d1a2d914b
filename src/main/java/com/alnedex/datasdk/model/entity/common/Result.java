package com.alnedex.datasdk.model.entity.common;

import org.json.JSONObject;

/**
 * Outcome of one request: code 1 on success, else -1 empty body, -2 parse returned null,
 * -3 HTTP status or body "code" not 200, -4 transport error. data is what the caller's parse
 * returned; json is the whole reply body when there was one.
 */
public class Result {
    private int code;
    private JSONObject json;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JSONObject getJsonObject() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", data=" + data + '}';
    }
}
