package com.module.base.application;

import com.alnedex.core.sharedpre.SharedPreferenceHelp;

/**
 * Requests kept for sending again at the next start (InitiateTask's resubmit task), in the
 * shared preference file "resubmit_request": "fb_&lt;contentId&gt;" and "fb2_&lt;id&gt;" hold
 * feedback, "co_&lt;contentId&gt;" a content action.
 */
public class ReSubmitRequestUtil {
    private static final String SP_NAME = "resubmit_request";
    private static final String CONTENT_PREFIX = "co_";

    /**
     * Drops one kept request by its full key, once it has been sent.
     */
    public static void removeRequest(String key) {
        SharedPreferenceHelp.removeValueToSharedPreferenceApply(BaseMainApplication.getInstance(), SP_NAME, key);
    }

    /**
     * Drops the kept content action of one content id.
     */
    public static void removeContentRequest(String contentId) {
        removeRequest(CONTENT_PREFIX + contentId);
    }
}
