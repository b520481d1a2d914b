package com.module.base.user.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 登录用户。The signed-in account as the login answer gives it; AccountManager keeps and saves it.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The device uid the account was signed in with, sent where the server asks for the user's uid.
     */
    public String uid;
    /**
     * The account's id; it is also the passport that opens the user's own page.
     */
    public String userId;
    /**
     * Nickname shown for the user.
     */
    public String userName;
    /**
     * Head picture URL.
     */
    public String avatar;
    public int sex;
    /**
     * Sign-in channel of the last login (1 Facebook, 2 Google, 3 Twitter, 5 mobile ...), set by the
     * login flow, not by the server.
     */
    public int loginType;

    public final static class Parser {
        /**
         * Reads the account from the login answer's "data" object (or from the object itself when
         * it has no "data"). Returns null when there is no userId.
         */
        public static User parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                data = jsonObject;
            }
            String userId = data.optString("userId");
            if (userId.isEmpty()) {
                return null;
            }
            User user = new User();
            user.userId = userId;
            user.uid = data.optString("uid");
            user.userName = data.optString("userName");
            user.avatar = data.optString("headpic");
            user.sex = data.optInt("sex");
            return user;
        }
    }
}
