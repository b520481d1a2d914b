// State and actions of the stand-in news server (see NewsServer). Seeded from seed.json; all
// changes (uids, comments, likes, collects, channels, subscriptions, users) live in memory only.
package newsserver;

import static newsserver.Answers.error;
import static newsserver.Answers.first;
import static newsserver.Answers.num;
import static newsserver.Answers.ok;
import static newsserver.Answers.str;
import static newsserver.Answers.withData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers one action (the path after the host, e.g. "gate/info/list") for one form. Replies are
 * JSON objects with "code" 200 on success; the fields follow what the app's parsers read. Users
 * are told apart by the "uid" form field (falling back to the device id "upack").
 */
final class NewsStore {

    private static final int PAGE = 10;

    private final String base;
    private final JsonObject seed;
    private final List<JsonObject> news = new ArrayList<>();
    private final Map<String, JsonObject> newsById = new HashMap<>();
    private final Map<String, JsonObject> sources = new LinkedHashMap<>();

    private long seq = 1;
    private final Map<String, String> uidByDevice = new HashMap<>();
    private final Map<String, String> deviceByUid = new HashMap<>();
    private final Map<String, Integer> cursors = new HashMap<>();            // uid|scenario -> offset
    private final Map<String, Set<String>> likedBy = new HashMap<>();         // contentId -> uids
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Long>> collects = new HashMap<>(); // uid -> id -> collect id
    private final Map<String, Map<String, String>> votes = new HashMap<>();    // contentId -> uid -> abId
    private final Map<String, Set<String>> hidden = new HashMap<>();         // uid -> not-interested ids
    private final Map<String, List<String>> reasons = new HashMap<>();       // uid -> "contentId:feedbackId" reported
    private final Map<String, List<String>> userChannels = new HashMap<>();
    private final Map<String, Integer> userChannelVer = new HashMap<>();
    private final Map<String, Set<String>> subscribed = new HashMap<>();     // uid -> sources
    private final Map<String, Integer> followers = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, JsonObject> users = new HashMap<>();           // opentype:openid -> user
    private final Map<String, JsonObject> userByUid = new HashMap<>();
    private final ImStore im = new ImStore();                                 // IM actions (friends, groups, chats)
    private final CircleStore circles = new CircleStore();                   // gateweb/circle/... actions
    private final AccountStore accounts = new AccountStore(users, userByUid); // gateweb/usercenter/ account actions
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, Set<String>> pushesDelivered = new HashMap<>(); // uid -> push content ids
    private final Map<String, Integer> searches = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> feedbacks = new HashMap<>();  // uid -> user feedback
    private IntegrationStore tasks;                                           // the task centre's actions
    private long hotWordsTime = System.currentTimeMillis();
    private int reports;
    private int interestReports;

    /** One stored comment; parentId is "" for a top-level comment. */
    private static final class Comment {
        String id, contentId, contentType, parentId, replyId, uid, text;
        long time;
        final Set<String> likes = new HashSet<>();
        int reports;
    }

    NewsStore(String base) {
        this.base = base;
        im.circle = (circleId, userId) -> circles.circle(circleId, userId, base);
        this.seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("sources")) {
            JsonObject s = e.getAsJsonObject();
            sources.put(str(s, "source"), s);
            followers.put(str(s, "source"), s.get("followers").getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            news.add(n);
            newsById.put(str(n, "id"), n);
        }
        // newest first, pinned ("top") items ahead of the rest
        news.sort((a, b) -> top(a) != top(b) ? top(b) - top(a) : str(b, "publish_time").compareTo(str(a, "publish_time")));
    }

