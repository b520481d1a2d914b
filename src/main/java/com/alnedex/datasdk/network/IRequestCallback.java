package com.alnedex.datasdk.network;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;

import org.json.JSONObject;

/**
 * Callback of one XZNetRequest. parseResponse runs on the network thread with the body of a reply
 * whose "code" is 200; a null return marks the reply as failed (-2). onSuccess and onFailure run
 * on the main thread.
 */
public interface IRequestCallback<T> {

    Object parseResponse(JSONObject json);

    void onSuccess(Result result);

    /**
     * @param errorCode one of Result's codes: -1 empty body, -2 parse null, -3 HTTP status or
     *                  "code" not 200, -4 transport error
     * @param json      the parsed body when there was one, else null
     */
    void onFailure(int errorCode, JSONObject json, String errorMsg);

    /**
     * Hands the parsed payload on to an OnDataLoadCallBack. Subclasses only parse.
     */
    abstract class SimpleRequestCallback<T> implements IRequestCallback<T> {
        private final OnDataLoadCallBack<T> callBack;

        public SimpleRequestCallback(OnDataLoadCallBack<T> callBack) {
            this.callBack = callBack;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(Result result) {
            if (callBack != null) {
                callBack.onSuccess((T) result.getData());
            }
        }

        @Override
        public void onFailure(int errorCode, JSONObject json, String errorMsg) {
            if (callBack != null) {
                callBack.onFailure(errorCode, json, errorMsg);
            }
        }
    }

    /**
     * Tags each callback with the id of its request (callers use the request start time), so a
     * reply to an outdated request can be told apart.
     */
    abstract class IRequestCallbackAdapter implements IRequestCallback {
        private final long requestId;

        public IRequestCallbackAdapter(long requestId) {
            this.requestId = requestId;
        }

        public abstract Object parseResponse(long requestId, JSONObject json);

        public abstract void onSuccess(long requestId, Result result);

        public abstract void onFailure(long requestId, int errorCode, JSONObject json, String errorMsg);

        @Override
        public Object parseResponse(JSONObject json) {
            return parseResponse(requestId, json);
        }

        @Override
        public void onSuccess(Result result) {
            onSuccess(requestId, result);
        }

        @Override
        public void onFailure(int errorCode, JSONObject json, String errorMsg) {
            onFailure(requestId, errorCode, json, errorMsg);
        }
    }
}
