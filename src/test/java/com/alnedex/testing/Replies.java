package com.alnedex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Test side of the network: callbacks that record what came back, a wait that runs the main
 * looper (where replies are delivered) until it did, and a one-answer local server.
 */
public final class Replies {

    /** Runs the main looper until done holds, at most 30 s (a busy machine answers late). */
    public static void await(BooleanSupplier done) {
        await(done, 30000);
    }

    /** Runs the main looper until done holds, at most millis ms. */
    public static void await(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records onSuccess data or the failure code of an OnDataLoadCallBack. */
    public static final class Data<T> implements OnDataLoadCallBack<T> {
        public volatile T data;
        public volatile Integer code;
        public volatile JSONObject json;
        public volatile String message;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            this.code = 1;
        }

        @Override
        public void onFailure(int code, JSONObject json, String message) {
            this.code = code;
            this.json = json;
            this.message = message;
        }

        /** Waits for the reply; the payload, or null after a failure. */
        public T get() {
            await(() -> code != null);
            return data;
        }
    }

    /** An IRequestCallback whose parse hands back the whole reply body (or null when told to). */
    public static final class Json extends IRequestCallback.SimpleRequestCallback<JSONObject> {
        public final Data<JSONObject> reply;
        private final boolean parseToNull;

        public Json() {
            this(new Data<>(), false);
        }

        public Json(Data<JSONObject> reply, boolean parseToNull) {
            super(reply);
            this.reply = reply;
            this.parseToNull = parseToNull;
        }

        @Override
        public Object parseResponse(JSONObject json) {
            return parseToNull ? null : json;
        }

        public JSONObject get() {
            return reply.get();
        }

        public int code() {
            reply.get();
            return reply.code;
        }
    }

    /** A server on 127.0.0.1 giving every request the same status and body, noting the paths. */
    public static final class Answerer {
        public final List<String> paths = new CopyOnWriteArrayList<>();
        private final HttpServer server;

        public Answerer(int status, String body) throws IOException {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", ex -> {
                paths.add(ex.getRequestURI().getPath());
                byte[] data = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(data);
                }
            });
            server.start();
        }

        public String baseUrl() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        public void stop() {
            server.stop(0);
        }
    }
}
