// Part of the news server stand-in: the IM actions of HttpUrlConstants ("gateweb/circle/...":
// friends, friend requests, group chats, chat messages and their unread counts), with in-memory
// state. Every user met is given three friends and one waiting friend request from seeded people.
package newsserver;

import static newsserver.Answers.error;
import static newsserver.Answers.ok;
import static newsserver.Answers.withData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friends, friend requests, group chats and chat messages. Private chats have the id
 * "p_A_B" (the two user ids in order); a user's unread count of a chat is the number of messages
 * from others since that chat was last reported to them by getChatMessageCount.
 */
final class ImStore {

    private static final String PREFIX = "gateweb/circle/";
    private static final Set<String> ACTIONS = new HashSet<>(Arrays.asList(
            "getFriendList", "inviteFriend", "confirmInviteFriend", "inviteFriendList", "deleteFriend",
            "getGroupList", "createChatRooms", "quitGroupByUserId", "updateGroupNameByGroupId",
            "getChatMessageCount", "getUserList", "getPersonChatId", "getNotice", "saveNotice",
            "saveUpdateUserRemark", "addMessage", "getMessage", "updatePushStatus"));

    /** Chat messages fetched per getMessage: the newest ones, or the ones before minMsgId. */
    private static final int MESSAGE_PAGE = 20;
    /** How often (ms) the chat screen is told to poll getMessage. */
    private static final int POLL_INTERVAL_MS = 3000;

    /**
     * A circle (its room is chatType 1) with the user's "roleId" (0: not a member), null for no
     * such circle. Set by NewsStore from the circle actions.
     */
    java.util.function.BiFunction<String, String, JsonObject> circle;

    private static final String[][] SEED_PEOPLE = {
            {"2001", "Alice"}, {"2002", "Bob"}, {"2003", "Carol"}, {"2004", "Dave"}};

    private static final class Request {
        String msg;
        int status; // 0 waiting, 1 accepted
    }

    private static final class Group {
        String id, name, ownerId, notice = "";
        long noticeTime;
        final Set<String> members = new LinkedHashSet<>();
    }

    private static final class Message {
        long id;
        String from, type, text;
        long time;
    }

    private final Map<String, String> names = new HashMap<>();                       // userId -> name
    private final Map<String, Set<String>> friends = new HashMap<>();                // userId -> friend ids
    private final Map<String, LinkedHashMap<String, Request>> requests = new HashMap<>(); // target -> from -> request
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();             // chatId -> messages
    private final Map<String, Integer> reported = new HashMap<>();                   // user|chatId -> count reported
    private final Set<String> seeded = new HashSet<>();
    private final Map<String, Integer> push = new HashMap<>();                      // user|chatId -> 1 on, 2 off
    private final Map<String, String> remarks = new HashMap<>();                    // user|friendId -> remark
    private long seq = 1;

    ImStore() {
        for (String[] p : SEED_PEOPLE) {
            names.put(p[0], p[1]);
        }
    }

    /** The IM actions, and the member list of a group (a circle's goes to CircleStore). */
    synchronized boolean handles(String action, Map<String, String> p) {
        return action.startsWith(PREFIX) && ACTIONS.contains(action.substring(PREFIX.length()))
                || action.equals(PREFIX + "getCircleGroupUserList") && groups.containsKey(p.get("groupId"));
    }

