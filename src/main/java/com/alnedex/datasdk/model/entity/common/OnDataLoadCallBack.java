package com.alnedex.datasdk.model.entity.common;

import org.json.JSONObject;

/**
 * Receives the parsed payload of a request, or its failure code (see Result).
 */
public interface OnDataLoadCallBack<T> {

    void onSuccess(T data);

    void onFailure(int code, JSONObject json, String message);
}
