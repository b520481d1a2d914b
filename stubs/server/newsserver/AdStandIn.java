// Part of the news server stand-in: the RTB ad networks' servers (Kika's "api.olaexbiz.com" and
// Mobikok's "bidder4adx.com"), which cannot be had. The app reaches them here through its setting
// xiaozhi.ad_host (<server>rtb/): a request for https://HOST/PATH comes in as rtb/HOST/PATH.
package newsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers each ad request (a JSON object POSTed by the app's RequestManager) with one ad in the
 * fields the app parses: a Kika banner ("ads"[0] "adm", "w", "h"), a Mobikok banner ("ads"[0]
 * "adm", adformat 1) or a Mobikok native ad ("ads"[0] "assets", "link", "imptrackers",
 * "clicktrackers", adformat 2). The trackers and links point back here (rtb/track/KIND?ad=N);
 * their hits are counted and readable with {@link #tracked(String)}, and the last request body of
 * each host with {@link #lastRequest(String)}.
 */
public final class AdStandIn {

    private static final Map<String, JsonObject> LAST_REQUESTS = new HashMap<>();  // host -> body
    private static final Map<String, Integer> TRACKED = new HashMap<>();            // kind -> hits
    private static int seq = 0;

    private AdStandIn() {
    }

    /** The last ad request body sent to host ("api.olaexbiz.com", "bidder4adx.com"), or null. */
    public static synchronized JsonObject lastRequest(String host) {
        return LAST_REQUESTS.get(host);
    }

    /** How many times trackers of kind ("impression", "click") were called. */
    public static synchronized int tracked(String kind) {
        Integer hits = TRACKED.get(kind);
        return hits == null ? 0 : hits;
    }

    /** path is "rtb/..." without the leading slash; base is the server's base URL. */
    static synchronized JsonObject handle(String base, String path, String body) {
        String rest = path.substring("rtb/".length());
        if (rest.startsWith("track/")) {
            String kind = rest.substring("track/".length());
            TRACKED.put(kind, tracked(kind) + 1);
            JsonObject reply = new JsonObject();
            reply.addProperty("ok", true);
            return reply;
        }
        String host = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        LAST_REQUESTS.put(host, request);
        int id = ++seq;
        JsonObject ad = new JsonObject();
        if ("bidder4adx.com".equals(host) && request.has("adformat") && request.get("adformat").getAsInt() == 2) {
            nativeAd(ad, base, id);
        } else {
            int w = request.has("w") ? request.get("w").getAsInt() : 320;
            int h = request.has("h") ? request.get("h").getAsInt() : 50;
            ad.addProperty("adm", "<html><body style=\"margin:0\"><a href=\"" + base + "rtb/track/click?ad=" + id
                    + "\"><img src=\"" + base + "img/3366cc.png?width=" + w + "&height=" + h + "\"></a></body></html>");
            ad.addProperty("w", w);
            ad.addProperty("h", h);
        }
        JsonArray ads = new JsonArray();
        ads.add(ad);
        JsonObject reply = new JsonObject();
        reply.add("ads", ads);
        return reply;
    }

    private static void nativeAd(JsonObject ad, String base, int id) {
        JsonArray assets = new JsonArray();
        JsonObject title = new JsonObject();
        title.addProperty("text", "Ad " + id + ": a bike for the city");
        assets.add(asset("title", title));
        assets.add(asset("img", image(3, base + "img/cc6633.png?width=600&height=314", 600, 314)));
        assets.add(asset("img", image(1, base + "img/33cc66.png?width=80&height=80", 80, 80)));
        assets.add(asset("data", data(2, "Light, folding and fast.")));
        assets.add(asset("data", data(12, "Shop now")));
        ad.add("assets", assets);
        ad.addProperty("link", base + "rtb/track/landing?ad=" + id);
        JsonArray imp = new JsonArray();
        imp.add(base + "rtb/track/impression?ad=" + id);
        ad.add("imptrackers", imp);
        JsonArray click = new JsonArray();
        click.add(base + "rtb/track/click?ad=" + id);
        ad.add("clicktrackers", click);
    }

    private static JsonObject asset(String kind, JsonObject value) {
        JsonObject asset = new JsonObject();
        asset.add(kind, value);
        return asset;
    }

    private static JsonObject image(int type, String url, int w, int h) {
        JsonObject img = new JsonObject();
        img.addProperty("type", type);
        img.addProperty("url", url);
        img.addProperty("w", w);
        img.addProperty("h", h);
        return img;
    }

    private static JsonObject data(int type, String value) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        data.addProperty("value", value);
        return data;
    }
}
