// Part of the news server stand-in: Facebook's Graph API (https://graph.facebook.com, a sign-in
// service), which cannot be had. It knows one Facebook account and answers the profile request of
// the app's Facebook sign-in (FacebookUtil: GET <version>/me); a request for
// https://graph.facebook.com/PATH comes in as graph/PATH.
package newsserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The one account: its Graph user id, name and e-mail, and the access token Facebook's login
 * dialog gives for it. "me" with that token answers the fields asked for (Graph's default: id and
 * name) that the account has; another token, or any other request, answers Graph's error object.
 */
public final class GraphStandIn {

    public static final String ID = "10160000000000042";
    public static final String NAME = "Cleo Park";
    public static final String EMAIL = "cleo.park@example.com";
    public static final String TOKEN = "EAAStandInCleoPark42";

    private GraphStandIn() {
    }

    /** path is what follows "graph/", e.g. "v8.0/me"; params the query (or form) parameters. */
    static JsonObject handle(String method, String path, Map<String, String> params) {
        if (!"GET".equals(method) || !path.replaceFirst("^v[0-9.]+/", "").equals("me")) {
            return error("Unsupported " + method.toLowerCase() + " request.", "GraphMethodException", 100);
        }
        if (!TOKEN.equals(params.get("access_token"))) {
            return error("Invalid OAuth access token.", "OAuthException", 190);
        }
        String fields = params.containsKey("fields") ? params.get("fields") : "id,name";
        JsonObject me = new JsonObject();
        for (String field : fields.split(",")) {
            switch (field.trim()) {
                case "id":
                    me.addProperty("id", ID);
                    break;
                case "name":
                    me.addProperty("name", NAME);
                    break;
                case "email":
                    me.addProperty("email", EMAIL);
                    break;
                default:
                    break;
            }
        }
        return me;
    }

    private static JsonObject error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }
}
