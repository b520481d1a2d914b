// Part of the news server stand-in: the "gateweb/usercenter/..." account actions (verification
// codes, register, find back and change password, the login methods bound to an account, the
// profile), kept in memory beside NewsStore's users.
package newsserver;

import static newsserver.Answers.error;
import static newsserver.Answers.ok;
import static newsserver.Answers.str;
import static newsserver.Answers.withData;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts are NewsStore's users ("opentype:openid" -> user; the calling uid -> signed-in user).
 * A code "sent" to a phone (opentype 5) or email (6) is kept here and readable with
 * {@link #lastCode(String)}, since nothing is really sent. Passwords arrive as the client's MD5
 * and are kept as such. Login types: 1 Facebook, 2 Google, 3 Twitter, 5 phone, 6 email.
 */
public final class AccountStore {

    private static final Map<String, String> CODES = new HashMap<>();   // openid -> last code sent

    private final Map<String, JsonObject> users;
    private final Map<String, JsonObject> userByUid;
    private final Map<String, List<JsonObject>> bindings = new HashMap<>();  // userId -> login methods
    private final Map<String, JsonObject> profiles = new HashMap<>();         // userId -> profile
    private final Map<String, String> passwords = new HashMap<>();            // userId -> password MD5
    private final Random random = new Random();
    private int seq = 1;

    AccountStore(Map<String, JsonObject> users, Map<String, JsonObject> userByUid) {
        this.users = users;
        this.userByUid = userByUid;
    }

    /** The last code "sent" to openId (a phone number or an email), or null. */
    public static synchronized String lastCode(String openId) {
        return CODES.get(openId);
    }

    boolean handles(String action) {
        switch (action) {
            case "gateweb/usercenter/sendCode":
            case "gateweb/usercenter/verifiCode":
            case "gateweb/usercenter/registerAccount":
            case "gateweb/usercenter/forgotPassword":
            case "gateweb/usercenter/changePassword":
            case "gateweb/usercenter/getBindingAccountList":
            case "gateweb/usercenter/bindingAccount":
            case "gateweb/usercenter/unbindAccount":
            case "gateweb/usercenter/getUserInfo":
            case "gateweb/usercenter/saveUserInfo":
                return true;
            default:
                return false;
        }
    }

    JsonObject handle(String action, Map<String, String> p, String uid) {
        JsonObject me = userByUid.get(uid);
        switch (action.substring("gateweb/usercenter/".length())) {
            case "sendCode": {
                String openId = p.getOrDefault("openid", "");
                if (openId.isEmpty()) {
                    return error(101, "openid is required");
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                synchronized (AccountStore.class) {
                    CODES.put(openId, code);
                }
                return ok();
            }
            case "verifiCode":
                return checkCode(p) ? ok() : error(402, "The verification code is wrong");
            case "registerAccount": {
                if (!checkCode(p)) {
                    return error(402, "The verification code is wrong");
                }
                String key = key(p);
                if (users.containsKey(key)) {
                    return error(403, "This account is registered already");
                }
                JsonObject user = new JsonObject();
                user.addProperty("userId", String.valueOf(60000 + seq++));
                user.addProperty("openid", p.get("openid"));
                user.addProperty("opentype", p.getOrDefault("opentype", ""));
                user.addProperty("userName", p.getOrDefault("username", "").isEmpty()
                        ? "User " + user.get("userId").getAsString() : p.get("username"));
                user.addProperty("headpic", p.getOrDefault("headpic", ""));
                user.addProperty("token", Long.toHexString(random.nextLong()));
                passwords.put(str(user, "userId"), p.getOrDefault("password", ""));
                users.put(key, user);
                userByUid.put(uid, user);
                JsonObject d = user.deepCopy();
                d.addProperty("uid", uid);
                d.addProperty("ltk", user.get("token").getAsString());
                return withData(d);
            }
            case "forgotPassword": {
                if (!checkCode(p)) {
                    return error(402, "The verification code is wrong");
                }
                JsonObject user = users.get(key(p));
                if (user == null) {
                    return error(404, "No account uses this phone number or email");
                }
                passwords.put(str(user, "userId"), p.getOrDefault("password", ""));
                return ok();
            }
            case "changePassword": {
                String openId = p.getOrDefault("openid", "");
                JsonObject user = users.containsKey("6:" + openId) ? users.get("6:" + openId) : users.get("5:" + openId);
                if (user == null || me == null || !str(user, "userId").equals(str(me, "userId"))) {
                    return error(404, "No such account");
                }
                if (!passwords.getOrDefault(str(user, "userId"), "").equals(p.getOrDefault("oldPassword", ""))) {
                    return error(405, "The current password is wrong");
                }
                passwords.put(str(user, "userId"), p.getOrDefault("password", ""));
                return ok();
            }
            case "getBindingAccountList": {
                if (me == null) {
                    return error(401, "Sign in first");
                }
                JsonArray a = new JsonArray();
                for (JsonObject b : bindingsOf(me)) {
                    a.add(b.deepCopy());
                }
                return withData(a);
            }
            case "bindingAccount": {
                if (me == null) {
                    return error(401, "Sign in first");
                }
                String type = p.getOrDefault("opentype", "");
                if (("5".equals(type) || "6".equals(type)) && !checkCode(p)) {
                    return error(402, "The verification code is wrong");
                }
                String key = key(p);
                JsonObject owner = users.get(key);
                if (owner != null && !str(owner, "userId").equals(str(me, "userId"))) {
                    return error(403, "This account is linked to another user");
                }
                List<JsonObject> list = bindingsOf(me);
                for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
                    if (str(it.next(), "opentype").equals(type)) {
                        it.remove();
                    }
                }
                list.add(binding(type, p.getOrDefault("openid", ""), p.getOrDefault("username", ""),
                        p.getOrDefault("headpic", "")));
                users.put(key, me);
                if (!p.getOrDefault("password", "").isEmpty()) {
                    passwords.put(str(me, "userId"), p.get("password"));
                }
                return ok();
            }
            case "unbindAccount": {
                if (me == null) {
                    return error(401, "Sign in first");
                }
                List<JsonObject> list = bindingsOf(me);
                for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
                    JsonObject b = it.next();
                    if (str(b, "id").equals(p.getOrDefault("bindId", ""))) {
                        if (list.size() == 1) {
                            return error(406, "The only way to sign in cannot be unlinked");
                        }
                        it.remove();
                        users.remove(str(b, "opentype") + ":" + str(b, "openid"));
                        return ok();
                    }
                }
                return error(404, "No such link");
            }
            case "getUserInfo": {
                String who = p.getOrDefault("userId", "").isEmpty() && me != null ? str(me, "userId") : p.getOrDefault("userId", "");
                JsonObject d = profile(who).deepCopy();
                d.addProperty("userId", who);
                return withData(d);
            }
            case "saveUserInfo": {
                if (me == null) {
                    return error(401, "Sign in first");
                }
                JsonObject profile = profile(str(me, "userId"));
                for (String k : new String[]{"userNick", "headpic", "email", "sex", "age", "infoState", "area", "areaId",
                        "city", "cityId", "county", "countyId", "birthday"}) {
                    if (p.containsKey(k)) {
                        profile.addProperty(k, p.get(k));
                    }
                }
                me.addProperty("userName", str(profile, "userNick"));
                me.addProperty("headpic", str(profile, "headpic"));
                return ok();
            }
            default:
                return error(404, "unknown action");
        }
    }

    /**
     * A phone or email sign-in with a password is refused when the account has another password;
     * null lets the login go on.
     */
    JsonObject refuseLogin(Map<String, String> p) {
        String type = p.getOrDefault("opentype", "");
        if (!"5".equals(type) && !"6".equals(type) || !p.containsKey("password")) {
            return null;
        }
        JsonObject user = users.get(key(p));
        if (user == null) {
            return error(404, "No account uses this phone number or email");
        }
        return passwords.getOrDefault(str(user, "userId"), "").equals(p.get("password")) ? null : error(405, "The password is wrong");
    }

    private boolean checkCode(Map<String, String> p) {
        String code = lastCode(p.getOrDefault("openid", ""));
        return code != null && code.equals(p.getOrDefault("code", ""));
    }

    /** The user's login methods; the first time, the one they signed in with. */
    private List<JsonObject> bindingsOf(JsonObject user) {
        List<JsonObject> list = bindings.get(str(user, "userId"));
        if (list == null) {
            list = new ArrayList<>();
            if (!str(user, "openid").isEmpty()) {
                list.add(binding(str(user, "opentype"), str(user, "openid"), str(user, "userName"), str(user, "headpic")));
            }
            bindings.put(str(user, "userId"), list);
        }
        return list;
    }

    private JsonObject binding(String type, String openId, String name, String headpic) {
        JsonObject b = new JsonObject();
        b.addProperty("id", String.valueOf(seq++));
        b.addProperty("opentype", type);
        b.addProperty("openid", openId);
        b.addProperty("username", name);
        b.addProperty("headpic", headpic);
        b.addProperty("productId", "xiaozhi");
        return b;
    }

    private JsonObject profile(String userId) {
        JsonObject profile = profiles.get(userId);
        if (profile == null) {
            profile = new JsonObject();
            JsonObject user = null;
            for (JsonObject u : users.values()) {
                if (str(u, "userId").equals(userId)) {
                    user = u;
                    break;
                }
            }
            profile.addProperty("userNick", user == null ? "" : str(user, "userName"));
            profile.addProperty("headpic", user == null ? "" : str(user, "headpic"));
            profile.addProperty("sex", -1);
            profile.addProperty("infoState", 0);
            profile.addProperty("birthday", 0);
            profiles.put(userId, profile);
        }
        return profile;
    }

    private static String key(Map<String, String> p) {
        return p.getOrDefault("opentype", "") + ":" + p.getOrDefault("openid", "");
    }
}
