package com.miui.zeus.columbus.remote;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Xiaomi columbus' HttpRequest (the columbus SDK is not served): method, base URL,
 * headers and parameters; a GET carries its parameters in the URL, a POST in its body.
 */
public class HttpRequest {

    public enum Method {
        GET, POST
    }

    private final Method method;
    private final String baseUrl;
    private final List<NameValuePair> headers = new ArrayList<>();
    private final List<NameValuePair> params = new ArrayList<>();

    public HttpRequest(String baseUrl, Method method) {
        this.baseUrl = baseUrl;
        this.method = method;
    }

    public void addHeader(String name, String value) {
        headers.add(new NameValuePair(name, value));
    }

    public void addParam(String name, String value) {
        params.add(new NameValuePair(name, value));
    }

    public Method getMethod() {
        return method;
    }

    public String getMethodName() {
        return method.name();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public String getUrl() {
        if (method != Method.GET || params.isEmpty()) {
            return baseUrl;
        }
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (NameValuePair pair : params) {
            builder.appendQueryParameter(pair.getName(), pair.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public String toString() {
        return method + " " + baseUrl + " " + params;
    }
}
