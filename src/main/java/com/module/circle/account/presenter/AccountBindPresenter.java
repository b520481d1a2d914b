/*
 * Drives the account-binding screen: it shows which login methods are linked, links new
 * third-party accounts and unlinks existing ones. Linked accounts are cached by open type in the
 * shared BindGateWay singleton. loadBindInfos fills that cache from the server only when it is
 * empty, and bind and unbind results update it through updateBindState. A tap on a bound entry
 * stores that record in pendingBind and asks the view to confirm, and unbindCurrent then unlinks
 * the stored record. Third-party logins run through ThirdLoginManager with this presenter as
 * listener, and the static helpers wrap the XZDataAgent calls and turn each response into a list
 * or a success flag.
 */
package com.module.circle.account.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.AccountManager;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.base.circle.util.CircleUtil;
import com.module.base.user.third.BaseThirdUtil;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.user.third.TwitterUtil;
import com.module.base.widget.CommonNavigationBar;
import com.module.circle.R;
import com.module.circle.account.AccountContracts;
import com.module.circle.account.bind.AccountProcessBindActivity;
import com.module.circle.account.model.AccountDetails;
import com.module.circle.account.util.EventUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountBindPresenter
        implements BaseThirdUtil.IThirdLoginListener, AccountContracts.IAccountBindPresenter {
    public static boolean debug;
    private AccountContracts.IAccountBindView view;

    private Context context;
    private CommonNavigationBar navigationBar;
    private BindGateWay gateway;
    /**
     * Set by selectIfBound when a bound entry is tapped and read by unbindCurrent, so the confirm
     * step only acts after such a selection.
     */
    private BindInfo pendingBind;

    /**
     * Registers itself with the view; the gateway is a singleton, so its cache outlives this
     * presenter and is shared with any other instance.
     */
    public AccountBindPresenter(@NonNull AccountContracts.IAccountBindView view) {
        this.view = view;
        this.context = view.getContext();
        view.setPresenter(this);
        gateway = BindGateWay.getInstance();
    }

    public void setTitle(String title) {
        // Builds a fresh CommonNavigationBar on each call and keeps only the latest one.
        navigationBar = new CommonNavigationBar(context);
        navigationBar.setTitle(title);
    }

    @Override
    public void loadBindInfos() {
        // An empty cache triggers a server fetch behind a loading indicator; otherwise the cached
        // records are shown at once without a request.
        if (!gateway.hasAnyBind()) {
            view.setLoadingVisible(true);
            fetchBindList(new OnDataLoadCallBack<List<BindInfo>>() {
                @Override
                public void onSuccess(List<BindInfo> bindInfos) {
                    // The view may be gone by the time the request returns, so every callback
                    // returns before touching it.
                    if (view == null || view.isFinishing()) {
                        return;
                    }
                    // Caching the records before showing them lets the next loadBindInfos take the
                    // cached branch.
                    for (BindInfo bindInfo : bindInfos) {
                        saveBindInfo(bindInfo.openType, bindInfo);
                    }
                    view.showBindInfos(bindInfos);
                    view.setLoadingVisible(false);
                }

                @Override
                public void onFailure(int code, JSONObject response, String message) {
                    if (view == null || view.isFinishing()) {
                        return;
                    }
                    // A failed fetch passes null to the view and leaves the cache empty, so the
                    // next call fetches again.
                    view.showBindInfos(null);
                    view.setLoadingVisible(false);
                }
            });
        } else {
            view.showBindInfos(gateway.getBindInfos());
        }
    }

    @Override
    public void reset() {
        gateway.reset();
    }

    @Override
    public void clearBindInfos() {
        gateway.clearBindInfos();
    }

    @Override
    public void onPhoneClicked() {
        // When open type 5 is not linked, the bind screen is started with 0 as its first argument;
        // onEmailClicked uses 1.
        if (!gateway.hasBindType(5)) {
            AnalysisProxy.onEvent(context, "movil_add_click");
            AccountProcessBindActivity.start(context, 0, 0);
        } else {
            AnalysisProxy.onEvent(context, "movil_dele_click");
            // Unbinding type 5 is refused unless type 6 is also linked, so at least one of the two
            // stays; onEmailClicked applies the mirror rule.
            if (!gateway.hasBindType(6)) {
                showToast(R.string.circle_account_unbind_tips);
                return;
            }
            selectIfBound(5, R.string.circle_account_unbind_phone);
        }
    }

    @Override
    public void onEmailClicked() {
        if (!gateway.hasBindType(6)) {
            AnalysisProxy.onEvent(context, "email_add_click");
            AccountProcessBindActivity.start(context, 1, 0);
        } else {
            AnalysisProxy.onEvent(context, "email_dele_click");
            if (!gateway.hasBindType(5)) {
                showToast(R.string.circle_account_unbind_tips);
                return;
            }
            selectIfBound(6, R.string.circle_account_unbind_email);
        }
    }

    @Override
    public void onFacebookClicked() {
        // If this type is the only link left, unbinding is refused with an error toast before any
        // dialog or login starts.
        if (gateway.isOnlyBind(1)) {
            showToast(R.string.circle_account_unbind_err);
            return;
        }
        // selectIfBound returns true after showing the unbind prompt; false means the type is not
        // linked, so a third-party login starts to link it.
        if (!selectIfBound(1, R.string.circle_account_unbind_email)) {
            AnalysisProxy.onEvent(context, "fb_add_click");
            startThirdLogin(1);
        } else {
            AnalysisProxy.onEvent(context, "fb_dele_click");
        }
    }

    @Override
    public void onGoogleClicked() {
        if (gateway.isOnlyBind(2)) {
            showToast(R.string.circle_account_unbind_err);
            return;
        }
        if (!selectIfBound(2, R.string.circle_account_unbind_email)) {
            AnalysisProxy.onEvent(context, "gg_add_click");
            startThirdLogin(2);
        } else {
            AnalysisProxy.onEvent(context, "gg_dele_click");
        }
    }

    @Override
    public void onTwitterClicked() {
        if (gateway.isOnlyBind(3)) {
            showToast(R.string.circle_account_unbind_err);
            return;
        }
        if (!selectIfBound(3, R.string.circle_account_unbind_email)) {
            AnalysisProxy.onEvent(context, "tw_add_click");
            startThirdLogin(3);
        } else {
            AnalysisProxy.onEvent(context, "tw_dele_click");
        }
    }


    private void showToast(int id) {
        ToastUtils.showShort(context, id);
    }

    @Override
    public boolean hasBind(int openType) {
        return gateway.hasBind(openType);
    }


    public void saveBindInfo(int openType, BindInfo info) {
        gateway.addBindInfo(openType, info);
    }

    private void startThirdLogin(int openType) {
        if (view != null) {
            // The login outcome comes back to this presenter through onThirdLoginSuccess or
            // onThirdLoginError.
            ThirdLoginManager.getInstance(view.getContext(), AccountBindPresenter.class.getName())
                    .startLoginWithListener(view.getActivity(), openType, this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the activity result to the manager obtained with the same context and key as
        // startThirdLogin; the screen must route its results here for a third-party flow to
        // finish.
        ThirdLoginManager.getInstance(view.getContext(), AccountBindPresenter.class.getName())
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Nothing is unbound here: the method only remembers the record and shows the confirm prompt
     * with the given message.
     */
    private boolean selectIfBound(int openType, int messageId) {
        if (gateway.hasBind(openType)) {
            pendingBind = gateway.getBindInfo(openType);
            view.showBindConfirm(messageId, openType);
            return true;
        }
        return false;
    }

    @Override
    public void unbindCurrent() {
        if (pendingBind != null) {
            view.setLoadingVisible(true);
            // The stored bindId is sent as the account id, so a bindId of 42 becomes "42".
            unbindThirdAccount("" + pendingBind.bindId, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (view == null || view.isFinishing()) {
                        return;
                    }
                    view.setLoadingVisible(false);
                    // Only a true result removes the cached record and updates the row; the change
                    // notification below is sent either way.
                    if (result) {
                        updateBindState(pendingBind.openType, false, null);
                    }
                    EventUtils.notifyAccountChanged(AccountDetails
                            .createOpenAccount(pendingBind.openType, "" + pendingBind.bindId));
                }

                @Override
                public void onFailure(int code, JSONObject response, String message) {
                    if (view == null || view.isFinishing()) {
                        return;
                    }
                    view.setLoadingVisible(false);
                    CircleUtil.showRequestError(view.getActivity());
                }
            });
        }
    }

    public void updateBindState(int openType, boolean hasBind, BindInfo info) {
        if (hasBind) {
            gateway.addBindInfo(openType, info);
        } else {
            // When unbinding, the passed info is replaced by the removed cache entry, so the view
            // receives the record it showed before.
            info = gateway.removeBindInfo(openType);
        }
        view.updateBindItem(info, hasBind);
    }

    @Override
    public void onThirdLoginSuccess(Activity activity, final int openType, final String openId, final String username,
                                    final String homeUrl, final JSONObject result) {
        if (view == null || view.isFinishing()) {
            return;
        }
        view.setLoadingVisible(true);
        // For open type 3 the bind uses values from the verified Twitter user rather than the
        // login's own openId, username, homeUrl and result.
        if (openType == 3) {
            // Twitter 登录成功后，获取邮箱(需单独处理)
            TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, false, true).enqueue(new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    String userid = String.valueOf(result.data.id);
                    String nickname = result.data.name;
                    String headUrl = result.data.profileImageUrl;
                    String email = result.data.email;
                    String fans = String.valueOf(result.data.followersCount);
                    boolean geoEnable = result.data.geoEnabled;
                    String location = result.data.location;
                    bindThirdAccount(userid,
                            openType, nickname,
                            headUrl,
                            TwitterUtil.buildUserInfo(email, geoEnable, location, fans));
                }

                @Override
                public void failure(TwitterException exception) {
                    // On failure the loading indicator is hidden and the toast shown only while
                    // the activity is still alive.
                    if (activity != null && !activity.isFinishing()) {
                        view.setLoadingVisible(false);
                        ToastUtils.showShort(activity, com.module.base.R.string.login_fail);
                    }
                }
            });
        } else {
            bindThirdAccount(openId, openType, username, homeUrl, result);
        }
    }

    private void bindThirdAccount(final String openId, final int openType,
                                  final String username, final String homeUrl, JSONObject result) {
        // The high-resolution picture is sent empty, and so is the token.
        String headpichd = "";
        requestBind(openId, "" + openType, username,
                homeUrl, headpichd, "", result, new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean hasBind) {
                        if (view == null || view.isFinishing()) {
                            return;
                        }
                        view.setLoadingVisible(false);
                        // homeUrl becomes the record's head picture; hasBind is the server's
                        // success flag, so false removes any cached record of this type instead of
                        // adding one.
                        updateBindState(openType, hasBind,
                                BindInfo.createBind(openType, homeUrl, openId));
                        // Sent whether or not the server accepted the bind.
                        EventUtils.notifyAccountChanged(AccountDetails.createOpenAccount(openType, openId));
                    }

                    @Override
                    public void onFailure(int code, JSONObject response, String message) {
                        if (view == null || view.isFinishing()) {
                            return;
                        }
                        view.setLoadingVisible(false);
                        CircleServerCodeHandler.handleResponse(code, response, message);
                    }
                });
    }

    @Override
    public void onThirdLoginError(Activity activity, Throwable throwable) {
        // The activity argument only decides whether an error is shown; the message itself appears
        // on the view's activity.
        if (activity != null) {
            CircleUtil.showRequestError(view.getActivity());
        }
    }

    public static class BindInfo {
        /**
         * One linked account; bindId is the id that unbindCurrent sends to the server.
         */
        private int openType;
        private int bindId;
        private String openId;
        private String headPic;
        private String username;
        private String productId;

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setHeadPic(String headPic) {
            this.headPic = headPic;
        }

        public int getOpenType() {
            return openType;
        }

        /**
         * The opt getters turn missing keys into "" or 0, and a null object gives null.
         */
        public static BindInfo parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            BindInfo info = new BindInfo();
            info.headPic = json.optString("headpic");
            info.bindId = json.optInt("id");
            info.openType = json.optInt("opentype");
            info.productId = json.optString("productId");
            info.username = json.optString("username");
            info.openId = json.optString("openid");
            return info;
        }

        public static BindInfo createForUser(int openType) {
            BindInfo info = new BindInfo();
            info.productId = CommonParams.getInstance().getProductId();

            // Name and picture come from the signed-in user when there is one; otherwise they stay
            // null.
            com.module.base.user.model.User user = AccountManager.getInstance().getUser();
            if (user != null) {
                info.username = user.userName;
                info.headPic = user.avatar;
            }
            // bindId is set to openType, so a locally built record carries its type as its id, and
            // that is the value unbindCurrent sends if this record is unbound.
            info.bindId = openType;
            info.openType = openType;
            return info;
        }

        public static BindInfo createBind(int openType, String headPic, String openId) {
            // The head picture taken from the current user is then overwritten with the one given
            // here.
            BindInfo info = createForUser(openType);
            info.setOpenId(openId);
            info.setHeadPic(headPic);
            return info;
        }

        public static List<BindInfo> parseList(JSONArray array) {
            if (array == null) {
                return null;
            }
            List<BindInfo> list = new ArrayList<>();
            // Entries that are not JSON objects give null from optJSONObject and are skipped, so
            // the list can be shorter than the array.
            for (int i = 0, len = array.length(); i < len; i++) {
                BindInfo info = parse(array.optJSONObject(i));
                if (info != null) {
                    list.add(info);
                }
            }
            return list;
        }
    }

    /**
     * 获取绑定信息列表
     *
     * @param callBack 请求回调
     */
    public static void fetchBindList(final OnDataLoadCallBack callBack) {
        XZDataAgent.getBindingAccountList(
                new IRequestCallback.SimpleRequestCallback<List<BindInfo>>(callBack) {
                    @Override
                    public Object parseResponse(JSONObject response) {
                        // A response without a "data" array parses to null rather than to an empty
                        // list.
                        return response != null && response.optJSONArray("data") != null
                                ? BindInfo.parseList(response.optJSONArray("data"))
                                : null;
                    }
                });
    }

    /**
     * 解除绑定
     *
     * @param accountId 账号id
     * @param callBack  请求回调
     */
    public static void unbindThirdAccount(String accountId, final OnDataLoadCallBack callBack) {
        XZDataAgent.unbindAccount(
                accountId,
                new IRequestCallback.SimpleRequestCallback<Boolean>(callBack) {
                    @Override
                    public Object parseResponse(JSONObject response) {
                        // Success means a non-null response whose "code" is 200; any other code,
                        // or no code, gives false.
                        return response != null && response.optInt("code") == 200;
                    }
                });
    }

    /**
     * 绑定第三方账号
     *
     * @param openid    用户id
     * @param opentype  用户登录类型
     * @param userNick  用户昵称
     * @param headpic   用户头像
     * @param headpichd 用户头像-高清图
     * @param token     token
     * @param userData  用户数据
     * @param callBack  请求回调
     */
    public static void requestBind(String openid,
                                   String opentype,
                                   String userNick,
                                   String headpic,
                                   String headpichd,
                                   String token,
                                   JSONObject userData,
                                   final OnDataLoadCallBack callBack) {
        XZDataAgent.bindAccount(openid,
                opentype,
                userNick,
                headpic,
                headpichd,
                token,
                userData,
                new IRequestCallback.SimpleRequestCallback<Boolean>(callBack) {
                    @Override
                    public Object parseResponse(JSONObject response) {
                        // Same rule as for unbinding: true only for code 200.
                        return response != null && response.optInt("code") == 200;
                    }
                });
    }
}
