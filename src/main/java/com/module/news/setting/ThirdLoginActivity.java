/*
 * Runs the login screen: each provider button hands a type code to ThirdLoginManager, and the
 * account form sends the typed account and password through the same manager. The screen does not
 * take a direct result; it waits for a LOGIN_STATE_CHANGE event, and once the user is logged in,
 * onUpdate broadcasts ACTION_AFTER_LOGIN with the opening Intent, opens a follow-up page and
 * finishes. The observer registered in onCreate and the manager bound to TAG are both released in
 * onDestroy, so the two must stay paired.
 */
package com.module.news.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.module.base.application.BaseActivity;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.config.ConfigGuideTraffic;
import com.module.base.router.controller.CircleContract;
import com.module.base.user.third.ThirdLoginManager;
import com.module.news.R;
import com.module.news.guides.GuideTrafficActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三方登录页 ("/news/third_login"): Facebook、Google、Twitter、华为登录, 或已注册的手机(5)/邮箱(6)账号加密码登录,
 * 都交给 ThirdLoginManager; 另可注册账号或找回密码(圈子模块的 AccountRegisterActivity)。
 * 登录成功(LOGIN_STATE_CHANGE)后发出 ACTION_AFTER_LOGIN, 其 "key_data_play_load" 是打开本页的
 * Intent (带 "extra_from"、"url"、"attachObj" 等), 各页面据此继续登录前的操作; 本页接着打开
 * "url" 网页或 "extra_guide_traffic_item" 引流项, 然后关闭。
 */
@Route(path = "/news/third_login")
public class ThirdLoginActivity extends BaseActivity implements View.OnClickListener, EventEye.IObserver {

    /**
     * TAG keys both the EventEye observer and the ThirdLoginManager registration, so register and
     * unregister calls must use this same value.
     */
    private static final String TAG = ThirdLoginActivity.class.getName();
    private static final String EXTRA_GUIDE_TRAFFIC_ITEM = "extra_guide_traffic_item";

    private ThirdLoginManager thirdLoginManager;

    public static void start(Context context) {
        start(context, null);
    }

    /**
     * @param item 登录后要打开的引流项, 可为 null
     */
    public static void start(Context context, ConfigGuideTraffic.GuideTrafficItem item) {
        if (context == null) return;
        Intent intent = new Intent(context, ThirdLoginActivity.class);
        if (item != null) {
            intent.putExtra(EXTRA_GUIDE_TRAFFIC_ITEM, item);
        }
        // A context that is not an Activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_login_activity);
        findViewById(R.id.third_login_close).setOnClickListener(this);
        findViewById(R.id.third_login_facebook).setOnClickListener(this);
        findViewById(R.id.third_login_google).setOnClickListener(this);
        findViewById(R.id.third_login_twitter).setOnClickListener(this);
        findViewById(R.id.third_login_huawei).setOnClickListener(this);
        findViewById(R.id.third_login_sign_in).setOnClickListener(this);
        findViewById(R.id.third_login_register).setOnClickListener(this);
        findViewById(R.id.third_login_find_back).setOnClickListener(this);

        thirdLoginManager = ThirdLoginManager.getInstance(this, TAG);
        EventEye.registerObserver("LOGIN_STATE_CHANGE", TAG, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids not matched by the provider or sign-in branches fall through to the last branch,
        // where the register button opens registration and every other id, the find-back button
        // included, opens password recovery; when no circle controller is present nothing happens.
        if (id == R.id.third_login_close) {
            finish();
        } else if (id == R.id.third_login_facebook) {
            thirdLoginManager.startLogin(this, 1);
        } else if (id == R.id.third_login_google) {
            thirdLoginManager.startLogin(this, 2);
        } else if (id == R.id.third_login_twitter) {
            thirdLoginManager.startLogin(this, 3);
        } else if (id == R.id.third_login_huawei) {
            thirdLoginManager.startLogin(this, 7);
        } else if (id == R.id.third_login_sign_in) {
            signInWithPassword();
        } else if (CircleContract.getCircleController() != null) {
            // 0 注册, 1 找回密码
            CircleContract.getCircleController().openAccountRegister(this, id == R.id.third_login_register ? 0 : 1);
        }
    }

    /**
     * 手机号(国家区号加号码, 同注册时)或邮箱, 以其密码登录。
     */
    private void signInWithPassword() {
        String account = ((EditText) findViewById(R.id.third_login_account)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.third_login_password)).getText().toString();
        // Empty fields end the attempt silently, with no message; the account is trimmed but the
        // password is not, so spaces in it are kept.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("password", password);
        } catch (JSONException e) {
            return;
        }
        thirdLoginManager.onThirdLoginSuccess(this, account.contains("@") ? 6 : 5, account, null, null, json);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        thirdLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, Bundle message) {
        // Only a state change that leaves the user logged in acts here; the isFinishing check also
        // stops a second event from repeating the broadcast and navigation after the first has
        // already finished the screen.
        if (!"LOGIN_STATE_CHANGE".equals(action) || !CircleUserUtil.isLoggedIn() || isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        // Listeners get the whole Intent that opened this screen, so they can read extra_from, url
        // or any other extra the caller set.
        bundle.putParcelable("key_data_play_load", getIntent());
        EventEye.notifyObservers("ACTION_AFTER_LOGIN", null, bundle);

        String url = getIntent().getStringExtra("url");
        ConfigGuideTraffic.GuideTrafficItem item = getIntent().getParcelableExtra(EXTRA_GUIDE_TRAFFIC_ITEM);
        // A url extra wins over the traffic item. An item opens a guide page, or a web page only
        // when its url is non-empty, and any other item opens nothing; in every case the screen
        // then finishes.
        if (!TextUtils.isEmpty(url)) {
            Intent web = new Intent(this, CommonWebActivity.class);
            web.putExtra("url", url);
            web.putExtra("hideTopBar", true);
            startActivity(web);
        } else if (item != null) {
            if (item.type == ConfigGuideTraffic.GuideTrafficItem.TYPE_GUIDE) {
                GuideTrafficActivity.start(this, item);
            } else if (item.type == ConfigGuideTraffic.GuideTrafficItem.TYPE_WEB && !TextUtils.isEmpty(item.url)) {
                Intent web = new Intent(this, CommonWebActivity.class);
                web.putExtra("url", item.url);
                web.putExtra("title", item.title);
                startActivity(web);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps a destroyed screen from receiving later login events.
        EventEye.unRegisterObserver("LOGIN_STATE_CHANGE", TAG, this);
        if (thirdLoginManager != null) {
            thirdLoginManager.unRegister(TAG);
        }
        super.onDestroy();
    }
}
