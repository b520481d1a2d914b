package com.module.base.controller;

import com.module.base.circle.util.CircleUserUtil;

/**
 * What the main screen's tabs ask about the app state.
 */
public class MainHomeController {

    public static class Utils {

        /**
         * True when a user is signed in (the tabs then leave their restricted, logged-out mode).
         */
        public static boolean isLoggedIn() {
            return CircleUserUtil.isLoggedIn();
        }
    }
}
