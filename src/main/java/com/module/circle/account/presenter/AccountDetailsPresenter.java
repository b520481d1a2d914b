/*
 * Edits the signed-in user's profile: loadDetails fetches it and keeps a copy, and submit
 * validates the view's current values and sends them. When setAvatarPath has supplied a local
 * image, submit uploads it first and puts the returned value into the details before sending. If
 * the upload fails, or no path was given, the avatar from the last loaded copy is sent instead. A
 * successful update is written back to the locally stored user and announced through EventEye.
 */
package com.module.circle.account.presenter;

import android.text.TextUtils;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.user.model.User;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.model.AccountDetails;

import java.io.File;

import org.json.JSONObject;

/**
 * 用户详细资料
 */
public class AccountDetailsPresenter implements AccountContracts.IAccountDetailsPresenter {

    private AccountContracts.IAccountDetailsView view;
    /**
     * A null or empty value makes submit skip the upload.
     */
    private String avatarPath = null;
    /**
     * The last profile returned by loadDetails; submitWithoutAvatar takes its avatar from here.
     */
    private AccountDetails details;

    public AccountDetailsPresenter(AccountContracts.IAccountDetailsView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void submit() {
        if (view == null) {
            return;
        }
        if (validateDetails()) {
            view.showLoading();
            // On success submitDetails dismisses the loading shown here; on failure it calls
            // showError instead.
            if (TextUtils.isEmpty(avatarPath)) {
                submitWithoutAvatar();
            } else {
                uploadAvatar(avatarPath);
            }
        }
    }

    private boolean validateDetails() {
        if (view == null) {
            return false;
        }
        AccountDetails details = view.getDetails();
        // Checks run in a fixed order (name, then avatar, then region) and stop at the first empty
        // value with its own toast.
        if (TextUtils.isEmpty(details.getAccountName())) {
            view.showToast(view.getContext().getString(R.string.account_details_input_name));
            return false;
        }
        if (TextUtils.isEmpty(details.getAccountAvater())) {
            view.showToast(view.getContext().getString(R.string.account_details_input_avater));
            return false;
        }

        if (TextUtils.isEmpty(details.getRegion())) {
            view.showToast(view.getContext().getString(R.string.account_details_region));
            return false;
        }
        return true;
    }

    private void submitWithoutAvatar() {
        AccountDetails details = view.getDetails();
        // Overwrites the view's avatar with the last loaded one; if loadDetails has not succeeded
        // yet, the view's own value is sent.
        if (this.details != null) {
            details.setAccountAvater(this.details.getAccountAvater());
        }
        submitDetails(details);
    }

    private void submitDetails(final AccountDetails details) {
        updateDetails(details, new OnDataLoadCallBack() {
            @Override
            public void onSuccess(Object o) {
                if (view == null || view.isActivityFinishing()) {
                    return;
                }
                saveLocalUser(details);
                view.dismissLoading();
                AnalysisProxy.onEventWithLabel(BaseMainApplication.getInstance(), "pefil_edit", "edit_success");
            }

            @Override
            public void onFailure(int code, JSONObject response, String msg) {
                if (view == null || view.isActivityFinishing()) {
                    return;
                }
                view.showError(msg);
                AnalysisProxy.onEventWithLabel(BaseMainApplication.getInstance(), "pefil_edit", "edit_fail");
            }
        });
    }

    private void saveLocalUser(AccountDetails details) {
        User localUser = AccountManager.getInstance().getUser();
        if (localUser != null) {
            localUser.avatar = details.getAccountAvater();
            localUser.userName = details.getAccountName();
            // Sex goes through getSex, so an unknown -1 is saved as 0.
            localUser.sex = details.getSex();
        }
        // saveUser is called even when there is no local user, and then it receives null.
        AccountManager.getInstance().saveUser(localUser, view.getContext());
        // Observers registered for this action are told that the stored user has changed.
        EventEye.notifyObservers("ACTION_UPDATE_LOCAL_USER", null, null);
    }

    private void uploadAvatar(String path) {
        XZDataAgent.uploadImage(new File(path), new OnDataLoadCallBack<String>() {

            @Override
            public void onSuccess(String value) {
                if (view == null || view.isActivityFinishing()) {
                    return;
                }
                AccountDetails details = view.getDetails();
                // The upload result becomes the avatar that is sent to the server.
                details.setAccountAvater(value);
                submitDetails(details);
            }

            @Override
            public void onFailure(int code, JSONObject response, String msg) {
                if (view == null || view.isActivityFinishing()) {
                    return;
                }
                // An upload failure does not stop the edit; the rest of the profile is still sent
                // with the previous avatar.
                submitWithoutAvatar();
            }
        });
    }

    @Override
    public void loadDetails(String userId) {
        fetchDetails(userId, new OnDataLoadCallBack<AccountDetails>() {
            @Override
            public void onSuccess(AccountDetails details) {
                if (view == null || view.isActivityFinishing()) {
                    return;
                }
                AccountDetailsPresenter.this.details = details;
                view.showDetails(details);
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                if (view == null || view.isActivityFinishing()) {
                    return;
                }
                view.showError(message);
            }
        });
    }

    /**
     * 查看用户详细资料
     *
     * @param userId   用户id
     * @param callBack 请求回调
     */
    public static void fetchDetails(String userId, final OnDataLoadCallBack<AccountDetails> callBack) {
        XZDataAgent.getUserInfo(userId,
                new IRequestCallback.SimpleRequestCallback<AccountDetails>(callBack) {
                    @Override
                    public Object parseResponse(JSONObject data) {
                        // Any code other than 200 gives null; otherwise the "data" object is
                        // parsed, and a missing one also gives null.
                        return data.optInt("code") != 200
                                ? null : AccountDetails.Parser.parse(data.optJSONObject("data"));
                    }
                });
    }

    /**
     * 编辑用户资料
     *
     * @param details  用户资料
     * @param callBack 请求回调
     */
    public static void updateDetails(AccountDetails details, final OnDataLoadCallBack callBack) {
        // Null details return without a request and without calling callBack.
        if (details == null) {
            return;
        }
        // Birthday is sent as decimal text, so 0 becomes "0"; region itself is not sent, only its
        // separate area, city and county parts with their ids.
        XZDataAgent.updateUserInfo(
                details.getAccountName(),
                details.getAccountAvater(),
                details.getSex(),
                details.getEmail(),
                details.getAge(),
                details.getInfoState(),
                details.getArea(),
                details.getAreaId(),
                details.getCity(),
                details.getCityId(),
                details.getCounty(),
                details.getCountyId(),
                details.getBirthday()+"",
                new IRequestCallback.SimpleRequestCallback<JSONObject>(callBack) {
                    @Override
                    public Object parseResponse(JSONObject response) {
                        // Passes the raw response through unchanged; submitDetails ignores the
                        // value it receives.
                        return response;
                    }

                });
    }


    @Override
    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }
}