    /** me is the signed-in user's id (the uid when nobody is signed in), myName their name. */
    synchronized JsonObject handle(String action, Map<String, String> p, String me, String myName, String base) {
        if (me == null || me.isEmpty()) {
            return error(401, "not signed in");
        }
        if (myName != null) {
            names.put(me, myName);
        }
        seed(me);
        switch (action.substring(PREFIX.length())) {
            case "getFriendList": {
                JsonArray data = new JsonArray();
                for (String id : friendsOf(me)) {
                    JsonObject f = person(id, base);
                    f.addProperty("state", 1);
                    f.addProperty("isPush", push.getOrDefault(me + "|" + id, 1));
                    if (remarks.containsKey(me + "|" + id)) {
                        f.addProperty("remark", remarks.get(me + "|" + id));
                    }
                    data.add(f);
                }
                JsonObject o = withData(data);
                o.addProperty("updateTime", String.valueOf(System.currentTimeMillis() / 1000));
                return o;
            }
            case "inviteFriend": {
                String target = p.getOrDefault("userId", "");
                if (target.isEmpty() || target.equals(me)) {
                    return error(400, "bad user");
                }
                if (friendsOf(me).contains(target)) {
                    return error(324, "already friends");
                }
                Request r = new Request();
                r.msg = p.getOrDefault("msg", "");
                requests.computeIfAbsent(target, k -> new LinkedHashMap<>()).put(me, r);
                return ok();
            }
            case "inviteFriendList": {
                JsonArray data = new JsonArray();
                LinkedHashMap<String, Request> mine = requests.getOrDefault(me, new LinkedHashMap<>());
                for (Map.Entry<String, Request> e : mine.entrySet()) {
                    JsonObject f = person(e.getKey(), base);
                    f.addProperty("msg", e.getValue().msg);
                    f.addProperty("status", e.getValue().status);
                    data.add(f);
                }
                return withData(data);
            }
            case "confirmInviteFriend": {
                String from = p.getOrDefault("toUserId", "");
                Request r = requests.getOrDefault(me, new LinkedHashMap<>()).get(from);
                if (friendsOf(me).contains(from)) {
                    return error(324, "already friends");
                }
                if (r == null) {
                    return error(404, "no such request");
                }
                r.status = 1;
                friendsOf(me).add(from);
                friendsOf(from).add(me);
                return ok();
            }
            case "deleteFriend": {
                String other = p.getOrDefault("userId", "");
                if (!friendsOf(me).remove(other)) {
                    return error(323, "not a friend");
                }
                friendsOf(other).remove(me);
                return ok();
            }
            case "getGroupList": {
                JsonArray data = new JsonArray();
                for (Group g : groups.values()) {
                    if (g.members.contains(me)) {
                        data.add(groupJson(g, me, base));
                    }
                }
                JsonObject o = withData(data);
                o.addProperty("updateTime", String.valueOf(System.currentTimeMillis() / 1000));
                return o;
            }
            case "createChatRooms": {
                String groupId = p.getOrDefault("groupId", "");
                List<String> ids = new ArrayList<>();
                for (String id : p.getOrDefault("userIds", "").split("#")) {
                    if (!id.isEmpty()) {
                        ids.add(id);
                    }
                }
                Group g = groups.get(groupId);
                if (g == null) {
                    if (ids.size() < 2) {
                        return error(400, "a group needs two friends or more");
                    }
                    g = new Group();
                    g.id = "g" + (seq++);
                    g.ownerId = me;
                    g.members.add(me);
                    g.members.addAll(ids);
                    String name = p.getOrDefault("groupName", "");
                    g.name = name.isEmpty() ? defaultName(g) : name;
                    groups.put(g.id, g);
                } else {
                    g.members.addAll(ids);
                }
                JsonObject data = new JsonObject();
                data.addProperty("groupId", g.id);
                JsonObject o = ok();
                o.add("data", data);
                return o;
            }
            case "getCircleGroupUserList": {
                Group g = groups.get(p.get("groupId"));
                if (!g.members.contains(me)) {
                    return error(323, "not in the group");
                }
                JsonArray data = new JsonArray();
                for (String id : g.members) {
                    JsonObject m = person(id, base);
                    m.addProperty("cover", icon(id, base));
                    m.addProperty("roleId", g.ownerId.equals(id) ? 1 : 2);
                    data.add(m);
                }
                JsonObject o = withData(data);
                o.addProperty("userCount", g.members.size());
                return o;
            }
            case "quitGroupByUserId": {
                Group g = groups.get(p.getOrDefault("groupId", ""));
                if (g == null || !g.members.remove(me)) {
                    return error(323, "not in the group");
                }
                return ok();
            }
            case "updateGroupNameByGroupId": {
                Group g = groups.get(p.getOrDefault("groupId", ""));
                if (g == null || !g.members.contains(me)) {
                    return error(404, "no such group");
                }
                g.name = p.getOrDefault("groupName", g.name);
                return ok();
            }
            case "getNotice": {
                Group g = groups.get(p.getOrDefault("chatId", ""));
                if (g == null || g.notice.isEmpty()) {
                    return ok();
                }
                JsonObject n = new JsonObject();
                n.addProperty("chatId", g.id);
                n.addProperty("content", g.notice);
                n.addProperty("createTime", g.noticeTime);
                JsonObject o = ok();
                o.addProperty("data", n.toString());
                return o;
            }
            case "saveNotice": {
                Group g = groups.get(p.getOrDefault("chatId", ""));
                if (g == null) {
                    return error(404, "no such group");
                }
                g.notice = p.getOrDefault("content", "");
                g.noticeTime = System.currentTimeMillis() / 1000;
                return ok();
            }
            case "saveUpdateUserRemark":
                remarks.put(me + "|" + p.getOrDefault("userId", ""), p.getOrDefault("mgs", ""));
                return ok();
            case "getPersonChatId": {
                JsonObject o = ok();
                o.addProperty("chatId", privateChatId(me, p.getOrDefault("userId", "")));
                return o;
            }
            case "addMessage": {
                int chatType = toInt(p.get("chatType"));
                String chatId = chatType == 3 ? privateChatId(me, p.getOrDefault("friendUserId", ""))
                        : p.getOrDefault("chatId", "");
                if (!mayChat(chatType, chatId, me, p.getOrDefault("friendUserId", ""))) {
                    return error(202, chatType == 3 ? "not friends" : "not a member");
                }
                Message m = new Message();
                m.id = seq++;
                m.from = me;
                m.type = p.getOrDefault("msgType", "1");
                m.text = p.getOrDefault("msg", "");
                m.time = System.currentTimeMillis();
                List<Message> list = messages.computeIfAbsent(chatId, k -> new ArrayList<>());
                list.add(m);
                // The sender has seen their own message.
                reported.put(me + "|" + chatId, list.size());
                JsonObject data = new JsonObject();
                data.addProperty("msgId", m.id);
                data.addProperty("chatId", chatId);
                data.addProperty("sendTime", m.time / 1000);
                JsonObject o = ok();
                o.add("data", data);
                // The chat screens read the new message's id and time from the top level.
                o.addProperty("msgId", m.id);
                o.addProperty("server_time", m.time / 1000);
                return o;
            }
            case "getMessage": {
                int chatType = toInt(p.get("chatType"));
                String chatId = chatType == 3 ? privateChatId(me, p.getOrDefault("friendUserId", ""))
                        : p.getOrDefault("chatId", "");
                if (!mayChat(chatType, chatId, me, p.getOrDefault("friendUserId", ""))) {
                    return error(202, chatType == 3 ? "not friends" : "not a member");
                }
                return messagePage(messages.getOrDefault(chatId, new ArrayList<>()),
                        toLong(p.get("maxMsgId")), toLong(p.get("minMsgId")), me, base);
            }
            case "updatePushStatus":
                push.put(me + "|" + p.getOrDefault("chatId", ""), toInt(p.get("status")));
                return ok();
            case "getChatMessageCount":
            case "getUserList":
                return withData(newSessions(me, base, Arrays.asList(p.getOrDefault("chatIds", "").split(","))));
            default:
                return error(404, "unknown action");
        }
    }

