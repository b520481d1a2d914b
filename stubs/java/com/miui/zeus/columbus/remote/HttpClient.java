package com.miui.zeus.columbus.remote;

/**
 * Stand-in for Xiaomi columbus' HttpClient (the columbus SDK is not served): runs a request, null
 * when it failed.
 */
public abstract class HttpClient {

    protected int timeout = 10000;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public abstract HttpResponse execute(HttpRequest request);
}
