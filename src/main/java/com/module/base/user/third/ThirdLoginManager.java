/*
 * Coordinates third-party sign-in and sharing for the app through one shared instance that is
 * created lazily and registered under a tag. A login starts in startLogin, which records the
 * provider code and hands the work to a per-provider helper. The helper reports back through
 * onThirdLoginSuccess or onThirdLoginError; success shows a loading dialog and passes the
 * credentials to the account server, and the server callback fires analytics and login-state
 * notifications and then closes the dialog. Sharing either hands off to a helper or builds a
 * Twitter or WhatsApp intent directly. The host activity must forward onActivityResult here; the
 * recorded login code or share action decides which helper receives it, and both are then cleared.
 */
package com.module.base.user.third;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.Manager;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.R;
import com.module.base.application.AccountManager;
import com.module.base.common.AppInstall;
import com.module.base.setting.ui.DialogFactory;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录分享管理类
 */
public class ThirdLoginManager extends Manager implements BaseThirdUtil.IThirdLoginListener {

    /**
     * Performs the server-side third-party login once a provider has returned credentials, and is
     * asked whether a user is signed in when the recommendation page is opened.
     */
    private AccountManager accountManager = AccountManager.getInstance();

    private FacebookUtil facebookUtil = new FacebookUtil();
    private GoogleUtil googleUtil = new GoogleUtil();
    private TwitterUtil twitterUtil = new TwitterUtil();
    private HuaWeiUtil huaweiUtil = new HuaWeiUtil();

    /**
     * Comes from the first getInstance call only, because later calls reuse the existing instance.
     * It is used for the tweet composer and for router navigation.
     */
    private Context context;
    private static ThirdLoginManager instance;

    /**
     * Set by startLogin or startLoginWithListener and by share. It is read and reset by
     * onActivityResult, which is how an activity result is routed to the matching helper.
     */
    private int loginType;
    private String shareAction;

    /**
     * Bound to the thread that builds the instance. It is passed to the Facebook share helper, and
     * release removes any callbacks still pending on it.
     */
    private Handler handler = new Handler();

    private ThirdLoginManager(Context context) {
        this.context = context;
    }

    /**
     * Uses double-checked locking so only one instance is built. register(tag) runs on every call,
     * including calls that reuse the existing instance.
     */
    public static ThirdLoginManager getInstance(Context context, String tag) {
        if (instance == null) {
            synchronized (ThirdLoginManager.class) {
                if (instance == null) {
                    instance = new ThirdLoginManager(context);
                }
            }
        }
        instance.register(tag);

        return instance;
    }

    public static void warmUp(Context context) {

    }


    /**
     * Returns null when the bundle is null, and also when no parcelable is stored under the key.
     */
    public static Intent getPlayLoadIntent(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return bundle.getParcelable("key_data_play_load");
    }

    /**
     * Known codes are 1, 2, 3 and 7. Any other code only overwrites loginType and starts nothing.
     * Because this manager is passed as the listener, results arrive at onThirdLoginSuccess or
     * onThirdLoginError.
     */
    public void startLogin(Activity activity, int type) {
        loginType = type;
        switch (type) {
            case 1:
                facebookUtil.login(activity, type, this);
                break;
            case 2:
                googleUtil.login(activity, type, this);
                break;
            case 3:
                twitterUtil.login(activity, type, this);
                break;
            case 7:
                huaweiUtil.login(activity, type, this);
                break;
            default:
                break;
        }
    }

