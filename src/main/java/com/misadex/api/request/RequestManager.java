/*
 * Runs ad requests as JSON POSTs from a first-in, first-out queue with at most two in flight, and
 * sends tracking GETs that bypass the queue. request adds a Requester to the queue of a lazily
 * created singleton; triggerRequest starts the head if a slot is free, and each completion,
 * failure or skipped entry posts runNextRequest to the main looper to try the next one. The
 * Requester's callback receives the parsed JSON or a failure message. init sets up shared
 * parameters through CommonParamsUtils, and debugEnabled gates every log line here.
 */
package com.misadex.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.misadex.api.util.AdUtil;
import com.misadex.api.util.CommonParamsUtils;
import com.alnedex.core.log.LogFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Used to manage ad requesting, tracking and so on
 */
public class RequestManager {

    private static RequestManager instance;
    /**
     * Caps activeRequests; with 2, a third queued request waits until one of the two running calls
     * completes.
     */
    private static int maxConcurrentRequests = 2; //maximum concurrent requests
    private static boolean debugEnabled = false;

    private LinkedList<Requester> requesterQueue = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Raised when a POST starts and lowered on its error, its response or an exception while
     * building; triggerRequest compares it with the cap.
     */
    private int activeRequests = 0; // current request running

    private RequestManager() {
        requesterQueue = new LinkedList<>();
    }

    /**
     * Created on first request; the queue, the counter and the main-looper handler live on this
     * one instance.
     */
    static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }

        return instance;
    }

    /**
     * init the request parameters
     *
     */
    public static void init(Context context) {
        // Once CommonParamsUtils reports it is initialised, later calls do nothing.
        if (!isCommonParamsReady()) {
            CommonParamsUtils.init(context);
        }
    }

    public static boolean isCommonParamsReady() {
        return CommonParamsUtils.isInitialized();
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void request(Requester requester) {
        if (isDebugEnabled()) {
            LogFactory.createLog().d("AdApi-RequestManager - request() " + requester);
        }
        getInstance().enqueue(requester);
    }

    /**
     * Reports ad clicks and impressions to the given tracking URLs
     *
     * @param urls     tracking URLs
     * @param listener optional listener for the tracking results
     */
    public static void trackUrls(String[] urls, OnTrackingListener listener) {
        if (isDebugEnabled()) {
            LogFactory.createLog().d("AdApi-RequestManager - trackingURLs() ");
        }

        // A null or empty array sends nothing; each URL is sent on its own, so one failure does
        // not stop the rest.
        if (urls != null && urls.length > 0) {
            for (String url : urls) {
                trackUrl(url, listener);
            }
        }
    }

    private static void trackUrl(final String url, OnTrackingListener listener) {
        // Anything that is not an http or https URL, including null, is skipped without telling
        // the listener.
        if (!URLUtil.isNetworkUrl(url)) return;

        Callback callback = null;
        // With no listener the call runs with a null callback, so no result is reported.
        if (listener != null) {
            callback = new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    // The body string becomes the value handed to onTrackingSuccess.
                    return response.body().string();
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    listener.onTrackingFailure(url, e.getMessage());
                }

                @Override
                public void onResponse(Object response, int id) {
                    listener.onTrackingSuccess(url, (String) response);
                }
            };
        }

        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(callback);
    }

    /**
     * Appends to the tail, so requests start in the order they were made.
     */
    private void enqueue(Requester requester) {
        requesterQueue.add(requester);
        triggerRequest();
    }

    //a request can be sent only if the requesting count is under some limits and there are some requesters in the queue
    private void triggerRequest() {
        // Example: with 2 running and 3 queued, the call returns here and the queue waits until
        // notifyCompleted posts the next try.
        if (activeRequests >= maxConcurrentRequests) {
            if (isDebugEnabled()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Cancel, requesting Count is full");
            }
            return;
        }

        if (requesterQueue.isEmpty()) {
            if (isDebugEnabled()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Cancel, requesterList isEmpty");
            }
            return;
        }

        final Requester requester = requesterQueue.removeFirst();
        // A null entry ends this attempt without scheduling another, so requests behind it wait
        // for the next enqueue or completion.
        if (requester == null) {
            if (isDebugEnabled()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Cancel, requester isNull");
            }
            return;
        }

        // An invalid URL fails on the main looper without taking a slot, and the next queued
        // request is tried.
        if (!URLUtil.isValidUrl(requester.getUrl())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (requester.getCallback() != null) {
                        requester.getCallback().onFailure("triggerRequest() Cancel, url is invalid");
                    }
                }
            });
            runNextRequest();
            return;
        }

        try {
            // Taken before the call is built; the callbacks or the catch give it back.
            activeRequests++;
            if (isDebugEnabled()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Begin");
            }

            PostStringBuilder builder = OkHttpUtils
                    .postString()
                    .url(requester.getUrl());

            // Every request body is sent as application/json.
            MediaType onFireParse = MediaType.parse("application/json");
            builder.mediaType(onFireParse);
            // Headers with null values are left out.
            if (requester.getHeaders() != null) {
                for (Map.Entry<String, String> entry : requester.getHeaders().entrySet()) {
                    if (entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }

            // Without params no body content is set.
            if (requester.getParams() != null) {
                // Edits the caller's map in place: nulls and empty strings are removed, other
                // strings are replaced by AdUtil.encodeValue's result, and non-string values are
                // kept; for example {a:null, b:"", c:"x", d:5} becomes {c: encoded "x", d:5}.
                for (Iterator<Map.Entry<String, Object>> it = requester.getParams().entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, Object> next = it.next();
                    if (next.getValue() == null) {
                        //Remove null values
                        it.remove();
                    } else if (next.getValue() instanceof String) {
                        if (TextUtils.isEmpty((String) next.getValue())) {
                            it.remove();
                        } else {
                            next.setValue(AdUtil.encodeValue((String) next.getValue()));
                        }
                    }
                }

                //build the post string
                JSONObject jsonObject = new JSONObject(requester.getParams());
                builder.content(jsonObject.toString());

                if (isDebugEnabled()) {
                    LogFactory.createLog().d("AdApi-RequestManager - triggerRequest() Body=" + jsonObject.toString());
                }
            }

            //trigger requesting
            builder
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // The whole body must parse as a JSON object for onResponse to receive
                            // it.
                            return new JSONObject(response.body().string());
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The slot is freed before the caller's callback runs, so the next
                            // request is already scheduled even if that callback throws.
                            notifyCompleted();
                            if (requester.getCallback() != null) {
                                requester.getCallback().onFailure(e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            notifyCompleted();
                            if (requester.getCallback() != null) {
                                requester.getCallback().onSuccess((JSONObject) response);
                            }
                        }

                        private void notifyCompleted() {
                            if (isDebugEnabled()) {
                                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest().onCompleted() ");
                            }
                            // Gives back the slot taken when the call started and posts the next
                            // try.
                            activeRequests--;
                            runNextRequest();
                        }
                    });
        } catch (Exception e) {
            // Undoes the increment above and starts the next queued request.
            activeRequests--;
            runNextRequest();
            if (isDebugEnabled()) {
                LogFactory.createLog().d("AdApi-RequestManager - triggerRequest().onCompleted() ");
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (requester.getCallback() != null) {
                        requester.getCallback().onFailure("triggerRequest() Failed, Exception=" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Posting instead of calling directly defers the next start to a later main-looper turn, after
     * the current callback returns.
     */
    private void runNextRequest() {
        if (isDebugEnabled()) {
            LogFactory.createLog().d("AdApi-RequestManager - runNextRequest()");
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                triggerRequest();
            }
        });
    }
}
