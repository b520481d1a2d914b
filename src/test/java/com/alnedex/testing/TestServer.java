package com.alnedex.testing;

import newsserver.NewsServer;

/**
 * Starts the news server stand-in (stubs/server) once, on a free port of 127.0.0.1, and points the
 * app's setting (system property xiaozhi.smart_host) at it. Call it from @BeforeClass, before the
 * Application is created.
 */
public final class TestServer {

    private static NewsServer server;

    public static synchronized String start() {
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("xiaozhi.smart_host", server.baseUrl());
        }
        return server.baseUrl();
    }
}
