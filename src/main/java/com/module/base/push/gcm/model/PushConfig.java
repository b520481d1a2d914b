package com.module.base.push.gcm.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A config push (cmd 401). sourceCard sets how often the lock-screen source cards are requested.
 */
public class PushConfig {
    public SourceCard sourceCard;

    public static class SourceCard {
        /**
         * Seconds between two requests; 0 leaves the schedule as it is.
         */
        public long interval;
    }

    public static final class Parser {
        /**
         * Returns null for empty or malformed data; sourceCard stays null without a "sourceCard"
         * object.
         */
        public static PushConfig parse(String data) {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(data);
                PushConfig config = new PushConfig();
                JSONObject card = obj.optJSONObject("sourceCard");
                if (card != null) {
                    config.sourceCard = new SourceCard();
                    config.sourceCard.interval = card.optLong("interval");
                }
                return config;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
