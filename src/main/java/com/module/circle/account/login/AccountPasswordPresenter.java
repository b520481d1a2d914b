/*
 * Shows the loading state, sends one server request per call and, when it answers, hides the
 * loading state and either closes the flow through dismissDialog or passes the error to
 * CircleServerCodeHandler. Register, reset and change share the JSON callback built by callback();
 * the bind path uses its own callback, which also broadcasts the new binding. Every answer is
 * dropped when the view is null or finishing, so the view must report isActivityFinish from its
 * real state.
 */
package com.module.circle.account.login;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.model.AccountDetails;
import com.module.circle.account.presenter.AccountBindPresenter;
import com.module.circle.account.util.EventUtils;

import org.json.JSONObject;

/**
 * Sets or changes the account password. Setting finishes the flow the shared details describe
 * (AccountPool.sharedDetails: the account, its type 5 phone / 6 email and the verified code):
 * way 1 registers the account, 2 resets a forgotten password, any other binds the phone or email
 * to the signed-in account with the password.
 */
public class AccountPasswordPresenter implements AccountContracts.IAccountPasswordPresenter {

    private AccountContracts.IAccountPasswordView view;

    public AccountPasswordPresenter(AccountContracts.IAccountPasswordView view) {
        this.view = view;
        // Registers itself with the view, so creating the presenter is all the screen needs to do
        // to wire it.
        view.setPresenter(this);
    }

    @Override
    public void setPassword(String password, String openId) {
        AccountDetails details = AccountPool.sharedDetails;
        // The numeric type becomes a string by concatenation, e.g. 5 gives "5", the form the
        // request methods take.
        String openType = details.getOpentype() + "";
        view.showLoadingDialog(true);
        switch (details.getPasswordWay()) {
            case 1:
                XZDataAgent.registerAccount(openId, openType, details.getAccountName(), details.getAccountAvater(),
                        password, details.getCode(), callback());
                break;
            case 2:
                XZDataAgent.forgotPassword(openId, password, details.getCode(), openType, callback());
                break;
            default:
                AccountBindPresenter.requestBind(openId, openType, details.getAccountName(), null, password,
                        details.getCode(), null, new OnDataLoadCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean bound) {
                                if (view == null || view.isActivityFinish()) return;
                                view.showLoadingDialog(false);
                                // Only the bind path posts ACTION_UPDATE_BIND_STATE, with the
                                // shared details, so open account screens can refresh; register
                                // and reset just close the flow.
                                EventUtils.postAccountBound(AccountPool.sharedDetails);
                                view.dismissDialog();
                            }

                            @Override
                            public void onFailure(int code, JSONObject response, String message) {
                                fail(code, response, message);
                            }
                        });
                break;
        }
    }

    /**
     * @param oldPassword the current password, which the server checks
     */
    @Override
    public void changePassword(String password, String oldPassword, String openId) {
        view.showLoadingDialog(true);
        XZDataAgent.changePassword(openId, password, oldPassword, callback());
    }

    /**
     * Builds a fresh callback per request; parseResponse returns the JSON unchanged, and the
     * success path does not read the response at all.
     */
    private IRequestCallback callback() {
        return new IRequestCallback.SimpleRequestCallback<JSONObject>(new OnDataLoadCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (view == null || view.isActivityFinish()) return;
                view.showLoadingDialog(false);
                view.dismissDialog();
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                fail(code, response, message);
            }
        }) {
            @Override
            public Object parseResponse(JSONObject response) {
                return response;
            }
        };
    }

    /**
     * Shared failure path: the loading state is hidden before the server code is handled, and
     * nothing happens when the view is null or finishing.
     */
    private void fail(int code, JSONObject response, String message) {
        if (view == null || view.isActivityFinish()) return;
        view.showLoadingDialog(false);
        CircleServerCodeHandler.handleResponse(code, response, message);
    }
}