    /**
     * Results go to the caller's listener instead of this manager, so the server login and loading
     * dialog here are not run. Only codes 1, 2 and 3 start a login in this method.
     */
    public void startLoginWithListener(Activity activity, int type, BaseThirdUtil.IThirdLoginListener listener) {
        loginType = type;
        switch (type) {
            case 1:
                facebookUtil.login(activity, type, listener);
                break;
            case 2:
                googleUtil.login(activity, type, listener);
                break;
            case 3:
                twitterUtil.login(activity, type, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Returns without action when the activity is finishing. A null title or link is replaced with
     * an empty string, so the later length check and string formatting do not receive null for
     * those two values.
     */
    public void share(Activity activity, String action, String title, String content, String link, String pic, FlowNewsinfo message, String where) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (title == null) {
            title = "";
        }

        if (link == null) {
            link = "";
        }

        // Recorded so that a later onActivityResult reaches the Facebook helper after a Facebook
        // share, even when no login is in progress.
        shareAction = action;
        switch (action) {
            case "share_facebook":

                facebookUtil.share(activity, action, title, content, link, pic, handler, message, where);
                break;
            case "share_messenger":
                // Without the Messenger package installed, only a toast is shown.
                if (AppInstall.isInstalled(activity, "com.facebook.orca")) {

                    facebookUtil.shareToMessenger(activity, title, content, link);
                } else {
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_messenger));
                }
                break;
            case "share_twitter":
                // If the link cannot be parsed as a URL, the error is logged and no composer is
                // opened.
                URL url = null;
                try {
                    url = new URL(link);
                } catch (Exception e) {
                    log.e(e.toString());
                }
                if (url != null) {
                    // Long titles are cut to 250 characters plus an ellipsis. For example, a
                    // 300-character title becomes 253 characters.
                    if (title.length() >= 255) {
                        title = title.substring(0, 250) + "...";
                    }

                    new TweetComposer.Builder(context)
                            .text(title)
                            .url(url)
                            .show();
                }
                break;
            case "share_whatsapp":
                if (AppInstall.isInstalled(activity, "com.whatsapp")) {

                    // The share event is recorded before the intent is built. It therefore fires
                    // whenever WhatsApp is installed, even if the intent later fails to resolve.
                    // Extra data is attached only when both a message and a source are given.
                    if (message != null && !TextUtils.isEmpty(where)) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("from", where);
                            object.put("content_id", message.content_id);
                            object.put("content_type", StringUtils.intToHexString(message.content_type, 8));
                            object.put("scenario", message.scenario);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        LogFactory.createLog("tj").i("统计成功与否 ：share_success_w");
                        AnalysisProxy.onEventWithData(activity, "share_success_w", object);
                    } else {
                        AnalysisProxy.onEvent(activity, "share_success_w");
                    }


                    Intent waIntent = new Intent();
                    waIntent.setPackage("com.whatsapp");
                    waIntent.setAction(Intent.ACTION_SEND);

                    // The shared text is the title, the content and the link, each on its own
                    // line.
                    waIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s\n%s", title, content, link));
                    waIntent.setType("text/plain");

                    PackageManager pm = activity.getPackageManager();
                    // Checking that the intent resolves first avoids the exception startActivity
                    // throws when no activity can handle it; if nothing resolves, the same
                    // not-installed toast is shown.
                    ResolveInfo resolveInfo = pm.resolveActivity(waIntent, 0);
                    if (resolveInfo != null) {
                        activity.startActivityForResult(waIntent, 1003);
                    } else {
                        ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                    }
                } else {
                    ToastUtils.showShort(activity, activity.getString(R.string.share_no_client_whatsapp));
                }
                break;
            case "share_recommendation":
                openRecommendTask();
                break;
            default:
                break;
        }

    }


    /**
     * Facebook is checked first, so a pending Facebook share takes this branch even when loginType
     * is 0. Both fields are cleared afterwards, so a later unrelated result is not sent to a
     * helper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1 == loginType || "share_facebook".equals(shareAction)) {
            facebookUtil.onActivityResult(requestCode, resultCode, data);
        } else if (2 == loginType || "share_google".equals(shareAction)) {
            googleUtil.onActivityResult(requestCode, resultCode, data);
        } else if (3 == loginType) {
            twitterUtil.onActivityResult(requestCode, resultCode, data);
        } else if (7 == loginType) {
            huaweiUtil.onActivityResult(requestCode, resultCode, data);
        }
        loginType = 0;
        shareAction = null;
    }


    /**
     * Only the Facebook, Google and Twitter helpers are logged out here.
     */
    public void logoutAll() {
        facebookUtil.logout();
        googleUtil.logout();
        twitterUtil.logout();
    }

    /**
     * Shared by the UI-thread runnable and the async callbacks. It is nulled after each dismiss so
     * a later dismiss does not reuse an old dialog.
     */
    Dialog loadingDialog;

    /**
     * Showing the dialog is posted to the UI thread while the rest of the method continues on the
     * calling thread, so the server request can start before the dialog appears. For Twitter (type
     * 3) the passed openId, accessToken and expiresIn are ignored; the profile is fetched from the
     * Twitter API first, and the server login runs in its success callback.
     */
    @Override
    public void onThirdLoginSuccess(final Activity activity, final int type, String openId, String accessToken, String expiresIn, JSONObject json) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadingDialog = DialogFactory.createLoadingDialog(activity, activity.getString(R.string.app_load));
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }
        });
        if (type == 3) {
            TwitterCore.getInstance().getApiClient()
                    .getAccountService()
                    .verifyCredentials(false, false, true)
                    .enqueue(new Callback<User>() {
                        @Override
                        public void success(Result<User> result) {
                            String uid = String.valueOf(result.data.id);
                            String nickname = result.data.name;
                            String avatarUrl = result.data.profileImageUrl;
                            String email = result.data.email;
                            String followersCount = String.valueOf(result.data.followersCount);
                            boolean geoEnabled = result.data.geoEnabled;
                            String location = result.data.location;
                            JSONObject jo = TwitterUtil.buildUserInfo(email, geoEnabled, location, followersCount);
                            // The arguments are positional, so the Twitter uid, nickname and
                            // avatar URL arrive in loginToServer's openId, accessToken and
                            // expiresIn slots. Email, geo setting, location and follower count
                            // travel in the JSON.
                            loginToServer(activity, type, uid, nickname, avatarUrl, jo);
                        }

                        @Override
                        public void failure(TwitterException e) {
                            // When the activity is already finishing, the method returns before
                            // the dialog is dismissed or the error is shown.
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            DialogFactory.dismiss(loadingDialog);
                            loadingDialog = null;
                            log.e(e);
                            ToastUtils.showShort(activity, R.string.login_fail);
                        }
                    });
        } else {
            loginToServer(activity, type, openId, accessToken, expiresIn, json);
        }
    }

    private void loginToServer(final Activity activity, final int type, String openId, String accessToken, String expiresIn, JSONObject json) {
        // On success, the returned user is tagged with the provider code, an analytics event is
        // sent for codes 1, 2, 3, 5 and 6, and login-state observers are notified. Code 7 sends no
        // event.
        accountManager.thirdLogin(
                type, openId, accessToken, expiresIn, json, new IRequestCallback() {
                    @Override
                    public void onSuccess(com.alnedex.datasdk.model.entity.common.Result result) {
                        ((com.module.base.user.model.User) result.getData()).loginType = type;
                        switch (type) {
                            case 1:
                                AnalysisProxy.onEvent(activity, "login_success_f");
                                break;
                            case 2:
                                AnalysisProxy.onEvent(activity, "login_success_g");
                                break;
                            case 3:
                                AnalysisProxy.onEvent(activity, "login_success_t");
                                break;
                            case 5:
                                AnalysisProxy.onEvent(activity, "login_mobile");
                                break;
                            case 6:
                                AnalysisProxy.onEvent(activity, "login_email");
                                break;

                            default:
                                break;
                        }
                        // The login change is announced through both EventEye and NotificationMgr,
                        // so listeners registered with either one are told.
                        EventEye.notifyObservers("LOGIN_STATE_CHANGE", null, null);
                        NotificationMgr.notify("LOGIN_STATE_CHANGE", null);
                        NotificationMgr.notify("LOGIN_SUC_STATU", null);
                        onLoginFinished(activity, true);
                    }

                    @Override
                    public void onFailure(int code, JSONObject error, String message) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (error == null) {
                            onLoginFinished(activity, false);
                        } else {
                            int errcode = error.optInt("code");
                            if (errcode == 101) {
                                ToastUtils.showShort(activity, error.optString("msg"));
                                DialogFactory.dismiss(loadingDialog);
                                loadingDialog = null;
                                return;
                            } else {
                                onLoginFinished(activity, false);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(JSONObject o) {
                        return o;
                    }
                }
        );
    }

    @Override
    public void onThirdLoginError(Activity activity, Throwable error) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        log.e(error);
        ToastUtils.showShort(activity, R.string.login_fail);
    }

    /**
     * Closes the loading dialog on both success and failure; the failure toast is shown only when
     * isSuccess is false.
     */
    private void onLoginFinished(Activity activity, boolean isSuccess) {
        if (!isSuccess) {
            ToastUtils.showShort(activity, R.string.login_fail);
        }
        DialogFactory.dismiss(loadingDialog);
        loadingDialog = null;
    }

    public void initGoogle(FragmentActivity activity) {
        if (googleUtil != null) {
            googleUtil.init(activity);
        }
    }

    /**
     * A signed-out user is sent to the third-party login route with the task page URL. A signed-in
     * user gets that page in the shared web view, with an empty title and the top bar hidden. Both
     * routes navigate from the stored context.
     */
    public void openRecommendTask() {
        if (accountManager.getUser() == null) {
            ARouter.getInstance()
                    .build("/news/third_login")
                    .withString("url", "https://point.newsapp.example/recommendTask.html")
                    .navigation(context);
        } else {
            // 打开网页
            ARouter.getInstance()
                    .build("/news/web_common")
                    .withString("url", "https://point.newsapp.example/recommendTask.html")
                    .withString("title", "")
                    .withBoolean("hideTopBar",true)
                    .navigation(context);
        }
    }

    /**
     * Removes pending handler work, drops the dialog reference and clears the singleton, so the
     * next getInstance builds a new manager with a fresh context.
     */
    @Override
    protected void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;

        loadingDialog = null;
        instance = null;
    }
}
