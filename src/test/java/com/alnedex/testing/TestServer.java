package com.alnedex.testing;

import newsserver.NewsServer;

/**
 * Starts the news server stand-in (stubs/server) once, on a free port of 127.0.0.1, and points the
 * app's settings (system properties xiaozhi.smart_host, and xiaozhi.ad_host for the RTB ad
 * networks) at it. Call it from @BeforeClass, before the
 * Application is created.
 */
public final class TestServer {

    private static NewsServer server;

    public static synchronized String start() {
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("xiaozhi.smart_host", server.baseUrl());
            System.setProperty("xiaozhi.ad_host", server.baseUrl() + "rtb/");
        }
        return server.baseUrl();
    }
}
