package newsserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The chat actions of the news server stand-in (gateweb/circle/addMessage, getMessage) for two
 * users (uids u1 and u2, not signed in) in the seeded circle 7001: membership, msgId order, polling
 * past maxMsgId, history before minMsgId, and the poll interval.
 */
public class ChatMessageStoreTest {

    private static final String CIRCLE = "7001";
    private NewsStore store;

    @Before
    public void setUp() {
        store = new NewsStore("http://127.0.0.1:1/");
    }

    private JsonObject call(String action, String... kv) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return store.handle("gateweb/circle/" + action, p);
    }

    private JsonObject send(String uid, String text) {
        return call("addMessage", "uid", uid, "chatType", "1", "chatId", CIRCLE, "msgType", "1", "msg", text);
    }

    private JsonObject poll(String uid, String maxMsgId, String minMsgId) {
        return call("getMessage", "uid", uid, "chatType", "1", "chatId", CIRCLE, "maxMsgId", maxMsgId, "minMsgId", minMsgId);
    }

    private void join(String uid) {
        assertEquals(200, call("manageCircleUserStatus", "uid", uid, "circleId", CIRCLE, "status", "1").get("code").getAsInt());
    }

    @Test
    public void nonMemberGetsCode202() {
        assertEquals(202, send("u1", "hi").get("code").getAsInt());
        assertEquals(202, poll("u1", "0", "").get("code").getAsInt());
        join("u1");
        assertEquals(200, send("u1", "hi").get("code").getAsInt());
    }

    @Test
    public void messagesComeInMsgIdOrderAndPollingSkipsSeenOnes() {
        join("u1");
        join("u2");
        long first = send("u1", "one").get("msgId").getAsLong();
        long second = send("u2", "two").get("msgId").getAsLong();
        assertEquals(first + 1, second);

        JsonObject all = poll("u2", "0", "");
        JsonArray data = all.getAsJsonArray("data");
        assertEquals(2, data.size());
        assertEquals("one", data.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(0, data.get(0).getAsJsonObject().get("isSelf").getAsInt());
        assertEquals(1, data.get(1).getAsJsonObject().get("isSelf").getAsInt());
        assertEquals(String.valueOf(second), all.get("maxMsgId").getAsString());
        assertEquals(3000, all.get("requestInterval").getAsInt());

        assertEquals(0, poll("u2", String.valueOf(second), "").getAsJsonArray("data").size());
        send("u1", "three");
        JsonArray next = poll("u2", String.valueOf(second), "").getAsJsonArray("data");
        assertEquals(1, next.size());
        assertEquals("three", next.get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void historyComesBeforeMinMsgId() {
        join("u1");
        for (int i = 1; i <= 25; i++) {
            send("u1", "m" + i);
        }
        JsonObject newest = poll("u1", "0", "");
        assertEquals(20, newest.getAsJsonArray("data").size());
        String min = newest.get("minMsgId").getAsString();
        JsonObject older = poll("u1", "", min);
        JsonArray data = older.getAsJsonArray("data");
        assertEquals(5, data.size());
        assertEquals("m1", data.get(0).getAsJsonObject().get("text").getAsString());
        assertEquals("m5", data.get(4).getAsJsonObject().get("text").getAsString());
    }
}
