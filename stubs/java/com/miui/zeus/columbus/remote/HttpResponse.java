package com.miui.zeus.columbus.remote;

import java.io.InputStream;

/**
 * Stand-in for Xiaomi columbus' HttpResponse (the columbus SDK is not served).
 */
public class HttpResponse {

    private final int statusCode;
    private final int contentLength;
    private final InputStream content;

    public HttpResponse(int statusCode, int contentLength, InputStream content) {
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getContentLength() {
        return contentLength;
    }

    public InputStream getContent() {
        return content;
    }
}
