package com.module.base.application;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.utils.JsonUtil;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.WallInfo;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.network.XZCallback;
import com.module.base.user.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理: the signed-in user (kept in memory and saved, so it survives a restart), signing in
 * through a third-party account, signing out, and the user's wallet. Observers of the login state
 * are told by the login and logout flows (LOGIN_STATE_CHANGE), not here.
 */
public class AccountManager {

    private static final String SP_FILE = "account";
    private static final String KEY_USER = "login_user";
    private static final String KEY_WALLET_PREFIX = "wallet_";

    private static volatile AccountManager instance;

    private User user;
    private WallInfo wallInfo;

    private AccountManager() {
        user = loadUser(BaseMainApplication.getAppContext());
        if (user != null) {
            XZSDKManager.setUserId(user.userId);
        }
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the signed-in user, or null when nobody is signed in
     */
    public User getUser() {
        return user;
    }

    /**
     * Keeps the user as the signed-in one and saves it; null signs out locally.
     */
    public void saveUser(User user, Context context) {
        this.user = user;
        if (user == null) {
            SPUtils.put(context, SP_FILE, KEY_USER, "");
            XZSDKManager.setUserId("");
        } else {
            SPUtils.put(context, SP_FILE, KEY_USER, JsonUtil.toJson(user));
            XZSDKManager.setUserId(user.userId);
        }
    }

    private static User loadUser(Context context) {
        if (context == null) {
            return null;
        }
        String json = (String) SPUtils.get(context, SP_FILE, KEY_USER, "");
        return JsonUtil.fromJson(json, User.class);
    }

    /**
     * Signs in on the server with a third-party account. On success the answer's user (with its
     * loginType set to type) becomes the signed-in user before callback hears of it; the result's
     * data is that User.
     *
     * @param type     1 Facebook, 2 Google, 3 Twitter, 5 mobile, 6 email, 7 Huawei
     * @param openId   the account's id at the third party
     * @param userName its nickname
     * @param headPic  its head picture URL
     * @param json     the third party's extra account information
     */
    public void thirdLogin(final int type, String openId, String userName, String headPic, JSONObject json,
            final IRequestCallback callback) {
        XZDataAgent.login(openId, String.valueOf(type), userName, headPic, json == null ? new JSONObject() : json,
                new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject response) {
                        return User.Parser.parse(response);
                    }

                    @Override
                    public void onSuccess(Result result) {
                        User loginUser = (User) result.getData();
                        if (loginUser == null) {
                            if (callback != null) {
                                callback.onFailure(-1, result.getJsonObject(), "no user");
                            }
                            return;
                        }
                        loginUser.loginType = type;
                        wallInfo = null;
                        saveUser(loginUser, BaseMainApplication.getAppContext());
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, JSONObject error, String errorMsg) {
                        if (callback != null) {
                            callback.onFailure(errorCode, error, errorMsg);
                        }
                    }
                });
    }

    /**
     * Signs out on the server; once it answers, the user and wallet are dropped here and callback
     * hears of it (the caller then tells the LOGIN_STATE_CHANGE observers).
     */
    public void logout(final Context context, final XZCallback<String> callback) {
        XZDataAgent.logout(new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject response) {
                return callback != null ? callback.parse(response) : null;
            }

            @Override
            public void onSuccess(Result result) {
                wallInfo = null;
                saveUser(null, context.getApplicationContext());
                if (callback != null) {
                    JSONObject json = result.getJsonObject();
                    callback.onSuccess(json != null ? json.toString() : null);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject error, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(errorCode, error, errorMsg);
                }
            }
        });
    }

    public void setWallInfo(WallInfo wallInfo) {
        this.wallInfo = wallInfo;
    }

    /**
     * @return the wallet last fetched, else the one saved for the signed-in user, else null
     */
    public WallInfo getWallInfo() {
        if (wallInfo == null && user != null) {
            String json = (String) SPUtils.get(BaseMainApplication.getAppContext(), SP_FILE,
                    KEY_WALLET_PREFIX + user.userId, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    wallInfo = WallInfo.Parser.parseObject(new JSONObject(json));
                } catch (JSONException e) {
                    wallInfo = null;
                }
            }
        }
        return wallInfo;
    }

    /**
     * Saves the wallet answer (its JSON text) of a user, read back by getWallInfo.
     */
    public static void saveWalletInfo(Context context, String userId, String walletJson) {
        SPUtils.put(context, SP_FILE, KEY_WALLET_PREFIX + userId, walletJson);
    }
}