    private static JsonObject loadSeed() {
        try {
            String path = System.getProperty("newsserver.seed");
            InputStream res = NewsStore.class.getResourceAsStream("seed.json");
            if (path == null && res != null) {
                try (Reader r = new InputStreamReader(res, StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(r).getAsJsonObject();
                }
            }
            File file = new File(path != null ? path : "stubs/server/newsserver/seed.json");
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found (set -Dnewsserver.seed=PATH)", e);
        }
    }

    synchronized JsonObject handle(String action, Map<String, String> p) {
        String uid = first(p, "uid", "upack");
        if (tasks == null) {
            tasks = new IntegrationStore(base);
        }
        if (tasks.handles(action)) {
            return tasks.handle(action, p);
        }
        switch (action) {
            case "gate/getuid": return getUid(p);
            case "gate/info/list": return flowList(p, uid);
            case "gate/info/detail": return detail(p, uid);
            case "gate/info/relevant": return relevant(p, uid);
            case "gate/report": reports++; return ok();
            case "gateweb/profile/getAllChannel": return channels("all", uid);
            case "gateweb/profile/getAllVideoChannel": return channels("video", uid);
            case "gateweb/profile/getUserChannel": return channels("user", uid);
            case "gateweb/profile/updateChannel": return updateChannels(p, uid);
            case "gateweb/profile/upgrade": return version(p);
            case "gateweb/profile/getWzInfo": return withData(seed.getAsJsonObject("locate").deepCopy());
            // "adConfig" (no ad providers) unless -Dnewsserver.adconfig names another seed config ("adConfigLive", "adConfigRtb")
            case "gateweb/profile/adconfig": return merge(ok(), seed.getAsJsonObject(System.getProperty("newsserver.adconfig", "adConfig")));
            case "gateweb/profile/getSwitch": return versioned(seed.getAsJsonObject("switchConfig"), p);
            case "gateweb/profile/incrConfig": return versioned(seed.getAsJsonObject("incrConfig"), p);
            case "gateweb/task/getSettingList": return settingList();
            case "gateweb/usercenter/getAllCountryList": return withData(seed.getAsJsonArray("countries").deepCopy());
            case "gateweb/profile/weather": return weather();
            case "gateweb/user/info/thumb": return praise(p, uid);
            case "gateweb/push/bindtoken": pushTokens.put(uid, p.getOrDefault("token", "")); return ok();
            case "gateweb/push/offlinePush": return offlinePush(p, uid);
            case "gateweb/comment/queryCommentByPage": return commentPage(p, uid);
            case "gateweb/comment/queryChildCommentByPage": return childCommentPage(p, uid);
            case "gateweb/comment/queryHotComment": return hotComments(p, uid);
            case "gateweb/comment/addComment": return addComment(p, uid);
            case "gateweb/comment/articleBallotStatistics": return ballot(p.get("contentId"), uid);
            case "gateweb/comment/articlePoll": return vote(p.get("contentId"), p.get("abId"), uid);
            case "gateweb/comment/updComment": return updateComment(p.get("commId"), p.get("optType"), uid);
            case "gateweb/comment/batchUpdComment": return batchUpdateComments(p, uid);
            case "gateweb/usercenter/noInterest": return noInterest(p, uid);
            case "gateweb/usercenter/feedback": return feedback(p, uid);
            case "gateweb/usercenter/feedbackList": return withData(feedbackList(uid));
            case "gateweb/usercenter/interest": interestReports++; return ok();
            case "gateweb/profile/interestconfig": return interestConfig();
            case "gateweb/usercenter/collect": return collect(uid, p.get("contentId"));
            case "gateweb/usercenter/cancelCollect": return cancelCollect(uid, one(p.getOrDefault("contentId", "")));
            case "gateweb/usercenter/cancelCollectBatch": return cancelCollect(uid, jsonArray(p.get("contentIds")));
            case "gateweb/usercenter/getCollectList": return collectList(p, uid);
            case "gateweb/usercenter/login": return accounts.refuseLogin(p) != null ? accounts.refuseLogin(p) : login(p, uid);
            case "gateweb/usercenter/logout": userByUid.remove(uid); return ok();
            case "gateweb/usercenter/subscribeList": return sourceList(p, uid, true);
            case "gateweb/usercenter/subscribeRecommendList": return sourceList(p, uid, false);
            case "gateweb/usercenter/subscribe": return subscribe(p, uid);
            case "gateweb/info/querySubSourceInfo": return sourceInfo(p, uid);
            case "gateweb/info/querySubSourceContentList": return sourceContent(p, uid);
            case "gateweb/info/search": return search(p, uid);
            case "gateweb/info/getHotWord": return hotWords();
            case "gateweb/info/searchSubscribed": return searchSources(p, uid);
            default:
                if (im.handles(action, p)) {
                    JsonObject user = userByUid.get(uid);
                    return im.handle(action, p, user != null && user.has("userId") ? user.get("userId").getAsString() : uid,
                            user != null && user.has("userName") ? user.get("userName").getAsString() : null, base);
                }
                if (accounts.handles(action)) {
                    return accounts.handle(action, p, uid);
                }
                if (action.startsWith("gateweb/circle/")) {
                    return circles.handle(action, p, uid, userByUid.get(uid), base, this::commentCount);
                }
                JsonObject o = new JsonObject();
                o.addProperty("code", 404);
                o.addProperty("msg", "unknown action");
                return o;
        }
    }

    // ------------------------------------------------------------------ uid

    /** Same device id ("upack") gets the same uid; without one every call issues a new uid. */
    private JsonObject getUid(Map<String, String> p) {
        String device = p.getOrDefault("upack", "");
        String uid = device.isEmpty() ? null : uidByDevice.get(device);
        if (uid == null) {
            uid = "0101" + new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date())
                    + String.format(Locale.US, "%016d", seq++);
            if (!device.isEmpty()) {
                uidByDevice.put(device, uid);
                deviceByUid.put(uid, device);
            }
        }
        JsonObject o = ok();
        o.addProperty("uid", uid);
        return o;
    }

    // ------------------------------------------------------------------ feeds

    /**
     * operation 1 = start afresh (answers reset 1), 2 = refresh, both from the top; 3 = load more,
     * continuing after what this uid was last given in this scenario.
     */
    private JsonObject flowList(Map<String, String> p, String uid) {
        String scenario = p.getOrDefault("scenario", "");
        int count = num(p.get("count"), PAGE);
        int operation = num(p.get("operation"), 3);
        List<JsonObject> all = filter(p, uid, scenario);
        String key = uid + "|" + scenario;
        int from = operation == 3 ? cursors.getOrDefault(key, 0) : 0;
        List<JsonObject> page = all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
        cursors.put(key, from + page.size());
        JsonObject o = flow(page, scenario, uid, p);
        o.addProperty("reset", operation == 1 ? 1 : 0);
        return o;
    }

