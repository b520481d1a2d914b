/*
 * Drives the verification-code step of account binding, registration and password recovery, plus
 * entering a new phone or email for that step. submitAccount checks the input, records it in
 * AccountPool.sharedDetails and asks the server to send a code. submitVerifyCode later sends the
 * entered code with the stored openid and picks the next page from bindType. State shared between
 * calls is the view, bindType and sharedDetails; call setBindType before a code succeeds,
 * otherwise bindType stays 0. Every callback first checks that the view is still alive, so no UI
 * is touched after the screen closes.
 */
package com.module.circle.account.presenter;

import android.text.TextUtils;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.circle.R;
import com.module.circle.account.AccountBindActivity;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.bind.AccountProcessBindActivity;
import com.module.circle.account.login.AccountPasswordActivity;
import com.module.circle.account.register.AccountRegisterPresenter;
import com.module.circle.account.util.EventUtils;

import org.json.JSONObject;

/**
 *@Description: 绑定账号过程控制,注册，找回密码过程控制
 */
public class AccountProcessBindPresenter implements AccountContracts.IAccountProcessBindPresenter {
    private AccountContracts.IAccountProcessBindView view;
    /**
     * Picks the route after a verified code. 1 or 2 opens the password page. 0 either binds at
     * once or opens the password page, depending on AccountBindPresenter.debug. The default is 0.
     */
    private int bindType;

    public AccountProcessBindPresenter(AccountContracts.IAccountProcessBindView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void submitVerifyCode(final String code) {
        // An empty or null code is rejected here and no request is made.
        if(TextUtils.isEmpty(code)){
            view.showServerErrMsg(view.getViewContext().getString(R.string.circle_register_correct_vcode));
            return;
        }

        view.showLoadingDialog(true);
        // The openid was stored by the earlier account step, so the code is checked against the
        // same phone or email it was sent to.
        requestBind(AccountPool.sharedDetails.getOpenid(), code, new OnDataLoadCallBack() {
            @Override
            public void onSuccess(Object arg) {
                if(view == null || view.isActivityFinish()) return;

                if(AccountPool.sharedDetails != null){
                    // The code is kept so that later steps, such as the bind request below, can
                    // send it again.
                    AccountPool.sharedDetails.setCode(code);
                }

                // 注册和找回密码（已存在）
                if (bindType == 1 || bindType == 2){
                    AccountPasswordActivity.start(view.getViewContext(), 0);
                }

                // 首次登录绑定账号， 直接进行绑定
                if (bindType == 0){
                    // BindGateWay sets this flag whenever its map changes, to whether a type 5 or
                    // 6 binding is recorded; only then is the account bound directly here.
                    if(AccountBindPresenter.debug){
                        // Opentype is sent as its decimal text, so 6 is sent as "6".
                        AccountBindPresenter.requestBind(AccountPool.sharedDetails.getOpenid(),
                                AccountPool.sharedDetails.getOpentype() + "", AccountPool.sharedDetails.getAccountName(), null, "", AccountPool.sharedDetails.getCode(), null,
                                new OnDataLoadCallBack<Boolean>(){
                                    @Override
                                    public void onSuccess(Boolean arg) {
                                        if(view == null || view.isActivityFinish()) return;
                                        EventUtils.postAccountBound(AccountPool.sharedDetails);
                                        AccountBindActivity.startClearTop(view.getViewContext(), "");
                                    }

                                    @Override
                                    public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                                        if(view == null || view.isActivityFinish()) return;
                                        view.showLoadingDialog(false);
                                        CircleServerCodeHandler.handleResponse(errorCode, jsonObject, msg);
                                    }
                                });
                        // Returning skips the dismissal below, so the loading dialog stays up
                        // while this second request runs. Its failure branch hides the dialog; its
                        // success branch leaves for the bind page.
                        return;
                    }else{
                        AccountPasswordActivity.start(view.getViewContext(), 0);
                    }
                }

                // Reached by every route except the direct-bind one; a bindType other than 0, 1 or
                // 2 only hides the dialog.
                view.showLoadingDialog(false);
            }

            @Override
            public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                if(view == null || view.isActivityFinish()) return;

                CircleServerCodeHandler.handleResponse(errorCode, jsonObject, msg);
                view.showLoadingDialog(false);
                // The server error is handled first, then the dialog is hidden and the error state
                // shown.
                view.showErrorState();
            }
        });
    }

    @Override
    public void submitAccount(final String account, final boolean isEmail) {
        //检验 account
        if(isEmail){
            // On a bad email or phone the method returns with a message, and sharedDetails is left
            // unchanged.
            if(!StringUtils.checkEmail(account)){
                view.showServerErrMsg(view.getViewContext().getString(R.string.account_register_email_correct));
                return;
            }
        }else {
            if(!StringUtils.checkMobileLength(account)){
                view.showServerErrMsg(view.getViewContext().getString(R.string.account_register_phone_correct));
                return;
            }
        }

        if(isEmail){
            AccountPool.sharedDetails.setEmail(account);
            // 6 marks email and 5 marks phone; the send-code request and BindGateWay use the same
            // codes.
            AccountPool.sharedDetails.setOpentype(6);
        }else{
            AccountPool.sharedDetails.setPhone(account);
            AccountPool.sharedDetails.setOpentype(5);
        }
        // The account itself becomes the openid used later when the code is verified.
        AccountPool.sharedDetails.setOpenid(account);
        view.showLoadingDialog(true);
        // Reuses the register presenter's static request, passing the send parameter from
        // sharedDetails as text.
        AccountRegisterPresenter.requestVerifyCode(account, isEmail ? 6 : 5, AccountPool.sharedDetails.getSendCodeParam() + "",  new OnDataLoadCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                if(view == null || view.isActivityFinish()) return;

                view.showLoadingDialog(false);
                // Once the code is sent, opens the code-entry page with arguments 2 and 0.
                AccountProcessBindActivity.start(view.getViewContext(), 2, 0);
            }

            @Override
            public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                if(view == null || view.isActivityFinish()) return;

                view.showLoadingDialog(false);
                CircleServerCodeHandler.handleResponse(errorCode, jsonObject, msg);
            }

        });
    }

    @Override
    public void resendVerifyCode() {
        // Resends to the openid and opentype already in sharedDetails, using the resend parameter.
        // No callback is passed, so the view gets no result from this call.
        AccountRegisterPresenter.requestCurrentVerifyCode(null);
    }


    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    /**
     * Verifies the code rather than binding. parseResponse returns the JSON unchanged, so callBack
     * receives the raw server object.
     */
    private void requestBind(String accountId, String verifyCode, OnDataLoadCallBack callBack) {
        XZDataAgent.verifyCode(accountId, verifyCode, new IRequestCallback.SimpleRequestCallback<JSONObject>(callBack){
            @Override
            public Object parseResponse(JSONObject arg) {
                return arg;
            }
        });
    }
}