    /**
     * The chats of the user with messages not yet reported to them (circle rooms: those named in
     * rooms that the user is a member of); reporting marks them.
     */
    private JsonArray newSessions(String me, String base, List<String> rooms) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, List<Message>> e : messages.entrySet()) {
            String chatId = e.getKey();
            Group g = groups.get(chatId);
            JsonObject room = g == null && rooms.contains(chatId) && circle != null ? circle.apply(chatId, me) : null;
            String other = null;
            if (room != null) {
                if (room.get("roleId").getAsInt() == 0) {
                    continue;
                }
            } else if (g == null) {
                String[] ids = chatId.startsWith("p_") ? chatId.substring(2).split("_", 2) : new String[0];
                if (ids.length != 2 || !(ids[0].equals(me) || ids[1].equals(me))) {
                    continue;
                }
                other = ids[0].equals(me) ? ids[1] : ids[0];
            } else if (!g.members.contains(me)) {
                continue;
            }
            List<Message> list = e.getValue();
            String key = me + "|" + chatId;
            int from = reported.getOrDefault(key, 0);
            int unread = 0;
            for (int i = from; i < list.size(); i++) {
                if (!list.get(i).from.equals(me)) {
                    unread++;
                }
            }
            reported.put(key, list.size());
            if (unread == 0) {
                continue;
            }
            JsonObject s = new JsonObject();
            s.addProperty("chatId", chatId);
            s.addProperty("msgCount", unread);
            s.addProperty("updateTime", (int) (list.get(list.size() - 1).time / 1000));
            JsonArray icons = new JsonArray();
            if (room != null) {
                s.addProperty("chatType", 1);
                s.addProperty("chatName", room.get("title").getAsString());
                s.addProperty("userCount", room.get("usersum").getAsInt());
                s.addProperty("userId", room.get("ownerUserId").getAsString());
                s.addProperty("roleId", room.get("roleId").getAsInt());
                s.addProperty("coverIcon", room.get("icon").getAsString());
                icons.add(room.get("icon").getAsString());
            } else if (g != null) {
                s.addProperty("chatType", 2);
                s.addProperty("chatName", g.name);
                s.addProperty("userCount", g.members.size());
                s.addProperty("userId", g.ownerId);
                s.addProperty("roleId", g.ownerId.equals(me) ? 1 : 2);
                for (String id : g.members) {
                    if (icons.size() < 4) {
                        icons.add(icon(id, base));
                    }
                }
            } else {
                s.addProperty("chatType", 3);
                s.addProperty("chatName", nameOf(other));
                s.addProperty("userCount", 2);
                s.addProperty("userId", other);
                icons.add(icon(other, base));
            }
            s.add("iconList", icons);
            data.add(s);
        }
        return data;
    }

    /** Every user gets friends Alice, Bob and Carol and a waiting request from Dave, once. */
    private void seed(String me) {
        if (!seeded.add(me) || Arrays.stream(SEED_PEOPLE).anyMatch(s -> s[0].equals(me))) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            String id = SEED_PEOPLE[i][0];
            friendsOf(me).add(id);
            friendsOf(id).add(me);
        }
        Request r = new Request();
        r.msg = "Hi, I am Dave";
        requests.computeIfAbsent(me, k -> new LinkedHashMap<>()).putIfAbsent(SEED_PEOPLE[3][0], r);
    }

    private Set<String> friendsOf(String id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    /** The default name of a group: the names of its first four members joined with "、". */
    private String defaultName(Group g) {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String id : g.members) {
            if (n++ == 4) {
                break;
            }
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(nameOf(id));
        }
        return sb.toString();
    }

    private JsonObject groupJson(Group g, String me, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.id);
        o.addProperty("groupName", g.name);
        JsonArray icons = new JsonArray();
        for (String id : g.members) {
            if (icons.size() < 4) {
                icons.add(icon(id, base));
            }
        }
        o.add("iconList", icons);
        o.addProperty("roleId", g.ownerId.equals(me) ? 1 : 2);
        o.addProperty("userCount", g.members.size());
        o.addProperty("isPush", 1);
        o.addProperty("status", 1);
        o.addProperty("ownerId", g.ownerId);
        return o;
    }

    private JsonObject person(String id, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", id);
        o.addProperty("userName", nameOf(id));
        o.addProperty("icon", icon(id, base));
        return o;
    }

    private String nameOf(String id) {
        return names.getOrDefault(id, "User " + id);
    }

    private static String icon(String id, String base) {
        return base + "img/" + String.format("%06x", id.hashCode() & 0xffffff) + ".png?width=96&height=96";
    }

    /**
     * Circle rooms (1) need the circle's membership, groups (2) the group's, private chats (3)
     * friendship; a chat the store does not know is open.
     */
    private boolean mayChat(int chatType, String chatId, String me, String friendId) {
        if (chatType == 1) {
            JsonObject room = circle != null ? circle.apply(chatId, me) : null;
            return room == null || room.get("roleId").getAsInt() > 0;
        }
        if (chatType == 2) {
            Group g = groups.get(chatId);
            return g == null || g.members.contains(me);
        }
        if (chatType == 3) {
            return friendsOf(me).contains(friendId);
        }
        return true;
    }

    /**
     * getMessage's answer. With minMsgId (history) the MESSAGE_PAGE messages before it; else the
     * messages after maxMsgId, at most the newest MESSAGE_PAGE. Ids ascend with time. maxMsgId
     * is the chat's newest id ("0" when empty), minMsgId the oldest id returned (or the one asked).
     */
    private JsonObject messagePage(List<Message> list, long maxId, long minId, String me, String base) {
        List<Message> picked = new ArrayList<>();
        for (Message m : list) {
            if (minId > 0 ? m.id < minId : m.id > maxId) {
                picked.add(m);
            }
        }
        if (picked.size() > MESSAGE_PAGE) {
            picked = new ArrayList<>(picked.subList(picked.size() - MESSAGE_PAGE, picked.size()));
        }
        JsonArray data = new JsonArray();
        for (Message m : picked) {
            data.add(messageJson(m, me, base));
        }
        long newest = list.isEmpty() ? 0 : list.get(list.size() - 1).id;
        JsonObject o = ok();
        o.add("data", data);
        o.addProperty("maxMsgId", String.valueOf(minId > 0 ? maxId : Math.max(newest, maxId)));
        o.addProperty("minMsgId", String.valueOf(picked.isEmpty() ? minId : picked.get(0).id));
        o.addProperty("requestInterval", POLL_INTERVAL_MS);
        return o;
    }

    /** A message as the chat screens read it (MessageEntity): media and shares as objects. */
    private JsonObject messageJson(Message m, String me, String base) {
        JsonObject o = new JsonObject();
        int type = toInt(m.type);
        o.addProperty("msgId", m.id);
        o.addProperty("msgType", type);
        o.addProperty("isSelf", m.from.equals(me) ? 1 : 0);
        o.addProperty("state", 2);
        o.addProperty("sendTime", m.time / 1000);
        o.addProperty("userName", nameOf(m.from));
        o.addProperty("icon", icon(m.from, base));
        if (m.from.matches("\\d{1,18}")) {
            o.addProperty("userId", Long.parseLong(m.from));
        }
        String field = type == 2 ? "image" : type == 3 ? "video" : type == 6 ? "shareNews"
                : type == 7 ? "sharePost" : type == 8 ? "shareCircle" : null;
        if (field != null) {
            try {
                o.add(field, com.google.gson.JsonParser.parseString(m.text).getAsJsonObject());
            } catch (RuntimeException e) {
                o.addProperty("text", m.text);
            }
        } else {
            o.addProperty("text", m.text);
        }
        return o;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String privateChatId(String a, String b) {
        return a.compareTo(b) <= 0 ? "p_" + a + "_" + b : "p_" + b + "_" + a;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
