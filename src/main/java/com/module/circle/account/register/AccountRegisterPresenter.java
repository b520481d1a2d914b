/*
 * Checks an email or phone entered for registration or password recovery and stores it in
 * AccountPool.sharedDetails. It then asks the server for a verification code and opens the
 * code-entry page on success. AccountProcessBindPresenter also uses its static request helpers.
 * requestCurrentVerifyCode repeats the last request using what is stored in sharedDetails.
 */
package com.module.circle.account.register;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.AccountPool;
import com.module.circle.account.bind.AccountProcessBindActivity;

import org.json.JSONObject;

public class AccountRegisterPresenter implements AccountContracts.IAccountRegisterPresenter {
    private AccountContracts.IAccountRegisterView view;

    public AccountRegisterPresenter(AccountContracts.IAccountRegisterView view){
        this.view = view;
        // The view receives its presenter here, so creating this object is what connects the
        // fragment to it.
        view.setPresenter(this);
    }

    @Override
    public void submitAccount(final String account, boolean isEmail, final int type) {
        //检验 account
        if(isEmail){
            // Invalid input shows a message and leaves sharedDetails unchanged.
            if(!StringUtils.checkEmail(account)){
                view.showServerErrMsg(view.getContext().getString(R.string.account_register_email_correct));
                return;
            }
        }else {
            if(!StringUtils.checkMobileLength(account)){
                view.showServerErrMsg(view.getContext().getString(R.string.account_register_phone_correct));
                return;
            }
        }

        if(isEmail){
            AccountPool.sharedDetails.setEmail(account);
            AccountPool.sharedDetails.setOpentype(6);
        }else{
            AccountPool.sharedDetails.setPhone(account);
            AccountPool.sharedDetails.setOpentype(5);
        }
        // For example, an email entered with type 2 leaves opentype 6, the email as openid and
        // createPasswordWay 2.
        AccountPool.sharedDetails.setOpenid(account);
        // 1 register, 2 find back: the password step finishes the flow by it.
        AccountPool.sharedDetails.setCreatePasswordWay(type);

        view.showLoadingDialog(true);
        // The first request uses the send parameter; resends use the resend parameter.
        requestVerifyCode(account, isEmail ? 6 : 5, AccountPool.sharedDetails.getSendCodeParam() + "", new OnDataLoadCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                if(view == null || view.isActivityFinish()) return;

                view.showLoadingDialog(false);
                // The code-entry page receives 2 and the caller's type, which is 1 from the name
                // page and 2 from the find-back page.
                AccountProcessBindActivity.start(view.getHostActivity(), 2, type);
            }

            @Override
            public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                if(view == null || view.isActivityFinish()) return;

                view.showLoadingDialog(false);
                CircleServerCodeHandler.handleResponse(errorCode, jsonObject, msg);
            }

        });
    }


    /**
     * bindType is the opentype, 6 for email or 5 for phone. parseResponse passes the JSON through
     * unchanged to callBack.
     */
    public static void requestVerifyCode(String account, int bindType, String registerToken, OnDataLoadCallBack callBack){
        XZDataAgent.sendCode(account, bindType, registerToken, new IRequestCallback.SimpleRequestCallback<JSONObject>(callBack){
            @Override
            public Object parseResponse(JSONObject arg) {
                return arg;
            }
        });
    }

    public static void requestCurrentVerifyCode(OnDataLoadCallBack callBack){
        // Does nothing when there are no shared details.
        if(AccountPool.sharedDetails == null) return;
        // Repeats the last request with the stored openid and opentype, using the resend parameter
        // instead of the send one.
        requestVerifyCode(AccountPool.sharedDetails.getOpenid(), AccountPool.sharedDetails.getOpentype(), AccountPool.sharedDetails.getResendCodeParam() + "", callBack);
    }
}
