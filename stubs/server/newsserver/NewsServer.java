// Stand-in for the app's news server (AppConfig.SMART_HOST), which cannot be had. Serves the
// "gate/..." and "gateweb/..." actions of HttpUrlConstants that the news, config and start-up code
// call, from the in-memory state kept by NewsStore, plus the images and pages its items link to.
package newsserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Small HTTP front for NewsStore, bound to 127.0.0.1 only. Every request is read as a form
 * (query string, url-encoded body or multipart body) and answered with the store's JSON object;
 * "img/RRGGBB.png" answers a solid PNG of that colour and "news/ID.html" a plain article page.
 */
public final class NewsServer {

    private final HttpServer server;
    private final NewsStore store;

    private NewsServer(HttpServer server) {
        this.server = server;
        this.store = new NewsStore(baseUrl());
    }

    /** Starts a server on the given port of 127.0.0.1; 0 picks a free port. */
    public static NewsServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            NewsServer ns = new NewsServer(http);
            http.createContext("/", ns::handle);
            http.start();
            return ns;
        } catch (IOException e) {
            throw new IllegalStateException("news server could not bind port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        NewsServer ns = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
        System.out.println(ns.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            System.out.println(ex.getRequestMethod() + " /" + path);
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("rtb/")) {
                // the RTB ad networks' servers (AdStandIn): a JSON body, not a form
                send(ex, 200, "application/json; charset=utf-8", AdStandIn.handle(baseUrl(), path,
                        new String(body, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            if (path.startsWith("graph/")) {
                // Facebook's Graph API (GraphStandIn); its errors come with status 400, as Graph's do
                JsonObject reply = GraphStandIn.handle(ex.getRequestMethod(), path.substring(6), params);
                send(ex, reply.has("error") ? 400 : 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(4, path.length() - 4), params));
            } else if (path.startsWith("video/") && path.endsWith(".mp4")) {
                // a video file's bytes: the players here do not decode, they only fetch it
                send(ex, 200, "video/mp4", ("ftypmp42 " + path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("news/") && path.endsWith(".html")) {
                String html = store.page(path.substring(5, path.length() - 5));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject reply = store.handle(path, params);
                send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** "a=1&b=x%20y" into params; later values replace earlier ones. */
    private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!key.isEmpty()) {
                params.put(key, value);
            }
        }
    }

    /** Text parts of a multipart body into params; file parts are kept as their file name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps bytes one to one, so offsets stay byte offsets.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                params.put(name.group(1), file.find() ? file.group(1)
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Solid PNG of colour hex (RRGGBB), sized by the width/height query (default 320x240). */
    private static byte[] png(String hex, Map<String, String> params) throws IOException {
        int rgb;
        try {
            rgb = Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            rgb = hex.hashCode() & 0xffffff;
        }
        int w = clamp(params.get("width"), 320);
        int h = clamp(params.get("height"), 240);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int clamp(String value, int fallback) {
        try {
            return Math.max(1, Math.min(2048, Integer.parseInt(value.trim())));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
