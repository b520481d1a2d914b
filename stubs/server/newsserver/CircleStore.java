// Part of the news server stand-in: the "gateweb/circle/..." actions of HttpUrlConstants that the
// circle module calls (circles, members, posts, likes, red dots, recommended people), kept in memory.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Circles with their owner and members, posts with their likes, in memory; seeded with a few
 * circles and posts. The caller is the signed-in user (NewsStore's login) or, before sign-in, the
 * uid itself. Roles: 1 owner, 3 member, 0 visitor. Post states: 1/2 un/top, 3/4 un/fine, 5 delete.
 */
final class CircleStore {

    private static final class Circle {
        String id, title, description, ownerId, ownerName, color, cover = "", notice = "", groupName = "";
        long createTime;
        boolean open = true;
        final LinkedHashMap<String, String> members = new LinkedHashMap<>(); // userId -> name
    }

    private static final class Post {
        String id, circleId, userId, userName, text, images = "", video = "", cpack, atUsers = "";
        long time;
        int isTop, isFine, shareType;
        final Set<String> likes = new HashSet<>();
        final Map<String, String> shares = new LinkedHashMap<>();   // shareNews, sharePost, shareCircle -> JSON
    }

    private final Map<String, Circle> circles = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();               // newest first
    private final Map<String, JsonObject> people = new LinkedHashMap<>();
    private final Map<String, String> remarks = new java.util.HashMap<>();      // me|userId -> remark
    private int seq = 1;

    CircleStore() {
        String[][] seedCircles = {
                {"Football Fans", "Matches, transfers and match-day talk", "2e7d32", "40001", "Sam"},
                {"Street Food", "Where to eat well for little money", "ef6c00", "40002", "Lina"},
                {"Photography", "Share your shots and get tips", "1565c0", "40003", "Ken"},
        };
        long now = System.currentTimeMillis();
        for (String[] s : seedCircles) {
            Circle c = new Circle();
            c.id = String.valueOf(7000 + seq++);
            c.title = s[0];
            c.description = s[1];
            c.color = s[2];
            c.ownerId = s[3];
            c.ownerName = s[4];
            c.createTime = now - 86_400_000L * seq;
            c.members.put(c.ownerId, c.ownerName);
            circles.put(c.id, c);
            JsonObject person = new JsonObject();
            person.addProperty("userId", s[3]);
            person.addProperty("userName", s[4]);
            people.put(s[3], person);
            for (int i = 1; i <= 3; i++) {
                Post p = new Post();
                p.id = String.valueOf(8000 + seq++);
                p.circleId = c.id;
                p.userId = c.ownerId;
                p.userName = c.ownerName;
                p.text = c.title + " post " + i;
                p.time = now - 3_600_000L * (seq);
                p.cpack = "c" + p.id;
                posts.add(p);
            }
        }
        posts.sort((a, b) -> Long.compare(b.time, a.time));
    }

    /** The circle as the app reads it, with the user's "roleId" (0: not a member); null when there is none. */
    synchronized JsonObject circle(String circleId, String userId, String base) {
        Circle c = circles.get(circleId);
        return c == null ? null : circleJson(c, userId, base);
    }

    /** action is the path ("gateweb/circle/..."); user is the signed-in user or null. */
    synchronized JsonObject handle(String action, Map<String, String> p, String uid, JsonObject user, String base,
            ToIntFunction<String> commentCount) {
        String me = user != null ? str(user, "userId") : uid;
        String myName = user != null ? str(user, "userName") : "Guest";
        switch (action.substring("gateweb/circle/".length())) {
            case "getHotCircleList": {
                List<Circle> list = new ArrayList<>(circles.values());
                list.sort((a, b) -> b.members.size() - a.members.size());
                JsonObject o = withData(circleArray(page(list, p), me, base));
                o.addProperty("followCircleCount", joined(me).size());
                o.addProperty("circleCount", circles.size());
                return o;
            }
            case "getAttentionCircleList": {
                String who = p.getOrDefault("userId", "").isEmpty() ? me : p.get("userId");
                return withData(circleArray(page(joined(who), p), me, base));
            }
            case "getCircleRecommend": {
                List<Circle> list = new ArrayList<>();
                for (Circle c : circles.values()) {
                    if (!c.members.containsKey(me)) {
                        list.add(c);
                    }
                }
                return withData(circleArray(list.subList(0, Math.min(list.size(), num(p.get("count"), 20))), me, base));
            }
            case "getCircleById": {
                Circle c = circles.get(p.getOrDefault("circleId", ""));
                return c == null ? error(404, "no such circle") : withData(circleJson(c, me, base));
            }
            case "saveUpdateCircle":
                return saveCircle(p, me, myName, base);
            case "delPostByCircleId": {
                Circle c = circles.get(p.getOrDefault("circleId", ""));
                if (c == null) {
                    return error(404, "no such circle");
                }
                if (!c.ownerId.equals(me)) {
                    return error(403, "only the owner can delete the circle");
                }
                circles.remove(c.id);
                posts.removeIf(post -> post.circleId.equals(c.id));
                return ok();
            }
            case "manageCircleUserStatus": {
                Circle c = circles.get(p.getOrDefault("circleId", ""));
                if (c == null) {
                    return error(404, "no such circle");
                }
                String who = p.getOrDefault("userId", "").isEmpty() ? me : p.get("userId");
                if ("1".equals(p.get("status"))) {
                    if (!c.open && !c.members.containsKey(who)) {
                        return error(321, "this circle takes no new members");
                    }
                    c.members.put(who, who.equals(me) ? myName : who);
                } else {
                    if (c.ownerId.equals(who)) {
                        return error(403, "the owner cannot leave the circle");
                    }
                    c.members.remove(who);
                }
                JsonObject o = ok();
                o.addProperty("roleId", role(c, me));
                o.addProperty("usersum", c.members.size());
                return o;
            }
            case "getCircleUserList": {
                Circle c = circles.get(p.getOrDefault("circleId", ""));
                if (c == null) {
                    return error(404, "no such circle");
                }
                JsonArray a = new JsonArray();
                for (Map.Entry<String, String> m : page(new ArrayList<>(c.members.entrySet()), p)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userId", m.getKey());
                    o.addProperty("userName", m.getValue());
                    o.addProperty("roleId", role(c, m.getKey()));
                    o.addProperty("cover", base + "img/" + String.format("%06x", m.getKey().hashCode() & 0xffffff) + ".png?width=96&height=96");
                    a.add(o);
                }
                JsonObject o = withData(a);
                o.addProperty("userCount", c.members.size());
                return o;
            }
            case "getCircleGroupUserList": {
                Map<String, String> q = new java.util.HashMap<>(p);
                q.put("circleId", p.getOrDefault("groupId", ""));
                q.put("count", "500");
                return handle("gateweb/circle/getCircleUserList", q, uid, user, base, commentCount);
            }
            case "getNotice": {
                Circle c = circles.get(p.getOrDefault("chatId", ""));
                if (c == null) {
                    return error(404, "no such circle");
                }
                JsonObject d = new JsonObject();
                d.addProperty("content", c.notice);
                return withData(d);
            }
            case "saveNotice":
            case "updateGroupNameByGroupId": {
                Circle c = circles.get(first(p, "chatId", "groupId"));
                if (c == null) {
                    return error(404, "no such circle");
                }
                if (!c.ownerId.equals(me) && "saveNotice".equals(action.substring("gateweb/circle/".length()))) {
                    return error(403, "only the owner can change the notice");
                }
                if (p.containsKey("content")) {
                    c.notice = p.get("content");
                } else {
                    c.groupName = first(p, "groupName", "name");
                }
                return ok();
            }
            case "saveUpdateUserRemark": {
                remarks.put(me + "|" + p.getOrDefault("userId", ""), p.getOrDefault("mgs", ""));
                return ok();
            }
            case "getPostList":
                return postList(p, me, base, commentCount);
            case "getUserFollowPostList": {
                List<Post> list = new ArrayList<>();
                for (Post post : posts) {
                    Circle c = circles.get(post.circleId);
                    if (c != null && c.members.containsKey(me)) {
                        list.add(post);
                    }
                }
                return withData(postArray(page(list, p), me, base, commentCount));
            }
            case "getPostById": {
                Post post = post(p.getOrDefault("postId", ""));
                return post == null ? error(404, "no such post") : withData(postJson(post, me, base, commentCount));
            }
            case "getPostListByUserId": {
                String who = p.getOrDefault("userId", "").isEmpty() ? me : p.get("userId");
                List<Post> list = new ArrayList<>();
                boolean after = p.getOrDefault("postId", "").isEmpty();
                for (Post post : posts) {
                    if (!post.userId.equals(who)) {
                        continue;
                    }
                    if (after) {
                        list.add(post);
                    } else if (post.id.equals(p.get("postId"))) {
                        after = true;
                    }
                }
                return withData(postArray(list.subList(0, Math.min(list.size(), num(p.get("count"), 10))), me, base, commentCount));
            }
            case "savePost":
                return savePost(p, me, myName);
            case "setPostState":
                return setPostState(p, me);
            case "interactive": {
                Post post = post(p.getOrDefault("corpId", ""));
                if (post == null) {
                    return error(404, "no such post");
                }
                if ("2".equals(p.get("actionType"))) {
                    post.likes.add(me);
                } else if ("3".equals(p.get("actionType"))) {
                    post.likes.remove(me);
                }
                JsonObject o = ok();
                o.addProperty("likeCount", post.likes.size());
                return o;
            }
            case "uploadFile": {
                // the file itself is not kept: each upload gets an image of its own colour
                String name = p.getOrDefault("file", "upload");
                JsonObject d = new JsonObject();
                d.addProperty("url", base + "img/" + String.format("%06x", name.hashCode() & 0xffffff) + ".png");
                JsonObject o = withData(d);
                o.addProperty("imageUrl", str(d, "url"));
                return o;
            }
            case "getCircleRedDot": {
                long since = num(p.get("lastTime"), 0) * 1000L;
                int flag = 0;
                for (Post post : posts) {
                    Circle c = circles.get(post.circleId);
                    if (since > 0 && post.time > since && c != null && !post.userId.equals(me)) {
                        flag = c.members.containsKey(me) ? 1 : Math.max(flag, 2);
                        if (flag == 1) {
                            break;
                        }
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("flag", flag);
                return withData(d);
            }
            case "getRecommendUserList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject person : people.values()) {
                    if (!str(person, "userId").equals(me)) {
                        JsonObject o = person.deepCopy();
                        o.addProperty("postCount", postCountOf(str(person, "userId")));
                        o.addProperty("fansCount", joined(str(person, "userId")).size());
                        o.addProperty("icon", base + "img/" + String.format("%06x", str(person, "userId").hashCode() & 0xffffff) + ".png?width=96&height=96");
                        list.add(o);
                    }
                }
                int offset = Math.min(list.size(), num(p.get("offset"), 0));
                JsonArray a = new JsonArray();
                for (JsonObject o : list.subList(offset, Math.min(list.size(), offset + num(p.get("count"), 20)))) {
                    a.add(o);
                }
                JsonObject o = withData(a);
                o.addProperty("offset", offset + a.size());
                return o;
            }
            case "getPersonCenterInfo": {
                String who = p.getOrDefault("userId", "").isEmpty() ? me : p.get("userId");
                JsonObject d = new JsonObject();
                d.addProperty("userId", who);
                d.addProperty("userName", who.equals(me) ? myName : people.containsKey(who) ? str(people.get(who), "userName") : who);
                d.addProperty("circleCount", joined(who).size());
                d.addProperty("postCount", postCountOf(who));
                d.addProperty("icon", base + "img/" + String.format("%06x", who.hashCode() & 0xffffff) + ".png?width=96&height=96");
                d.addProperty("status", who.equals(me) ? 0 : 3);
                d.addProperty("cpack", "u" + who);
                return withData(d);
            }
            default:
                return error(404, "unknown action");
        }
    }

    private JsonObject saveCircle(Map<String, String> p, String me, String myName, String base) {
        String title = p.getOrDefault("title", "").trim();
        Circle c = circles.get(p.getOrDefault("circleId", ""));
        if (c == null && !p.getOrDefault("circleId", "").isEmpty()) {
            return error(404, "no such circle");
        }
        if (c == null && title.isEmpty()) {
            return error(101, "title is required");
        }
        if (c == null) {
            for (Circle other : circles.values()) {
                if (other.title.equalsIgnoreCase(title)) {
                    return error(102, "a circle of that name exists");
                }
            }
            c = new Circle();
            c.id = String.valueOf(7000 + seq++);
            c.ownerId = me;
            c.ownerName = myName;
            c.color = String.format("%06x", title.hashCode() & 0xffffff);
            c.createTime = System.currentTimeMillis();
            c.members.put(me, myName);
            circles.put(c.id, c);
        } else if (!c.ownerId.equals(me)) {
            return error(403, "only the owner can change the circle");
        }
        if (!title.isEmpty()) {
            c.title = title;
        }
        if (p.containsKey("description") || c.description == null) {
            c.description = p.getOrDefault("description", "");
        }
        if (p.containsKey("cover")) {
            c.cover = p.get("cover");
        }
        return withData(circleJson(c, me, base));
    }

    private JsonObject postList(Map<String, String> p, String me, String base, ToIntFunction<String> commentCount) {
        Circle c = circles.get(p.getOrDefault("circleId", ""));
        // the circle home pages ask with their scenario id ("0x0819ff") for the feed of all circles
        boolean feed = c == null && p.getOrDefault("circleId", "").startsWith("0x");
        if (c == null && !feed) {
            return error(404, "no such circle");
        }
        List<Post> list = new ArrayList<>();
        for (Post post : posts) {
            if (feed || post.circleId.equals(c.id)) {
                list.add(post);
            }
        }
        // pinned posts first, then newest first
        list.sort((a, b) -> a.isTop != b.isTop ? b.isTop - a.isTop : Long.compare(b.time, a.time));
        int count = Math.max(1, num(p.get("count"), 10));
        int offset = Math.min(list.size(), Math.max(0, num(p.get("offset"), 0)));
        List<Post> pageList = list.subList(offset, Math.min(list.size(), offset + count));
        JsonObject o = withData(postArray(pageList, me, base, commentCount));
        o.addProperty("roleId", feed ? 0 : role(c, me));
        o.addProperty("userCount", feed ? 0 : c.members.size());
        o.addProperty("offset", offset + pageList.size());
        o.addProperty("totalCount", list.size());
        o.addProperty("pageCount", (list.size() + count - 1) / count);
        o.addProperty("server_time", System.currentTimeMillis());
        return o;
    }

    private JsonObject savePost(Map<String, String> p, String me, String myName) {
        Circle c = circles.get(p.getOrDefault("circleId", ""));
        if (c == null) {
            return error(404, "no such circle");
        }
        if (!c.members.containsKey(me)) {
            return error(403, "join the circle to post");
        }
        String text = p.getOrDefault("text", "").trim();
        String images = p.getOrDefault("images", "");
        String video = p.getOrDefault("video", "");
        if (text.isEmpty() && images.isEmpty() && video.isEmpty() && p.getOrDefault("shareNews", "").isEmpty()
                && p.getOrDefault("sharePost", "").isEmpty()) {
            return error(101, "an empty post");
        }
        Post post = new Post();
        post.id = String.valueOf(8000 + seq++);
        post.circleId = c.id;
        post.userId = me;
        post.userName = myName;
        post.text = text;
        post.images = images;
        post.video = video;
        post.atUsers = p.getOrDefault("atUsers", "");
        post.shareType = num(p.get("shareType"), 0);
        for (String share : new String[]{"shareNews", "sharePost", "shareCircle"}) {
            if (!p.getOrDefault(share, "").isEmpty()) {
                post.shares.put(share, p.get(share));
            }
        }
        post.time = System.currentTimeMillis();
        post.cpack = "c" + post.id;
        posts.add(0, post);
        JsonObject o = ok();
        o.addProperty("postId", post.id);
        o.addProperty("cpack", post.cpack);
        o.addProperty("shareUrl", "");
        o.addProperty("postTime", (int) (post.time / 1000));
        return o;
    }

    private JsonObject setPostState(Map<String, String> p, String me) {
        Post post = post(p.getOrDefault("postId", ""));
        if (post == null) {
            return error(404, "no such post");
        }
        Circle c = circles.get(post.circleId);
        int state = num(p.get("state"), 0);
        boolean manager = c != null && c.ownerId.equals(me);
        if (!manager && !(state == 5 && post.userId.equals(me))) {
            return error(403, "not allowed");
        }
        switch (state) {
            case 1: post.isTop = 0; break;
            case 2: post.isTop = 1; break;
            case 3: post.isFine = 0; break;
            case 4: post.isFine = 1; break;
            case 5: posts.remove(post); break;
            default: return error(101, "unknown state");
        }
        return ok();
    }

    private List<Circle> joined(String who) {
        List<Circle> list = new ArrayList<>();
        for (Circle c : circles.values()) {
            if (c.members.containsKey(who)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The number of posts that are of the circle, or by the user. */
    private int postCount(Circle c) {
        return (int) posts.stream().filter(post -> post.circleId.equals(c.id)).count();
    }

    private int postCountOf(String userId) {
        return (int) posts.stream().filter(post -> post.userId.equals(userId)).count();
    }

    private Post post(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    private static int role(Circle c, String who) {
        return c.ownerId.equals(who) ? 1 : c.members.containsKey(who) ? 3 : 0;
    }

    private JsonArray circleArray(List<Circle> list, String me, String base) {
        JsonArray a = new JsonArray();
        for (Circle c : list) {
            a.add(circleJson(c, me, base));
        }
        return a;
    }

    /** A circle in the fields CirCircleModel.parse reads. */
    private JsonObject circleJson(Circle c, String me, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("circleId", c.id);
        o.addProperty("title", c.title);
        o.addProperty("description", c.description);
        o.addProperty("userName", c.ownerName);
        o.addProperty("ownerUserId", c.ownerId);
        o.addProperty("userId", c.ownerId);
        o.addProperty("icon", base + "img/" + c.color + ".png?width=96&height=96");
        o.addProperty("coverType", 1);
        JsonObject cover = new JsonObject();
        cover.addProperty("url", base + "img/" + c.color + ".png?width=640&height=360");
        cover.addProperty("width", 640);
        cover.addProperty("height", 360);
        try {
            JsonElement saved = c.cover.isEmpty() ? null : JsonParser.parseString(c.cover);
            if (saved != null && saved.isJsonObject()) {
                cover = saved.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // a cover that is not JSON keeps the default one
        }
        o.add("cover", cover);
        o.addProperty("createTime", (int) (c.createTime / 1000));
        o.addProperty("roleId", role(c, me));
        o.addProperty("usersum", c.members.size());
        o.addProperty("fansCount", c.members.size());
        long updated = c.createTime;
        for (Post post : posts) {
            if (post.circleId.equals(c.id)) {
                updated = Math.max(updated, post.time);
            }
        }
        o.addProperty("postCount", postCount(c));
        o.addProperty("updateTime", (int) (updated / 1000));
        o.addProperty("isOpen", c.open ? 1 : 0);
        o.addProperty("cpack", "c" + c.id);
        return o;
    }

    private JsonArray postArray(List<Post> list, String me, String base, ToIntFunction<String> commentCount) {
        JsonArray a = new JsonArray();
        for (Post post : list) {
            a.add(postJson(post, me, base, commentCount));
        }
        return a;
    }

    /** A post in the fields CirPostModel reads. */
    private JsonObject postJson(Post post, String me, String base, ToIntFunction<String> commentCount) {
        Circle c = circles.get(post.circleId);
        JsonObject o = new JsonObject();
        o.addProperty("postId", post.id);
        o.addProperty("circleId", post.circleId);
        o.addProperty("title", c == null ? "" : c.title);
        o.addProperty("userId", post.userId);
        o.addProperty("userName", post.userName);
        o.addProperty("icon", base + "img/" + String.format("%06x", post.userId.hashCode() & 0xffffff) + ".png?width=96&height=96");
        o.addProperty("text", post.text);
        o.addProperty("isTop", post.isTop);
        o.addProperty("isFine", post.isFine);
        o.addProperty("likeCount", post.likes.size());
        o.addProperty("isLike", post.likes.contains(me) ? 1 : 0);
        o.addProperty("commentCount", commentCount.applyAsInt(post.id));
        o.addProperty("shareCount", 0);
        o.addProperty("postTime", (int) (post.time / 1000));
        o.addProperty("updateTime", (int) (post.time / 1000));
        o.addProperty("cpack", post.cpack);
        o.addProperty("shareUrl", "");
        o.add("images", parseArray(post.images));
        if (!post.video.isEmpty()) {
            try {
                o.add("video", JsonParser.parseString(post.video));
            } catch (RuntimeException ignored) {
                // a video that is not JSON is left out
            }
        }
        o.add("idNameMap", parseArray(post.atUsers));
        o.addProperty("shareType", post.shareType);
        post.shares.forEach((share, json) -> {
            try {
                o.add(share, JsonParser.parseString(json));
            } catch (RuntimeException ignored) {
                // a share that is not JSON is left out
            }
        });
        if (c != null) {
            o.addProperty("postCount", postCount(c));
            o.addProperty("fansCount", c.members.size());
        }
        return o;
    }

    private static JsonArray parseArray(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int count = Math.max(1, num(p.get("count"), 20));
        int from = Math.min(list.size(), (Math.max(1, num(p.get("currPage"), 1)) - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }
}
