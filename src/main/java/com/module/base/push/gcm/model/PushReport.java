package com.module.base.push.gcm.model;

import org.json.JSONObject;

/**
 * The "report" part of a circle push: the packs the message centre keeps with the message so it
 * can report on it later.
 */
public class PushReport {
    public String cpack;
    public String upack;

    public static final class Parser {
        /**
         * Returns null for a null object; missing packs become empty strings.
         */
        public static PushReport parse(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            PushReport report = new PushReport();
            report.cpack = obj.optString("cpack");
            report.upack = obj.optString("upack");
            return report;
        }
    }
}
