package com.module.base.consts;

/**
 * Keys shared between screens: preference keys and intent extras.
 */
public class CommonConsts {

    public static class HomeConsts {
        /**
         * Preference key: how many times the home float view has been shown.
         */
        public static final String FLOAT_VIEW_SHOW_COUNT = "float_view_show_count";
    }

    public static class NewsDetailFeedbackConsts {
        /**
         * Extra of the short video feedback screen: the video's content id.
         */
        public static final String KEY_CONTENT_ID = "key_content_id";
    }
}
