package com.module.base.push.gcm.model;

import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A news push (cmd 302): the article it points to and how long it may be shown.
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String contentId;
    public int contentType;
    public String title;
    /**
     * Title for the notification; the article title is used when it is empty.
     */
    public String pushTitle;
    public String desc;
    public String source;
    public String url;
    /**
     * The link type as sent (hex, e.g. "0x01"), and its value.
     */
    public String linkTypeHex;
    public int linkType;
    /**
     * Seconds since the epoch.
     */
    public long publishTime;
    /**
     * Seconds since the epoch after which the push is not shown.
     */
    public long expireTime;
    public long serverTime;
    public String scenario;
    public String scenarioTarget;
    public String cpack;
    public int isFolded;
    public int loadingListPage;
    public String userAgent;
    public Imgs image;

    public static final class Parser {
        /**
         * Reads a push's data string. Returns null for empty or malformed data or data without a
         * content id.
         */
        public static PushMessage parse(String data) {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(data);
                PushMessage message = new PushMessage();
                message.contentId = obj.optString("content_id");
                if (TextUtils.isEmpty(message.contentId)) {
                    message.contentId = obj.optString("contentId");
                }
                if (TextUtils.isEmpty(message.contentId)) {
                    return null;
                }
                message.contentType = FlowNewsinfo.Parser.parseHexInt(obj.optString("content_type"));
                message.title = obj.optString("title");
                message.pushTitle = obj.optString("push_title");
                message.desc = obj.optString("desc");
                message.source = obj.optString("source");
                message.url = obj.optString("url");
                message.linkTypeHex = obj.optString("link_type");
                message.linkType = FlowNewsinfo.Parser.parseHexInt(message.linkTypeHex);
                message.publishTime = obj.optLong("publish_time");
                message.expireTime = obj.optLong("expire_time");
                message.serverTime = obj.optLong("server_time");
                message.scenario = obj.optString("scenario");
                message.scenarioTarget = obj.optString("scenario_target");
                message.cpack = obj.optString("cpack");
                message.isFolded = obj.optInt("is_folded");
                message.loadingListPage = obj.optInt("loading_list_page");
                message.userAgent = obj.optString("user_agent");
                JSONObject image = obj.optJSONObject("image");
                if (image != null) {
                    message.image = Imgs.Parser.parse(image);
                }
                return message;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The raw pushes of an offline-push answer ("data" array), each as the data string
         * PushMessageHandler.processPush takes. An answer without pushes gives an empty list.
         */
        public static ArrayList<String> parseMessages(JSONObject response) {
            JSONArray array = response != null ? response.optJSONArray("data") : null;
            int len = array != null ? array.length() : 0;
            ArrayList<String> messages = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                Object item = array.opt(i);
                if (item != null && item != JSONObject.NULL) {
                    messages.add(item.toString());
                }
            }
            return messages;
        }
    }
}
