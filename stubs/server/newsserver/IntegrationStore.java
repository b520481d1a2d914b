// The task centre's part of the stand-in news server (see NewsServer): wallets, the task list,
// task completion with its exp/gold rewards (daily tasks once a day, the reading steps up to a
// daily count, new-user tasks once), invite codes and the invited user's daily progress. State is
// per signed-in user ("userId" of the form) and lives in memory only.
package newsserver;

import static newsserver.Answers.error;
import static newsserver.Answers.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class IntegrationStore {

    /** Reward and daily limit of one task or reading step. */
    private static final class Reward {
        final String title;
        final int exp, gold, perDay;   // perDay 0: once ever (new-user task)

        Reward(String title, int exp, int gold, int perDay) {
            this.title = title;
            this.exp = exp;
            this.gold = gold;
            this.perDay = perDay;
        }
    }

    // ids of base.common.Task; the reading steps of DAILY_READ_NEWS (103) by their extra
    private static final Map<String, Reward> REWARDS = new LinkedHashMap<>();
    static {
        REWARDS.put("1", new Reward("Sign in", 10, 50, 0));
        REWARDS.put("2", new Reward("Set an avatar", 10, 20, 0));
        REWARDS.put("3", new Reward("Complete your profile", 10, 20, 0));
        REWARDS.put("4", new Reward("Add your birthday", 10, 20, 0));
        REWARDS.put("5", new Reward("Invite a friend", 20, 100, 0));
        REWARDS.put("6", new Reward("Join a circle", 10, 20, 0));
        REWARDS.put("7", new Reward("Turn on notifications", 5, 10, 0));
        REWARDS.put("8", new Reward("Set up your account", 10, 20, 0));
        REWARDS.put("101", new Reward("Daily sign", 5, 10, 1));
        REWARDS.put("102", new Reward("Share your sign", 5, 10, 1));
        REWARDS.put("104", new Reward("Daily account", 5, 10, 1));
        REWARDS.put("105", new Reward("Update reward", 10, 50, 1));
        REWARDS.put("103:read_news", new Reward("Read news", 2, 5, 10));
        REWARDS.put("103:watch_video", new Reward("Watch videos", 2, 5, 10));
        REWARDS.put("103:news_comment", new Reward("Comment on news", 2, 5, 5));
        REWARDS.put("103:share_to_fb", new Reward("Share news to Facebook", 2, 5, 5));
        REWARDS.put("103:read_push_news", new Reward("Read pushed news", 2, 5, 5));
    }

    /** Seconds of reading (news) or watching (video) that make one reading step. */
    private static final int READ_NEWS_TIME = 30;
    private static final int WATCH_VIDEO_TIME = 60;
    /** An invited user's first days: exp to reach each day, and the gold it brings. */
    private static final int INVITE_DAYS = 3;
    private static final int INVITE_DAY_EXP = 20;
    private static final int INVITE_DAY_GOLD = 100;
    private static final int EXP_PER_LEVEL = 100;

    private static final class Account {
        long gold, exp;
        String code;
        String invitedBy;
        LocalDate invitedOn;
        final long[] inviteDayExp = new long[INVITE_DAYS];
        final Set<String> doneOnce = new HashSet<>();
        final Map<String, Integer> doneToday = new HashMap<>();   // task key -> count
        LocalDate day = LocalDate.now();
        int invites;
    }

    private final String base;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> userByCode = new HashMap<>();

    IntegrationStore(String base) {
        this.base = base;
    }

    boolean handles(String action) {
        switch (action) {
            case "gateweb/task/getUserWallet":
            case "gateweb/task/getTaskCenterInfo":
            case "gateweb/task/taskFinish":
            case "gateweb/task/userSign":
            case "gateweb/task/getInviteProgress":
            case "gateweb/task/bindInviteCode":
                return true;
            default:
                return false;
        }
    }

    synchronized JsonObject handle(String action, Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        if (userId.isEmpty()) {
            // the task list and its targets are the same for everyone; the rest needs a user
            return "gateweb/task/getTaskCenterInfo".equals(action) ? taskList(new Account()) : error(403, "not signed in");
        }
        Account a = account(userId);
        switch (action) {
            case "gateweb/task/getUserWallet": return wallet(a);
            case "gateweb/task/getTaskCenterInfo": return taskList(a);
            case "gateweb/task/userSign": return finish(a, "101", "1", "");
            case "gateweb/task/taskFinish":
                return finish(a, p.getOrDefault("taskId", ""), p.getOrDefault("status", "1"), p.getOrDefault("extra", ""));
            case "gateweb/task/getInviteProgress": return inviteProgress(a);
            case "gateweb/task/bindInviteCode": return bind(userId, a, p.getOrDefault("code", ""));
            default: return error(404, "unknown action");
        }
    }

    private Account account(String userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            a = new Account();
            a.code = Long.toString(100000L + accounts.size() * 7919L + Math.abs(userId.hashCode() % 7919), 36).toUpperCase();
            accounts.put(userId, a);
            userByCode.put(a.code, userId);
        }
        LocalDate today = LocalDate.now();
        if (!today.equals(a.day)) {   // a new day: the daily counts start again
            a.day = today;
            a.doneToday.clear();
        }
        return a;
    }

    private JsonObject wallet(Account a) {
        JsonObject d = new JsonObject();
        d.addProperty("gold", String.valueOf(a.gold));
        d.addProperty("exp", String.valueOf(a.exp));
        d.addProperty("level", String.valueOf(1 + a.exp / EXP_PER_LEVEL));
        d.addProperty("invitationCode", a.code);
        d.addProperty("urlGoldFlow", base + "task/goldflow");
        d.addProperty("urllevel", base + "task/level");
        d.addProperty("urlMain", base + "task/main");
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    private JsonObject taskList(Account a) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Reward> e : REWARDS.entrySet()) {
            String key = e.getKey();
            Reward r = e.getValue();
            JsonObject t = new JsonObject();
            int colon = key.indexOf(':');
            t.addProperty("id", Integer.parseInt(colon < 0 ? key : key.substring(0, colon)));
            if (colon >= 0) {
                t.addProperty("extra", key.substring(colon + 1));
            }
            t.addProperty("title", r.title);
            t.addProperty("exp", r.exp);
            t.addProperty("glod", r.gold);
            int done = r.perDay == 0 ? (a.doneOnce.contains(key) ? 1 : 0) : a.doneToday.getOrDefault(key, 0);
            t.addProperty("finishCount", done);
            t.addProperty("maxCount", r.perDay == 0 ? 1 : r.perDay);
            t.addProperty("status", done >= (r.perDay == 0 ? 1 : r.perDay) ? 1 : 0);
            list.add(t);
        }
        JsonObject d = new JsonObject();
        d.addProperty("readNewsTime", READ_NEWS_TIME);
        d.addProperty("watchVideoTime", WATCH_VIDEO_TIME);
        d.add("taskList", list);
        JsonObject o = ok();
        o.add("data", d);
        return o;
    }

    /**
     * status 1 completes the task (or the reading step named by extra) and pays its reward, while
     * it has not reached its limit; otherwise code 201 and no reward.
     */
    private JsonObject finish(Account a, String taskId, String status, String extra) {
        String key = "103".equals(taskId) ? taskId + ":" + extra : taskId;
        Reward r = REWARDS.get(key);
        if (r == null) {
            return error(400, "unknown task " + key);
        }
        if (!"1".equals(status)) {
            return error(201, "task not completed");
        }
        if (r.perDay == 0) {
            if (!a.doneOnce.add(key)) {
                return error(201, "task already completed");
            }
        } else {
            int done = a.doneToday.getOrDefault(key, 0);
            if (done >= r.perDay) {
                return error(201, "daily limit reached");
            }
            a.doneToday.put(key, done + 1);
        }
        a.gold += r.gold;
        a.exp += r.exp;
        boolean step = addInviteProgress(a, r.exp);
        JsonObject o = ok();
        o.addProperty("exp", String.valueOf(r.exp));
        o.addProperty("glod", String.valueOf(r.gold));
        o.addProperty("isStep", step ? 1 : 0);
        return o;
    }

    /** An invited user's exp counts towards the day of the invitation it was earned on. */
    private boolean addInviteProgress(Account a, int exp) {
        if (a.invitedBy == null) {
            return false;
        }
        long day = java.time.temporal.ChronoUnit.DAYS.between(a.invitedOn, LocalDate.now());
        if (day < 0 || day >= INVITE_DAYS || a.inviteDayExp[(int) day] >= INVITE_DAY_EXP) {
            return false;
        }
        long before = a.inviteDayExp[(int) day];
        a.inviteDayExp[(int) day] = Math.min(INVITE_DAY_EXP, before + exp);
        if (before < INVITE_DAY_EXP && a.inviteDayExp[(int) day] == INVITE_DAY_EXP) {
            Account inviter = accounts.get(a.invitedBy);
            if (inviter != null) {
                inviter.gold += INVITE_DAY_GOLD;
            }
        }
        return true;
    }

    private JsonObject inviteProgress(Account a) {
        JsonArray days = new JsonArray();
        if (a.invitedBy != null) {
            for (int i = 0; i < INVITE_DAYS; i++) {
                JsonObject d = new JsonObject();
                d.addProperty("exp", a.inviteDayExp[i]);
                d.addProperty("expCount", INVITE_DAY_EXP);
                d.addProperty("glod", INVITE_DAY_GOLD);
                days.add(d);
            }
        }
        JsonObject o = ok();
        o.add("data", days);
        return o;
    }

    /** The signed-in user enters a friend's invite code (once; not their own). */
    private JsonObject bind(String userId, Account a, String code) {
        String inviter = userByCode.get(code.trim().toUpperCase());
        if (inviter == null || inviter.equals(userId)) {
            return error(101, "invalid invite code");
        }
        if (a.invitedBy != null) {
            return error(102, "invite code already entered");
        }
        a.invitedBy = inviter;
        a.invitedOn = LocalDate.now();
        accounts.get(inviter).invites++;
        return ok();
    }
}