    /** Items of the scenario's channel (all items for a scenario no channel has), by the hex masks. */
    private List<JsonObject> filter(Map<String, String> p, String uid, String scenario) {
        boolean known = false;
        for (JsonElement c : seed.getAsJsonArray("channels")) {
            known |= scenario.equals(str(c.getAsJsonObject(), "scenario"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : news) {
            if ((!known || n.getAsJsonArray("scenarios").toString().contains("\"" + scenario + "\""))
                    && matches(p, n) && !hidden.getOrDefault(uid, new HashSet<>()).contains(str(n, "id"))) {
                out.add(n);
            }
        }
        return out;
    }

    private static boolean matches(Map<String, String> p, JsonObject n) {
        for (String f : new String[]{"content_type", "link_type", "display"}) {
            long mask = hex(p.get(f));
            if (mask != 0 && (mask & n.get(f).getAsLong()) == 0) {
                return false;
            }
        }
        return true;
    }

    private JsonObject flow(List<JsonObject> items, String scenario, String uid, Map<String, String> p) {
        JsonObject o = ok();
        JsonArray data = new JsonArray();
        for (JsonObject n : items) {
            data.add(item(n, scenario, uid));
        }
        o.addProperty("count", data.size());
        o.add("data", data);
        String device = p.getOrDefault("upack", "").isEmpty() ? deviceByUid.get(uid) : p.get("upack");
        if (device != null) {
            o.addProperty("upack", device);
        }
        return o;
    }

    private JsonObject detail(Map<String, String> p, String uid) {
        JsonObject n = newsById.get(p.getOrDefault("content_id", ""));
        if (n == null) {
            return error(404, "no such content");
        }
        clicks.merge(str(n, "id"), 1, Integer::sum);
        JsonObject o = merge(ok(), item(n, p.getOrDefault("scenario", ""), uid));
        o.addProperty("headimage", str(o, "logourl"));
        o.addProperty("source_type", "1");
        if (deviceByUid.get(uid) != null) {
            o.addProperty("upack", deviceByUid.get(uid));
        }
        return o;
    }

    /** Other items sharing a channel with the given one, newest first. */
    private JsonObject relevant(Map<String, String> p, String uid) {
        JsonObject n = newsById.get(p.getOrDefault("content_id", ""));
        if (n == null) {
            return error(404, "no such content");
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject other : news) {
            if (other != n && !hidden.getOrDefault(uid, new HashSet<>()).contains(str(other, "id"))) {
                for (JsonElement s : n.getAsJsonArray("scenarios")) {
                    if (other.getAsJsonArray("scenarios").contains(s) && !out.contains(other)) {
                        out.add(other);
                    }
                }
            }
        }
        return flow(out.subList(0, Math.min(num(p.get("count"), 5), out.size())), p.getOrDefault("scenario", ""), uid, p);
    }

    /** One feed item, in the fields FlowNewsinfo.Parser and NewsDetailTools read. */
    private JsonObject item(JsonObject n, String scenario, String uid) {
        String id = str(n, "id");
        JsonObject o = new JsonObject();
        o.addProperty("content_id", id);
        for (String f : new String[]{"content_type", "link_type", "display"}) {
            o.addProperty(f, String.format(Locale.US, "0x%08x", n.get(f).getAsInt()));
        }
        o.addProperty("scenario", scenario);
        o.addProperty("title", str(n, "title"));
        o.addProperty("publish_time", str(n, "publish_time"));
        o.addProperty("server_time", System.currentTimeMillis());
        JsonObject src = sources.get(str(n, "source"));
        o.addProperty("source", str(src, "name"));
        o.addProperty("t_source", str(src, "source"));
        o.addProperty("logourl", image(str(src, "logo"), 96, 96));
        JsonArray images = new JsonArray();
        for (JsonElement e : n.getAsJsonArray("images")) {
            images.add(imgs(e.getAsJsonObject()));
        }
        o.add("list_images", images);
        JsonArray paragraphs = new JsonArray();
        String summary = "";
        for (JsonElement e : n.getAsJsonArray("paragraphs")) {
            JsonObject para = e.getAsJsonObject(), out = new JsonObject();
            if (para.has("text")) {
                out.addProperty("paragraph", str(para, "text"));
                summary = summary.isEmpty() ? str(para, "text") : summary;
            } else if (para.has("video_id")) {
                // a video in the text, as a YouTube item's detail names the video it plays
                JsonObject v = new JsonObject();
                v.addProperty("video_id", str(para, "video_id"));
                out.add("paragraph_video", v);
            } else {
                out.add("paragraph_image", imgs(para.getAsJsonObject("image")));
            }
            paragraphs.add(out);
        }
        o.addProperty("summary", summary);
        o.add("paragraphs", paragraphs);
        String page = base + "news/" + id + ".html";
        o.addProperty("url", page);
        o.addProperty("share_url", page);
        o.addProperty("top", top(n));
        o.addProperty("like_count", n.get("like_count").getAsInt() + likedBy.getOrDefault(id, new HashSet<>()).size());
        o.addProperty("is_liked", likedBy.getOrDefault(id, new HashSet<>()).contains(uid) ? 1 : 0);
        o.addProperty("share_count", n.get("share_count").getAsInt());
        o.addProperty("click_count", clicks.getOrDefault(id, 0));
        o.addProperty("comment_count", commentCount(id));
        o.addProperty("favorite", collects.getOrDefault(uid, new LinkedHashMap<>()).containsKey(id) ? 1 : 0);
        // the app takes allow_comment 0 as open for comments; a seed item may close them with 1
        o.addProperty("allow_comment", n.has("allow_comment") ? n.get("allow_comment").getAsInt() : 0);
        o.addProperty("is_display_ad", 1);
        o.addProperty("cpack", "");
        o.add("subscription_info", sourceJson(src, uid));
        if (n.has("video")) {
            JsonObject v = n.getAsJsonObject("video"), out = new JsonObject();
            out.addProperty("video_id", str(v, "video_id"));
            out.addProperty("title", str(n, "title"));
            // "{base}" in a video url stands for this server's address (it serves "video/ID.mp4")
            out.addProperty("url", str(v, "url").replace("{base}", base));
            out.addProperty("duration", v.get("duration").getAsInt());
            out.addProperty("player_type", v.get("player_type").getAsInt());
            out.addProperty("description", str(v, "description"));
            out.add("thumbnail", imgs(v.getAsJsonObject("thumbnail")));
            o.add("list_video", out);
            o.addProperty("videoId", str(v, "video_id"));
        }
        return o;
    }

    private JsonObject imgs(JsonObject img) {
        int w = img.get("width").getAsInt(), h = img.get("height").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("img_url", image(str(img, "color"), w, h));
        o.addProperty("surl", "");
        o.addProperty("format", "png");
        o.addProperty("width", w);
        o.addProperty("height", h);
        return o;
    }

    private String image(String color, int w, int h) {
        return base + "img/" + color + ".png?width=" + w + "&height=" + h;
    }

    /**
     * Plain HTML page of an item (its url and share_url), or of the privacy policy for id
     * "privacy"; null for an unknown id.
     */
    synchronized String page(String id) {
        JsonObject n = "privacy".equals(id) ? seed.getAsJsonObject("privacyPolicy") : newsById.get(id);
        if (n == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(str(n, "title"))).append("</title></head><body><h1>").append(esc(str(n, "title"))).append("</h1>");
        for (JsonElement e : n.getAsJsonArray("paragraphs")) {
            JsonObject para = e.getAsJsonObject();
            b.append(para.has("text") ? "<p>" + esc(str(para, "text")) + "</p>"
                    : "<img src=\"" + image(str(para.getAsJsonObject("image"), "color"), 320, 240).replace("&", "&amp;") + "\">");
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JsonObject praise(Map<String, String> p, String uid) {
        String id = p.getOrDefault("contentId", "");
        if (!newsById.containsKey(id)) {
            return error(404, "no such content");
        }
        Set<String> likes = likedBy.computeIfAbsent(id, k -> new HashSet<>());
        if ("2".equals(p.get("optType"))) {
            likes.remove(uid);
        } else {
            likes.add(uid);
        }
        JsonObject d = new JsonObject();
        d.addProperty("like_count", newsById.get(id).get("like_count").getAsInt() + likes.size());
        d.addProperty("is_liked", likes.contains(uid) ? 1 : 0);
        return withData(d);
    }

    private JsonObject noInterest(Map<String, String> p, String uid) {
        for (JsonElement e : jsonArray(p.get("feedbackInfo"))) {
            if (e.isJsonObject() && e.getAsJsonObject().has("contentId")) {
                hidden.computeIfAbsent(uid, k -> new HashSet<>()).add(str(e.getAsJsonObject(), "contentId"));
                if (e.getAsJsonObject().has("feedbackId")) {
                    reasons.computeIfAbsent(uid, k -> new ArrayList<>()).add(str(e.getAsJsonObject(), "contentId")
                            + ":" + str(e.getAsJsonObject(), "feedbackId"));
                }
            }
        }
        return ok();
    }

    /** A user's feedback from the feedback screen: its text, contact email and respType. */
    private JsonObject feedback(Map<String, String> p, String uid) {
        String message = p.getOrDefault("message", "");
        if (message.isEmpty()) {
            return error(400, "empty feedback");
        }
        JsonObject f = new JsonObject();
        f.addProperty("message", message);
        f.addProperty("email", p.getOrDefault("email", ""));
        f.addProperty("respType", p.getOrDefault("respType", ""));
        f.addProperty("time", System.currentTimeMillis());
        feedbacks.computeIfAbsent(uid, k -> new ArrayList<>()).add(f);
        return ok();
    }

    /** The user's feedback, oldest first. */
    private JsonArray feedbackList(String uid) {
        JsonArray list = new JsonArray();
        for (JsonObject f : feedbacks.getOrDefault(uid, new ArrayList<>())) {
            list.add(f.deepCopy());
        }
        return list;
    }

    // ------------------------------------------------------------------ channels

    /**
     * Channels as {scenario, title, tag, visible, isVideo}: all of them, the video ones, or a
     * user's own (the ones it chose, in its order, else the visible non-video ones).
     */
    private JsonObject channels(String which, String uid) {
        List<String> chosen = "user".equals(which) ? userChannels.get(uid) : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            boolean video = c.get("video").getAsInt() == 1;
            if ("all".equals(which) || ("video".equals(which) && video)
                    || ("user".equals(which) && (chosen != null ? chosen.contains(str(c, "scenario"))
                    : !video && c.get("visible").getAsInt() == 1))) {
                list.add(c);
            }
        }
        if (chosen != null) {
            list.sort((a, b) -> chosen.indexOf(str(a, "scenario")) - chosen.indexOf(str(b, "scenario")));
        }
        JsonArray data = new JsonArray();
        for (JsonObject c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("scenario", str(c, "scenario"));
            o.addProperty("title", str(c, "title"));
            o.addProperty("tag", str(c, "tag"));
            o.addProperty("visible", "user".equals(which) ? 1 : c.get("visible").getAsInt());
            o.addProperty("isVideo", c.get("video").getAsInt());
            data.add(o);
        }
        JsonObject o = ok();
        o.addProperty("ver", "user".equals(which) ? channelVer(uid) : seed.get("channelVersion").getAsString());
        o.add("data", data);
        return o;
    }

    private String channelVer(String uid) {
        return String.valueOf(userChannelVer.getOrDefault(uid, Integer.parseInt(seed.get("channelVersion").getAsString())));
    }

    /** "channels": a JSON array of scenarios (or of objects with "scenario"), or a comma list. */
    private JsonObject updateChannels(Map<String, String> p, String uid) {
        String raw = p.getOrDefault("channels", "").trim();
        List<String> wanted = new ArrayList<>();
        if (raw.startsWith("[")) {
            for (JsonElement e : jsonArray(raw)) {
                wanted.add(e.isJsonObject() ? str(e.getAsJsonObject(), "scenario") : e.getAsString());
            }
        } else {
            for (String s : raw.split(",")) {
                wanted.add(s.trim());
            }
        }
        List<String> known = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            known.add(str(e.getAsJsonObject(), "scenario"));
        }
        wanted.retainAll(known);
        if (wanted.isEmpty()) {
            return error(101, "no known channel in channels");
        }
        userChannels.put(uid, wanted);
        userChannelVer.put(uid, Integer.parseInt(channelVer(uid)) + 1);
        JsonObject o = ok();
        o.addProperty("ver", channelVer(uid));
        return o;
    }

    // ------------------------------------------------------------------ config

    /**
     * A versioned config ({ver, data}): the whole config when the caller's "ver" differs from
     * the server's, else an answer without "ver" and with no sections (nothing new).
     */
    private JsonObject versioned(JsonObject config, Map<String, String> p) {
        if (str(config, "ver").equals(p.getOrDefault("ver", ""))) {
            JsonObject o = ok();
            o.add("data", new JsonArray());
            return o;
        }
        // "{base}" in a value stands for this server's address
        return merge(ok(), JsonParser.parseString(config.toString().replace("{base}", base)).getAsJsonObject());
    }

    /** Latest version from the seed; hasUpdate 1 when it is above the caller's "versionCode". */
    private JsonObject version(Map<String, String> p) {
        JsonObject v = seed.getAsJsonObject("version").deepCopy();
        v.addProperty("hasUpdate", v.get("versionCode").getAsInt() > num(p.get("versionCode"), 0) ? 1 : 0);
        return withData(v);
    }

    /**
     * The user page's banners and feature rows; each entry's "image" / "rightIcon" colour becomes
     * its imageUrl / rightIconUrl, and its "page" (a news id) the url of that item's page.
     */
    private JsonObject settingList() {
        JsonObject d = seed.getAsJsonObject("settingList").deepCopy();
        for (String list : new String[]{"bannerList", "featureList"}) {
            for (JsonElement e : d.getAsJsonArray(list)) {
                JsonObject item = e.getAsJsonObject();
                boolean banner = "bannerList".equals(list);
                item.addProperty("imageUrl", image(str(item, "image"), banner ? 720 : 48, banner ? 240 : 48));
                item.remove("image");
                item.addProperty("url", base + "news/" + str(item, "page") + ".html");
                item.remove("page");
                if (item.has("rightIcon")) {
                    item.addProperty("rightIconUrl", image(str(item, "rightIcon"), 24, 24));
                    item.remove("rightIcon");
                }
            }
        }
        return withData(d);
    }

    /** Interest keywords offered to pick from: the tags of the non-video channels, as {word}. */
    private JsonObject interestConfig() {
        JsonArray data = new JsonArray();
        Set<String> words = new java.util.LinkedHashSet<>();
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("video").getAsInt() == 0 && words.add(str(c, "tag"))) {
                JsonObject o = new JsonObject();
                o.addProperty("word", str(c, "tag"));
                data.add(o);
            }
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    private JsonObject weather() {
        JsonObject w = seed.getAsJsonObject("weather").deepCopy();
        // the toolbar badge's icon ("iconWhite") is drawn in the same colour here
        w.addProperty("iconWhite", image(str(w, "icon"), 64, 64));
        w.addProperty("icon", image(str(w, "icon"), 64, 64));
        return withData(w);
    }

    /**
     * The seed's pushes this uid has not been given yet and does not list in "recId" (the ids it
     * received in the last day), each once, as news push data good for a day from now.
     */
    private JsonObject offlinePush(Map<String, String> p, String uid) {
        Set<String> received = new HashSet<>();
        for (String id : p.getOrDefault("recId", "").split(",")) {
            received.add(id.trim());
        }
        Set<String> delivered = pushesDelivered.computeIfAbsent(uid, k -> new HashSet<>());
        JsonArray data = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        JsonArray pushes = seed.has("pushes") ? seed.getAsJsonArray("pushes") : new JsonArray();
        for (JsonElement e : pushes) {
            JsonObject push = e.getAsJsonObject().deepCopy();
            String id = str(push, "content_id");
            if (received.contains(id) || !delivered.add(id)) {
                continue;
            }
            push.addProperty("publish_time", now);
            push.addProperty("server_time", now);
            push.addProperty("expire_time", now + 24 * 3600);
            data.add(push);
        }
        JsonObject o = ok();
        o.addProperty("request_interval", 600);
        o.addProperty("token_status", pushTokens.containsKey(uid) ? 1 : 0);
        o.add("data", data);
        return o;
    }

    // ------------------------------------------------------------------ comments

    private int commentCount(String contentId) {
        int n = 0;
        for (Comment c : comments) {
            n += c.contentId.equals(contentId) ? 1 : 0;
        }
        return n;
    }

    private Comment comment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private List<Comment> children(String parentId) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) {
            if (c.parentId.equals(parentId)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Comment fields as the comment lists read them (commId, commContent, commLike, user...). */
    private JsonObject commentJson(Comment c, String uid, int subCount) {
        JsonObject o = new JsonObject();
        o.addProperty("commId", c.id);
        o.addProperty("contentId", c.contentId);
        o.addProperty("contentType", c.contentType);
        o.addProperty("commContent", c.text);
        o.addProperty("commInsertTime", c.time);
        o.addProperty("commLike", c.likes.size());
        o.addProperty("isUserPointLikeComment", c.likes.contains(uid) ? 1 : 0);
        JsonObject user = userByUid.get(c.uid);
        String name = user != null ? str(user, "userName") : "Guest " + c.uid.substring(Math.max(0, c.uid.length() - 4));
        o.addProperty("userId", user != null ? str(user, "userId") : c.uid);
        o.addProperty("userName", name);
        o.addProperty("userSimpleName", name.substring(0, 1).toUpperCase(Locale.US));
        o.addProperty("userPhoto", user != null && !str(user, "headpic").isEmpty() ? str(user, "headpic")
                : image(String.format("%06x", c.uid.hashCode() & 0xffffff), 96, 96));
        o.addProperty("userAddress", "");
        o.addProperty("parentCommentId", c.parentId);
        Comment reply = comment(c.replyId);
        o.addProperty("replyCommentId", c.replyId);
        if (reply != null && reply != comment(c.parentId)) {
            o.add("replyComment", commentJson(reply, uid, 0));
        }
        List<Comment> kids = children(c.id);
        o.addProperty("childCommentCount", kids.size());
        JsonArray sub = new JsonArray();
        for (int i = 0; i < Math.min(subCount, kids.size()); i++) {
            sub.add(commentJson(kids.get(i), uid, 0));
        }
        o.add("subCommentList", sub);
        return o;
    }

    /** Top-level comments of contentId, newest first; childCommentSwitch 3 adds subCommSize replies. */
    private JsonObject commentPage(Map<String, String> p, String uid) {
        String contentId = p.getOrDefault("contentId", "");
        List<Comment> top = new ArrayList<>();
        for (Comment c : comments) {
            if (c.contentId.equals(contentId) && c.parentId.isEmpty()) {
                top.add(0, c);
            }
        }
        int sub = "3".equals(p.get("childCommentSwitch")) ? num(p.get("subCommSize"), 3) : 0;
        JsonObject o = commentList(top, p, uid, sub);
        o.addProperty("contentId", contentId);
        o.addProperty("contentType", p.getOrDefault("contentType", ""));
        return o;
    }

    /** Replies under comment commId, oldest first, with the parent and its news item. */
    private JsonObject childCommentPage(Map<String, String> p, String uid) {
        Comment parent = comment(p.getOrDefault("commId", ""));
        if (parent == null) {
            return error(404, "no such comment");
        }
        JsonObject o = commentList(children(parent.id), p, uid, 0);
        o.add("parentComment", commentJson(parent, uid, 0));
        if (newsById.containsKey(parent.contentId)) {
            o.add("content", item(newsById.get(parent.contentId), "", uid));
        }
        return o;
    }

    private JsonObject commentList(List<Comment> list, Map<String, String> p, String uid, int sub) {
        int size = num(p.get("sizePerPage"), PAGE), pageNo = Math.max(1, num(p.get("currPage"), 1));
        JsonArray data = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(pageNo * size, list.size()); i++) {
            data.add(commentJson(list.get(i), uid, sub));
        }
        JsonObject o = ok();
        o.addProperty("totalCnt", list.size());
        o.addProperty("currPage", pageNo);
        o.add("data", data);
        return o;
    }

    /** Up to three liked comments of the content id (sent as "ver"), most liked first. */
    private JsonObject hotComments(Map<String, String> p, String uid) {
        String contentId = first(p, "contentId", "ver");
        List<Comment> liked = new ArrayList<>();
        for (Comment c : comments) {
            if (c.contentId.equals(contentId) && !c.likes.isEmpty()) {
                liked.add(c);
            }
        }
        liked.sort((a, b) -> b.likes.size() - a.likes.size());
        JsonArray data = new JsonArray();
        for (Comment c : liked.subList(0, Math.min(3, liked.size()))) {
            data.add(commentJson(c, uid, 0));
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** A reply's commParentId may name a reply itself; it is then filed under that reply's parent. */
    private JsonObject addComment(Map<String, String> p, String uid) {
        String text = p.getOrDefault("commContent", "").trim();
        if (text.isEmpty() || p.getOrDefault("contentId", "").isEmpty()) {
            return error(101, "contentId and commContent are required");
        }
        Comment c = new Comment();
        c.id = String.valueOf(90000 + seq++);
        c.contentId = p.get("contentId");
        c.contentType = p.getOrDefault("contentType", "");
        c.uid = uid;
        c.text = text;
        c.time = System.currentTimeMillis();
        Comment parent = comment(p.getOrDefault("commParentId", ""));
        if (!p.getOrDefault("commParentId", "").isEmpty() && parent == null) {
            return error(404, "no such comment");
        }
        c.parentId = parent == null ? "" : parent.parentId.isEmpty() ? parent.id : parent.parentId;
        c.replyId = p.getOrDefault("commReplyId", parent == null ? "" : parent.id);
        comments.add(c);
        JsonObject o = withData(commentJson(c, uid, 0));
        o.addProperty("msg", "comment posted");
        return o;
    }

    /** optType 1 likes, 2 takes the like back, anything else reports the comment. */
    private JsonObject updateComment(String commId, String optType, String uid) {
        Comment c = comment(commId == null ? "" : commId);
        if (c == null) {
            return error(404, "no such comment");
        }
        if ("1".equals(optType)) {
            c.likes.add(uid);
        } else if ("2".equals(optType)) {
            c.likes.remove(uid);
        } else {
            c.reports++;
        }
        JsonObject d = new JsonObject();
        d.addProperty("commId", c.id);
        d.addProperty("commLike", c.likes.size());
        return withData(d);
    }

    private JsonObject batchUpdateComments(Map<String, String> p, String uid) {
        int done = 0;
        for (JsonElement e : jsonArray(p.get("updComments"))) {
            JsonObject u = e.getAsJsonObject();
            done += updateComment(str(u, "commId"), str(u, "optType"), uid).get("code").getAsInt() == 200 ? 1 : 0;
        }
        JsonObject o = ok();
        o.addProperty("updated", done);
        return o;
    }

    // ------------------------------------------------------------------ collects

    private JsonObject collect(String uid, String contentId) {
        if (contentId == null || !newsById.containsKey(contentId)) {
            return error(404, "no such content");
        }
        LinkedHashMap<String, Long> mine = collects.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        if (!mine.containsKey(contentId)) {
            mine.put(contentId, seq++);
        }
        JsonObject o = ok();
        o.addProperty("collect_id", String.valueOf(mine.get(contentId)));
        return o;
    }

    // ------------------------------------------------------------------ polls

    /** An article's poll (its seed "ballot"), options numbered from 1, with this uid's vote. */
    private JsonObject ballot(String contentId, String uid) {
        JsonObject o = ok();
        JsonObject n = contentId == null ? null : newsById.get(contentId);
        if (n == null || !n.has("ballot")) {
            return o;
        }
        JsonObject b = n.getAsJsonObject("ballot");
        Map<String, String> byUid = votes.getOrDefault(contentId, new HashMap<>());
        JsonArray list = new JsonArray();
        JsonArray options = b.getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) {
            String abId = String.valueOf(i + 1);
            JsonObject option = new JsonObject();
            option.addProperty("abId", abId);
            option.addProperty("abName", options.get(i).getAsString());
            option.addProperty("abNum", java.util.Collections.frequency(byUid.values(), abId));
            list.add(option);
        }
        o.addProperty("ballotTitle", str(b, "title"));
        o.add("ballotList", list);
        if (byUid.containsKey(uid)) {
            o.addProperty("userBallot", byUid.get(uid));
        }
        return o;
    }

    /** One vote per uid and poll, for one of its options. */
    private JsonObject vote(String contentId, String abId, String uid) {
        JsonObject n = contentId == null ? null : newsById.get(contentId);
        if (n == null || !n.has("ballot") || abId == null
                || num(abId, 0) < 1 || num(abId, 0) > n.getAsJsonObject("ballot").getAsJsonArray("options").size()) {
            return error(404, "no such option");
        }
        Map<String, String> byUid = votes.computeIfAbsent(contentId, k -> new HashMap<>());
        if (byUid.containsKey(uid)) {
            return error(409, "already voted");
        }
        byUid.put(uid, abId);
        return ok();
    }

    private JsonObject cancelCollect(String uid, JsonArray ids) {
        int removed = 0;
        for (JsonElement e : ids) {
            removed += collects.getOrDefault(uid, new LinkedHashMap<>()).remove(e.getAsString()) != null ? 1 : 0;
        }
        JsonObject o = ok();
        o.addProperty("removed", removed);
        return o;
    }

    /** Newest collect first; after last_collect_id when given, else page "pageNum" of "count". */
    private JsonObject collectList(Map<String, String> p, String uid) {
        List<Map.Entry<String, Long>> mine = new ArrayList<>(collects.getOrDefault(uid, new LinkedHashMap<>()).entrySet());
        java.util.Collections.reverse(mine);
        int count = num(p.get("count"), PAGE), from = (Math.max(1, num(p.get("pageNum"), 1)) - 1) * count;
        String last = p.getOrDefault("last_collect_id", "");
        for (int i = 0; i < mine.size() && !last.isEmpty(); i++) {
            from = String.valueOf(mine.get(i).getValue()).equals(last) ? i + 1 : from;
        }
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(from + count, mine.size()); i++) {
            JsonObject o = item(newsById.get(mine.get(i).getKey()), p.getOrDefault("scenario", ""), uid);
            o.addProperty("collect_id", String.valueOf(mine.get(i).getValue()));
            data.add(o);
        }
        JsonObject o = ok();
        o.addProperty("count", data.size());
        o.addProperty("totalCnt", mine.size());
        o.add("data", data);
        return o;
    }

    // ------------------------------------------------------------------ users

    /** Same open id and type -> same user; the calling uid is signed in as that user. */
    private JsonObject login(Map<String, String> p, String uid) {
        String openId = p.getOrDefault("openid", "");
        if (openId.isEmpty()) {
            return error(101, "openid is required");
        }
        String key = p.getOrDefault("opentype", "") + ":" + openId;
        JsonObject user = users.get(key);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", String.valueOf(50000 + seq++));
            user.addProperty("openid", openId);
            user.addProperty("opentype", p.getOrDefault("opentype", ""));
            user.addProperty("token", Long.toHexString(Double.doubleToLongBits(Math.random())));
            users.put(key, user);
        }
        if (!p.getOrDefault("username", "").isEmpty()) {
            user.addProperty("userName", p.get("username"));
        } else if (!user.has("userName")) {
            user.addProperty("userName", "User " + str(user, "userId"));
        }
        if (!p.getOrDefault("headpic", "").isEmpty() || !user.has("headpic")) {
            user.addProperty("headpic", p.getOrDefault("headpic", ""));
        }
        userByUid.put(uid, user);
        JsonObject d = user.deepCopy();
        d.addProperty("uid", uid);
        d.addProperty("ltk", str(user, "token"));
        return withData(d);
    }

    // ------------------------------------------------------------------ subscriptions

    private JsonObject sourceJson(JsonObject s, String uid) {
        JsonObject o = new JsonObject();
        // the app's Subscription has one "source", shown as the name and sent back to follow it
        o.addProperty("source", str(s, "name"));
        o.addProperty("name", str(s, "name"));
        o.addProperty("can_be_subscribed", 1);
        o.addProperty("is_subscribed", subscribed.getOrDefault(uid, new HashSet<>()).contains(str(s, "source")) ? 1 : 0);
        o.addProperty("logo_url", image(str(s, "logo"), 96, 96));
        o.addProperty("description", str(s, "description"));
        o.addProperty("follower_count", followers.get(str(s, "source")));
        return o;
    }

    /** The uid's subscribed sources (mine) or the ones it has not subscribed yet, paged. */
    private JsonObject sourceList(Map<String, String> p, String uid, boolean mine) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : sources.values()) {
            if (subscribed.getOrDefault(uid, new HashSet<>()).contains(str(s, "source")) == mine) {
                list.add(sourceJson(s, uid));
            }
        }
        int count = num(p.get("count"), PAGE), from = (Math.max(1, num(p.get("currPage"), 1)) - 1) * count;
        JsonArray data = new JsonArray();
        for (int i = from; i < Math.min(from + count, list.size()); i++) {
            data.add(list.get(i));
        }
        JsonObject o = ok();
        o.addProperty("totalCnt", list.size());
        o.add("data", data);
        return o;
    }

    /**
     * The source id for an id or a display name: the feed's rows open a media page by their
     * "source" (the name), the detail page by "t_source" (the id).
     */
    private String sourceId(String source) {
        for (JsonObject s : sources.values()) {
            if (!sources.containsKey(source) && str(s, "name").equals(source)) {
                return str(s, "source");
            }
        }
        return source;
    }

    /** handle 1 subscribes, 2 unsubscribes. */
    private JsonObject subscribe(Map<String, String> p, String uid) {
        String source = sourceId(p.getOrDefault("source", ""));
        if (!sources.containsKey(source)) {
            return error(404, "no such source");
        }
        Set<String> mine = subscribed.computeIfAbsent(uid, k -> new HashSet<>());
        boolean changed = "2".equals(p.get("handle")) ? mine.remove(source) : mine.add(source);
        if (changed) {
            followers.merge(source, mine.contains(source) ? 1 : -1, Integer::sum);
        }
        return withData(sourceJson(sources.get(source), uid));
    }

    private JsonObject sourceInfo(Map<String, String> p, String uid) {
        JsonObject s = sources.get(sourceId(p.getOrDefault("source", "")));
        return s == null ? error(404, "no such source") : withData(sourceJson(s, uid));
    }

    /** A source's items older than lastPublishTime (all when empty), wrapped in "data". */
    private JsonObject sourceContent(Map<String, String> p, String uid) {
        String source = sourceId(p.getOrDefault("source", "")), before = p.getOrDefault("lastPublishTime", "");
        if (!sources.containsKey(source)) {
            return error(404, "no such source");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : news) {
            if (str(n, "source").equals(source) && matches(p, n)
                    && (before.isEmpty() || str(n, "publish_time").compareTo(before) < 0)) {
                list.add(n);
            }
        }
        JsonObject inner = flow(list.subList(0, Math.min(num(p.get("count"), PAGE), list.size())),
                p.getOrDefault("scenario", "0x010180"), uid, p);
        inner.remove("code");
        inner.remove("msg");
        return withData(inner);
    }

    // ------------------------------------------------------------------ search

    /**
     * Titles containing "text" (any case) of the "content_type" mask (hex, 0 for any), page "page"
     * (from 1) of ten; counts towards hot words.
     */
    private JsonObject search(Map<String, String> p, String uid) {
        String text = p.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return error(101, "text is required");
        }
        int pageNo = Math.max(1, num(p.get("page"), 1));
        if (pageNo == 1) {
            searches.merge(text, 1, Integer::sum);
            hotWordsTime = System.currentTimeMillis();
        }
        long type = hex(p.get("content_type"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject n : news) {
            if (str(n, "title").toLowerCase(Locale.ROOT).contains(text)
                    && (type == 0 || (type & n.get("content_type").getAsLong()) != 0)) {
                hits.add(n);
            }
        }
        int from = Math.min((pageNo - 1) * PAGE, hits.size());
        JsonObject o = flow(hits.subList(from, Math.min(from + PAGE, hits.size())), p.getOrDefault("scenario", ""), uid, p);
        String time = p.getOrDefault("search_time", "");
        o.addProperty("search_time", time.isEmpty() ? String.valueOf(System.currentTimeMillis()) : time);
        o.addProperty("totalCnt", hits.size());
        return o;
    }

    /**
     * Sources whose name or id contains "text" (any case), each with the uid's follow state; page
     * "page" (from 1) of ten.
     */
    private JsonObject searchSources(Map<String, String> p, String uid) {
        String text = p.getOrDefault("text", "").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return error(101, "text is required");
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject s : sources.values()) {
            if (str(s, "name").toLowerCase(Locale.ROOT).contains(text)
                    || str(s, "source").toLowerCase(Locale.ROOT).contains(text)) {
                hits.add(s);
            }
        }
        int from = Math.min((Math.max(1, num(p.get("page"), 1)) - 1) * PAGE, hits.size());
        JsonArray data = new JsonArray();
        for (JsonObject s : hits.subList(from, Math.min(from + PAGE, hits.size()))) {
            data.add(sourceJson(s, uid));
        }
        JsonObject o = ok();
        o.addProperty("totalCnt", hits.size());
        o.add("data", data);
        return o;
    }

    /** Seed hot words, then words searched here, most searched first. */
    private JsonObject hotWords() {
        Map<String, Integer> rank = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("hotWords")) {
            rank.put(e.getAsString(), 0);
        }
        searches.forEach((w, n) -> rank.merge(w, n, Integer::sum));
        List<Map.Entry<String, Integer>> words = new ArrayList<>(rank.entrySet());
        words.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> w : words) {
            JsonObject o = new JsonObject();
            o.addProperty("word", w.getKey());
            o.addProperty("count", w.getValue());
            data.add(o);
        }
        JsonObject o = ok();
        o.addProperty("updateTime", String.valueOf(hotWordsTime));
        o.addProperty("hotWordId", "hw" + hotWordsTime);
        o.add("data", data);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    /** to with a copy of every field of from. */
    private static JsonObject merge(JsonObject to, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue().deepCopy());
        }
        return to;
    }

    /** "0x0000002f" or "2f" as a number; 0 when empty or not hex. */
    private static long hex(String s) {
        try {
            return Long.parseLong(s.trim().replaceFirst("^0[xX]", ""), 16);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int top(JsonObject n) {
        return n.has("top") ? n.get("top").getAsInt() : 0;
    }

    private static JsonArray one(String value) {
        JsonArray a = new JsonArray();
        a.add(value);
        return a;
    }

    private static JsonArray jsonArray(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }
}
