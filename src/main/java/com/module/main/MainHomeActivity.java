/*
 * Hosts the app's bottom-tab home screen. It builds a RadioGroup of tab buttons, one Fragment per
 * tab, a row of red-dot views and a row of large overlay icons, all from the tab config in
 * ConfigMgr. initTabs runs initTabFragment, which reconciles the TabHolder list with the config
 * and syncs the buttons, and then positions the dots and big icons from that list. Each view
 * points back to its TabHolder through its tag. Tab switches go through onCheckedChanged; type 2
 * tabs open a routed page instead. Observers registered in onCreate update dots, dialogs and
 * location refreshes until onDestroy unregisters them.
 */
package com.module.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misadex.ad.AlnedexAdCache;
import com.misadex.extra.DuplicateRemoval;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.appevents.AppEventsLogger;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.core.utils.IssueTransactionTooLargeException;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.module.location.LocationManager;
import com.alnedex.datasdk.module.uid.UidManager;
import com.module.arouter.ARouterUtil;
import com.module.arouter.BaseController;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.IModule;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.LeakUtil;
import com.module.base.circle.home.controller.RedDotListener;
import com.module.base.circle.repository.CircleDataRepository;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.common.CommonUtil;
import com.module.base.common.PermissionUtil;
import com.module.base.common.RateManager;
import com.module.base.config.ConfigAdAnimation;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigTab;
import com.module.base.controller.MessageController;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.push.gcm.MessageHelper;
import com.module.base.push.gcm.PushDialogUtil;
import com.module.base.router.CommonRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.update.UpdateCommon;
import com.module.base.update.UpdateControl;
import com.module.base.update.VersionData;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.AdWindowManager;
import com.module.base.widget.ExitDialog;
import com.module.base.widget.ScrollerRelativeLayout;
import com.module.base.widget.ZxRadioButton;
import com.module.base.widget.recyclerview.IRecycledViewPool;
import com.module.news.H5Fragment;
import com.module.news.service.InitiateTask;
import com.open.appwall.AwMain;
import com.open.appwall.webview.IEventAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * 首页
 */
@Route(path = "/app/home")
public class MainHomeActivity extends MainHomeBaseActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, EventEye.IObserver, RedDotListener
        , PermissionUtil.PermissionGrantListener, IRefreshListener, ScrollerRelativeLayout.IScrollProgressListener {
    private static final String TAG = "MainHomeActivity";

    // 首页 tab 菜单状态
    private final int CLICK_HOME = 1;           // 显示普通菜单
    private final int CLICK_REFRESH_START = 2;  // 当前位于首页，开始刷新
    private final int CLICK_REFRESH_STOP = 3;   // 当前位于首页，刷新完成
    private final int CLICK_REFRESH_RESET = 4;  // 重置回首页的状态

    /**
     * Intrinsic size of the news tab icon, measured once per process in initIconWidthHeight. Every
     * icon built from a local resource or a loaded URL is bounded to this size, so all tab icons
     * share the same dimensions.
     */
    private static int tab_icon_width;
    private static int tab_icon_height;

    private FrameLayout tab_container;
    private RadioGroup tab_menus;
    private FrameLayout tab_prompts;
    private FrameLayout tab_big_icons;

    /**
     * Position in mTabHolderList of the fragment currently shown, or -1 when none is.
     * onCheckedChanged skips a switch whose index equals this value. For that reason
     * initTabFragment resets it to -1 before it forces a check.
     */
    private int mIndex = -1;
    /**
     * Previously shown position. initTabFragment falls back to it when the checked tab is a type 2
     * tab, which has no fragment of its own. It is saved and restored with the instance state.
     */
    private int mLastIndex = 0;
    /**
     * View id of the checked tab button, or 0 before any tab has been checked. OnTabCheckedChanged
     * reads it before it is overwritten, to tell which tab is being left.
     */
    private int mCheckedId = 0;
    /**
     * Clicks on the checked tab since it became checked. A RadioButton toggles, which fires
     * onCheckedChanged and resets this to 0, before its click listener runs. So the first tap on a
     * new tab leaves the count at 1, and only the second tap reaches the re-click handling in
     * onClick.
     */
    private int mCheckedClickCount = 0;

    /**
     * Last status passed to setChannelTabStatus, which compares the next status against it. It is
     * saved and restored with the instance state.
     */
    private int curClickStatus = CLICK_HOME;

    /**
     * One holder per visible tab, in button order: holder i belongs to child i of tab_menus and of
     * tab_prompts. initTabFragment replaces the list wholesale but carries the holder objects
     * over, so view tags set on earlier passes still find them.
     */
    public ArrayList<TabHolder> mTabHolderList;

    /**
     * The text-only prompt dialog. It is dismissed before a replacement is created, and again in
     * onDestroy.
     */
    private android.app.Dialog mDialog;

    private Handler mHandler = new Handler();
    private View main_home;
    private View status_bar;

    private ConfirmDialog privacyPolicyDialog;

    private boolean isGuide = false;
    /**
     * showGuide goes on only once this value reaches 0x2, so the 0x2 bit by itself is enough. For
     * example, 0x1 gives 1 and returns, while 0x2 or 0x3 passes.
     */
    private int guide_condition = 0;//0x1: 列表已有数据, 0x2: 已处理定位权限

    /**
     * Launch source from the key_enter_from extra, 1 when the extra is absent. The value 2 marks a
     * push launch and changes when onResume and onStartInitiateTask start the startup tasks.
     */
    private int mEnterFrom;

    /**
     * Router-provided controller for the circle tab's red dot, created only when circles are
     * enabled. It is driven by method-name strings through invoke, and each caller checks it for
     * null first.
     */
    private BaseController circleHomeRedDotController;

    private boolean isRefreshing = false;
    /**
     * Set by the SUBSCRIPTION_CHANGED observer and cleared by resetSubscriptionStatus. A caller
     * polling isSubscriptionStatusChanged therefore keeps seeing a change until it resets the
     * flag.
     */
    private boolean isOnSubscriptionChanged = false;

    /**
     * Number of resumes since a push launch. onStartInitiateTask holds back the full task run
     * until this reaches 2.
     */
    private int resume_count_from_push;
    /**
     * System.nanoTime() taken at the last resume. onStop uses it to log dwell time in
     * milliseconds.
     */
    private long resume_time;
    /**
     * Latest counts from the new-friend and new-message events. The message tab dot shows while
     * either count is above 0, and both counts survive recreation through the saved state.
     */
    private long newFriendCount = 0;
    private long newMsgCount = 0;
    private int tabHeight = 0;

    /**
     * Binds a tab's config entry, fragment and resource ids. It is Parcelable so the list survives
     * recreation, but the fragment is not written, so restored holders start with a null fragment
     * and initTabs reattaches fragments by tag. TabHolder does not override equals, so
     * findViewWithTag and contains match only the same instance.
     */
    public static final class TabHolder implements Parcelable {

        public int index = 0;
        public ConfigTab.TabBean tabBean;
        public Fragment fragment;
        /**
         * Button id, label and icon resources taken from the module maps. Each is 0 when the
         * module has no entry; :app_dyn_h5, for example, has no label or icon entry.
         */
        public int radioBtnId = 0;
        public int radioBtnTextId = 0;
        public int radioIconId = 0;

        public TabHolder() {
        }

        /**
         * Reads the fields in the same order writeToParcel writes them and leaves fragment null.
         */
        protected TabHolder(Parcel in) {
            index = in.readInt();
            tabBean = in.readParcelable(ConfigTab.TabBean.class.getClassLoader());
            radioBtnId = in.readInt();
            radioBtnTextId = in.readInt();
            radioIconId = in.readInt();
        }

        public static final Creator<TabHolder> CREATOR = new Creator<TabHolder>() {
            @Override
            public TabHolder createFromParcel(Parcel in) {
                return new TabHolder(in);
            }

            @Override
            public TabHolder[] newArray(int size) {
                return new TabHolder[size];
            }
        };

        @NonNull
        @Override
        public String toString() {
            return "TabHolder{" +
                    "index=" + index +
                    ", tabBean=" + tabBean.getKey() +
                    ", fragment=" + fragment +
                    ", radio_btn_id=" + radioBtnId +
                    ", radio_btn_text_id=" + radioBtnTextId +
                    ", radio_icon_id=" + radioIconId +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the Parcel constructor, which reads back index, tabBean and
            // the three ids in this order. The fragment is not written.
            dest.writeInt(index);
            dest.writeParcelable(tabBean, flags);
            dest.writeInt(radioBtnId);
            dest.writeInt(radioBtnTextId);
            dest.writeInt(radioIconId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any tab button is built, because addSelectorFromNet sizes its drawables with
        // the static width and height filled here.
        initIconWidthHeight();

        Intent intent = getIntent();
        // Defaults to 1 both when there is no intent and when the extra is missing.
        mEnterFrom = intent != null
                ? intent.getIntExtra("key_enter_from", 1) : 1;

        boolean isCreated = false;
        if (savedInstanceState != null){
            curClickStatus = savedInstanceState.getInt("state",CLICK_HOME);
            // isCreated is true only when restoring a state written by onSaveInstanceState. It is
            // used below to skip deep-link handling, because the recreated activity carries the
            // same intent.
            isCreated = savedInstanceState.getBoolean("isCreated", false);
            mCheckedId = savedInstanceState.getInt("mCheckedId", 0);
            mLastIndex = savedInstanceState.getInt("mLastIndex", 0);
            guide_condition = savedInstanceState.getInt("guide_condition",0);
            newFriendCount = savedInstanceState.getLong("newFriendCount",0);
            newMsgCount = savedInstanceState.getLong("newMsgCount",0);
            // Restored holders have a null fragment. initTabs matches them to the fragments that
            // the FragmentManager restored.
            mTabHolderList = savedInstanceState.getParcelableArrayList("mTabHolderList");
        }
        //SYSTEM_UI_FLAG_LAYOUT_STABLE
        ScreenUtils.setLayoutStable(this);

        setContentView(R.layout.activity_home);

        ((BaseMainApplication) getApplication()).setHomeCreated(true);

        UidManager.getInstance(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());
        RateManager.recordFirstActiveTime(this);

        // goToTargetIndex only posts its tab click to mHandler, so the click runs after initView
        // and initTabs below have created the buttons. On recreation -1 is passed instead of the
        // deep-link type, so only the target_radio_id extra can pick a tab.
        goToTargetIndex(getIntent(), isCreated? -1 : handleDeepLink(getIntent()));

        initView();

        initTabs(savedInstanceState);

        initBindEvent();

        initTask();

    }

    private void initView() {
        main_home = findViewById(R.id.main_home);
        status_bar = findViewById(R.id.status_bar);
        tab_container = findViewById(R.id.tab_container);
        tab_menus = findViewById(R.id.tab_menus);
        tab_prompts = findViewById(R.id.tab_prompts);
        tab_big_icons = findViewById(R.id.tab_big_icons);
    }

    /**
     * Each registration here has a matching unRegisterObserver in onDestroy with the same key, TAG
     * and observer. Any new registration needs both halves.
     */
    private void initBindEvent() {
        EventEye.registerObserver("ACTION_CHECK_VERSION", TAG, mCheckVersionListener);
        EventEye.registerObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", TAG, mIntegrationSettingListener);
        EventEye.registerObserver("ACTION_GET_NEW_FRIEND", TAG, mGetNewFriendListener);
        EventEye.registerObserver("ACTION_GET_NEW_MSG", TAG, mGetNewMSGListener);
        EventEye.registerObserver("SUBSCRIPTION_CHANGED", TAG, mSubscriptionObserver);
        EventEye.registerObserver("ACTION_GET_TAB_CHANGED", TAG, this);
        EventEye.registerObserver("ACTION_PRIVACY_POLICY_CHANGED", TAG, this);
        EventEye.registerObserver("ACTION_GET_UID_SUCCESS", TAG, this);
        EventEye.registerObserver("ACTION_LOCATION_CHANGED", TAG, this);
        EventEye.registerObserver("ACTION_AFTER_LOGIN", TAG, this);
        EventEye.registerObserver("ACTION_ON_AD_CLICK", TAG, mAdClickListener);

        registerListener();
    }

    private void initTask() {

        // Location is requested at once only when both coarse and fine permissions are held, which
        // also sets the 0x2 guide bit. Otherwise the permission result arrives later through
        // onRequestPermissionsResult and onGrantResult.
        if (PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) && PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            guide_condition |= 0x2;
            LocationManager.getInstance().requestLocation(this);//定位
        } else {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
        }

        // Posted to mHandler, so the status bar height is added after onCreate has returned.
        mHandler.post(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarUtil.addStatusBarHeight(status_bar, 1);
            }
        });

        AwMain.init(getString(R.string.app_name), new IEventAnalysis() {
            @Override
            public void onEvent(Context context, String event) {
                AnalysisProxy.onEvent(context, event);
            }
        });

        if (CommonUtil.isCircleEnabled()) {
            //圈子红点通知
            circleHomeRedDotController = (BaseController) CommonRouter.getService("/circle/redDot");
            // Registers this activity as the red-dot listener, so the controller reports back
            // through onLoadCircleRedDot.
            circleHomeRedDotController.invoke("setRedDotListener", this);
        }

        UpdateControl.getInstance(BaseMainApplication.getInstance(), this, "MainTabActivity").checkUpdate(false,BaseMainApplication.getInstance());
    }

    /**
     * Reads the DeepLinkInfo extra and opens its target at once. It returns the link's type so
     * goToTargetIndex can choose the circle tab for type 2. It returns 0 when there is no intent
     * or no link.
     */
    private int handleDeepLink(Intent intent) {

        if (intent == null) {
            return 0;
        }

        DeepLinkInfo linkInfo = intent.getParcelableExtra("extra_external_link_info");

        if (linkInfo != null) {
            // Type 2 is a circle link. With both circle and post ids, and circles enabled, the two
            // intents start together so the post detail sits on top of the circle detail.
            // Otherwise each id that is present opens its page on its own.
            if (linkInfo.type == 2) {
                if(!TextUtils.isEmpty(linkInfo.circleId)
                        && !TextUtils.isEmpty(linkInfo.postId)
                        && CommonUtil.isCircleEnabled()){

                    Intent intentCircleDetail = (Intent) ServiceDispatcher.dispatch(
                            "/circle/CircleController",
                            "getCircleDetailIntent_Context_String",
                            this,
                            linkInfo.circleId);

                    Intent intentTopicDetail = (Intent) ServiceDispatcher.dispatch(
                            "/circle/CircleController",
                            "getPostDetailIntent_Context_String_String",
                            this,
                            linkInfo.circleId,
                            linkInfo.postId);

                    startActivities(new Intent[]{intentCircleDetail,intentTopicDetail});
                } else {
                    if(!TextUtils.isEmpty(linkInfo.circleId)){
                        ServiceDispatcher.dispatch(
                                "/circle/CircleController",
                                "openCircleDetail_Context_String",
                                this,
                                linkInfo.circleId);
                    }

                    if(!TextUtils.isEmpty(linkInfo.postId)){
                        ServiceDispatcher.dispatch(
                                "/circle/CircleController",
                                "openCircleDetail_Context_String_Integer",
                                this,
                                linkInfo.circleId,
                                linkInfo.postId);
                    }
                }
            } else {
                // Any other link type becomes a news item that is dispatched to the news detail
                // page.
                FlowNewsinfo content = new FlowNewsinfo();
                content.scenario = "0x070fff";// 针对h5 设置场景
                content.content_id = linkInfo.contentId;
                // content_id can be non-numeric or null. The exception is caught and printed, and
                // id keeps its default.
                try {
                    content.id = Long.valueOf(content.content_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An unset link type falls back to 2. An unset content type becomes 2 for link
                // types 64 or 32768 and 1 otherwise. For example, linkType 0 gives link_type 2 and
                // content_type 1.
                content.link_type = linkInfo.linkType != 0 ? linkInfo.linkType : 2;
                content.content_type = linkInfo.contentType != 0 ? linkInfo.contentType :
                        ((content.link_type == 64
                                || content.link_type == 32768)
                                ? 2
                                : 1);
                //跳转到新闻详情页
                DispatcherUtils.dispatch("externalH5ToDetail", this, content, linkInfo);
            }
            return linkInfo.type;
        } else return 0;
    }

    /**
     * Maps target_radio_id 1 to 6 onto a tab button id. For a circle deep link (linkType 2) the
     * default is 3, the circle tab, when the extra is absent. Any other value returns without
     * changing the tab.
     */
    private void goToTargetIndex(Intent intent, int linkType) {
        int index = intent.getIntExtra("target_radio_id",
                linkType == 2 ? 3 : -1);

        int tabId = -1;
        switch (index) {
            case 1:
                tabId = R.id.tab_rb_home;
                break;
            case 2:
                tabId = R.id.tab_rb_message;
                break;
            case 3:
                tabId = R.id.tab_rb_circle;
                break;
            case 4:
                tabId = R.id.tab_rb_integration;
                break;
            case 5:
                tabId = R.id.tab_rb_user;
                break;
            case 6:
                tabId = R.id.tab_rb_video;
                break;

        }
        if (tabId == -1) {
            return;
        }
        // The click is posted because, when called from onCreate, the buttons are only added later
        // by initTabs.
        final int tmp = tabId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // performClick goes through onCheckedChanged exactly like a user tap. It is
                // skipped when the tab is already checked, but the scenario or position below is
                // still forwarded.
                if (mCheckedId != tmp) {
                    RadioButton button = (RadioButton) tab_menus.findViewById(tmp);
                    if (button != null) {
                        button.performClick();
                    }
                }
                //将当前的scenario更改为跳转指定的scenario
                if (tmp == R.id.tab_rb_home){
                    String scenario = intent.getStringExtra("target_scenario");
                    if (!TextUtils.isEmpty(scenario)){
                        // Each follow-up event is sent 300 ms after the click and is read from the
                        // same intent. Home and video send target_scenario, the task tab sends
                        // key_postion, and the circle tab sends target_position, where -1 means
                        // none.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("TARGET_SCENARIO", scenario);
                                EventEye.notifyObservers("ACTION_UPDATE_TARGET_SCENARIO", null, bundle);
                            }
                        }, 300);
                    }
                } else if (tmp == R.id.tab_rb_integration){
                    String postion = intent.getStringExtra("key_postion");
                    if (!TextUtils.isEmpty(postion)){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("key_postion", postion);
                                EventEye.notifyObservers("ACTION_ON_CHANGE_TO_TASK_FRAGMENT", null, bundle);
                            }
                        }, 300);
                    }
                } else if (tmp == R.id.tab_rb_circle){
                    int position = intent.getIntExtra("target_position", -1);
                    if (position != -1){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putInt("target_position", position);
                                EventEye.notifyObservers("ACTION_CIRCLE_CHOOSE_TAB", null, bundle);
                            }
                        }, 300);
                    }
                } else if (tmp == R.id.tab_rb_video){
                    String scenario = intent.getStringExtra("target_scenario");
                    if (!TextUtils.isEmpty(scenario)){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                bundle.putString("TARGET_SCENARIO", scenario);
                                EventEye.notifyObservers("ACTION_UPDATE_TARGET_SCENARIO", null, bundle);
                            }
                        }, 300);
                    }
                }


            }
        });
    }

    private Observer msgObserver;
    private Observer updateObserver;

    /**
     * Both observers post their view changes to mHandler. The handler was created on the main
     * thread together with the activity, so the views are touched there whichever thread sends the
     * notification.
     */
    private void registerListener() {

        msgObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View redPoint = getRedPoint(":app_user");
                        if (redPoint != null) {
                            redPoint.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        };
        updateObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The Bundle argument is required here. Only updates not requested by the user
                // refresh the user tab dot.
                Bundle b = (Bundle) arg;
                Boolean isUserRequest = b.getBoolean("isUserRequest");

                if (!isUserRequest) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateUserBg();
                        }
                    });
                }

            }
        };
        NotificationMgr.addObserver("NEW_MESSAGE", msgObserver);
        NotificationMgr.addObserver("UPDATE_MESSAGE", updateObserver);
    }

    private void unRegisterListener() {
        if (msgObserver != null) {
            NotificationMgr.removeObserver("NEW_MESSAGE", msgObserver);
        }
        if (updateObserver != null) {
            NotificationMgr.removeObserver("UPDATE_MESSAGE", updateObserver);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity always has its deep link handled, unlike a
        // recreation in onCreate.
        goToTargetIndex(intent, handleDeepLink(intent));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Red-dot loading resumes only once the application reports that it is initiated.
        if (BaseMainApplication.getInstance().isInitiated()){
            checkRedDot();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a push launch every resume is counted. onStartInitiateTask waits for the second
        // resume before requesting all tasks.
        if (mEnterFrom == 2) {
            resume_count_from_push++;
            onStartInitiateTask();
        }

        UpdateControl.getInstance(BaseMainApplication.getInstance(), this, "MainTabActivity");
        updateUserBg();
        resume_time = System.nanoTime();
        DuplicateRemoval.getInstance(getApplicationContext());
        AdWindowManager.stop();
        RateManager.countAndShowRate(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dwell time is (now − resume_time) / 1,000,000, converting nanoseconds to milliseconds.
        // For example, 2,500,000,000 ns is logged as "2500".
        if (BaseMainApplication.getInstance().firstListPage) {
            AnalysisProxy.onEventValue(this, "first_listpage_dwelltime", String.valueOf((System.nanoTime() - resume_time) / 1000000));
        }

        if (circleHomeRedDotController != null) {
            circleHomeRedDotController.invoke("pauseLoadRedDot");
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDestroy() {

        // Teardown undoes onCreate and initTask. It unregisters the observers and receivers,
        // dismisses the dialogs, drops pending handler work and clears the update and login
        // registrations. After that it releases the shared image, location, ad and notification
        // caches.
        AwMain.destroy();
        if (circleHomeRedDotController != null) {
            circleHomeRedDotController.invoke("onDestroy");
        }
        DispatcherUtils.dispatch("destroy");
        DispatcherUtils.dispatch("destroy");

        EventEye.unRegisterObserver("ACTION_GET_UID_SUCCESS", TAG, this);
        EventEye.unRegisterObserver("ACTION_LOCATION_CHANGED", TAG, this);
        EventEye.unRegisterObserver("ACTION_PRIVACY_POLICY_CHANGED", TAG, this);
        EventEye.unRegisterObserver("ACTION_GET_TAB_CHANGED", TAG, this);
        EventEye.unRegisterObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", TAG, mIntegrationSettingListener);
        EventEye.unRegisterObserver("SUBSCRIPTION_CHANGED", TAG, mSubscriptionObserver);
        EventEye.unRegisterObserver("ACTION_GET_NEW_FRIEND", TAG, mGetNewFriendListener);
        EventEye.unRegisterObserver("ACTION_GET_NEW_MSG", TAG, mGetNewMSGListener);
        EventEye.unRegisterObserver("ACTION_CHECK_VERSION", TAG, mCheckVersionListener);
        EventEye.unRegisterObserver("ACTION_ON_AD_CLICK", TAG, mAdClickListener);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", TAG, this);
        NetworkUtil.unregisterNetBroadReceiver(this);
        NetBroadReceiverUtil.destroy(BaseMainApplication.getInstance());

        DialogFactory.dismiss(mDialog);
        mDialog = null;

        DialogFactory.dismiss(privacyPolicyDialog);
        privacyPolicyDialog = null;
        PushDialogUtil.getInstance().release();

        // Drops every pending runnable. This includes posted tab clicks, the 300 ms scenario
        // events, status-button updates and the 350 ms listener restore.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        ThirdLoginManager.getInstance(BaseMainApplication.getInstance(), MainHomeActivity.class.getName()).clearAllRegister();
        UpdateControl.getInstance(BaseMainApplication.getInstance(), this, "MainTabActivity").unRegister("MainTabActivity");

        unRegisterListener();

        ConfigMgr.reset();

        ((BaseMainApplication) getApplication()).setHomeCreated(false);

        AppEventsLogger.deactivateApp(getApplicationContext());
        ImageUtils.release();
        GlideImageLoader.relase();
        IRecycledViewPool.clear();
        LocationManager.release();
        NotificationMgr.release();
        AlnedexAdCache.getInstance().clear();
        LeakUtil.fixLeak(this);
        DuplicateRemoval.getInstance(BaseMainApplication.getInstance()).clear();
        GlideImageLoader.getInstance().clearMemory(this.getApplicationContext());
        ObjectSaveUtils.asyncTask(() -> {
            IssueTransactionTooLargeException.clearStateFile();
            ServiceDispatcher.dispatch("/circle/CircleCleaner",
                    "clean");
            GlideImageLoader.getInstance().autoClearImgCache(getApplication());
                });

        // A NoClassDefFoundError from the superclass teardown is caught and printed, so it does
        // not propagate.
        try {
            super.onDestroy();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: super is not called, so the activity does not finish here. Exiting
        // happens through the exit dialog's action, which calls exitApp.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            AdWindowManager.stop();
            displayExitDialog();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void exitApp() {

        // Guarded by isFinishing, so a second exit action neither repeats the flag changes nor
        // calls finish() again.
        if(!isFinishing()){
            ((BaseMainApplication) getApplicationContext()).setRunning(false);
            BaseMainApplication.getInstance().isExit = true;
            BaseMainApplication.getInstance().setHomeCreated(false);
            CircleDataRepository.getInstance().clear();
            finish();
        }
    }

    /**
     * Called from onCreate with the saved state and from the tab-changed event with null. Order
     * matters: initTabFragment fixes the holder list and button order and sets the container
     * padding that initTabPrompt and iniTabBigIcon use for their positions.
     */
    private void initTabs(Bundle savedInstanceState) {

        // 数据初始化
        if (mTabHolderList == null) {
            // Created only when nothing was restored, with the configured tab count as its
            // capacity.
            mTabHolderList = new ArrayList<>(ConfigMgr.getInstance(BaseMainApplication.getInstance()).getTabCount());
        }

        //==============================================================================================================
        // 更新 Fragment
        //==============================================================================================================
        boolean byRecreate = (savedInstanceState != null);

        // After recreation the FragmentManager has already restored the fragments under their
        // tags. Each one is matched to a type 0 holder by tabBean.getKey(), so the restored
        // instance is reused instead of a second one being created.
        if (savedInstanceState != null) {
            // 获取当前所有Fragments
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            List<Fragment> currentFragmentList = fragmentManager.getFragments();
            int fragments = (currentFragmentList != null) ? currentFragmentList.size() : 0;

            // 更新Fragment
            boolean needRemoveFragment = false;
            if (fragments > 0) {

                String tag;

                for (Fragment fragment : currentFragmentList) {

                    if (fragment == null) {
                        continue;
                    }

                    tag = fragment.getTag();

                    if (TextUtils.isEmpty(tag)) {
                        continue;
                    }

                    for (int i = 0; i < mTabHolderList.size(); i++) {
                        if (mTabHolderList.get(i).tabBean.type == 0
                                && tag.equals(mTabHolderList.get(i).tabBean.getKey())) {
                            mTabHolderList.get(i).fragment = fragment;
                            break;
                        }
                        // Restored H5Fragment instances met without a match are queued for
                        // removal. The removals go out in a single commit below.
                        if (fragment instanceof H5Fragment) {
                            fragmentTransaction.remove(fragment);
                            needRemoveFragment = true;
                        }
                    }

                }
            }

            if (needRemoveFragment) {
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        initTabFragment(byRecreate);
        initTabPrompt();
        iniTabBigIcon();
        // Replays the saved refresh status onto the home button.
        setChannelTabStatus(curClickStatus);
    }

    /**
     * The runnable reads mCheckedId and curClickStatus when it runs, not when it is posted. START
     * shows loading only on the home tab or before any tab is checked. STOP cancels loading only
     * if the previous status was not HOME and home is current. RESET cancels unless a refresh is
     * running (START). Every call records the new status, even when nothing is drawn.
     */
    private void setChannelTabStatus(final int status) {
        final ZxRadioButton menuButton = (ZxRadioButton) tab_menus.findViewById(R.id.tab_rb_home);
        if (menuButton != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status == CLICK_HOME) {
                        menuButton.showMenu(getString(R.string.main_tab_home));
                    } else if (status == CLICK_REFRESH_START
                            && (mCheckedId == R.id.tab_rb_home || mCheckedId == 0)) {
                        menuButton.showLoading(getString(R.string.main_tab_home_refresh));
                    } else if ((curClickStatus != CLICK_HOME
                            && status == CLICK_REFRESH_STOP
                            && (mCheckedId == R.id.tab_rb_home || mCheckedId == 0)) || (status == CLICK_REFRESH_RESET && curClickStatus != CLICK_REFRESH_START)) {
                        menuButton.cancelLoading(getString(R.string.main_tab_home_refresh));
                    }

                    curClickStatus = status;

                }
            });
        }
    }


    /**
     * The user tab dot shows when a newer version exists or there are unread messages, and is
     * hidden otherwise.
     */
    private void updateUserBg() {


        boolean hasUpdate = UpdateCommon.hasNewVersion(getApplicationContext());
        boolean hasTip = hasUpdate || (MessageHelper.hasUnreadMessages(getApplicationContext()));
        View view = getRedPoint(":app_user");
        if (view != null) {
            view.setVisibility(hasTip ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the user tab dot at most once while the stored flag persists. The flag is saved as
     * true the first time, so later calls do nothing.
     */
    public void showMenuRedPoint() {
        boolean hasShowNewPrompt = SharedPreferenceStorage.getBoolean(getApplicationContext(), "me_new_prompt", false);
        if (!hasShowNewPrompt) {
            View view = getRedPoint(":app_user");
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            SharedPreferenceStorage.putBoolean(getApplicationContext(), "me_new_prompt", true);
        }
    }


    @Override
    public void onRefreshStart() {
        isRefreshing = true;
        setChannelTabStatus(CLICK_REFRESH_START);
    }

    @Override
    public boolean isRefreshing() {
        return isRefreshing;
    }

    @Override
    public void onRefreshStop(boolean hasContent) {
        isRefreshing = false;
        setChannelTabStatus(CLICK_REFRESH_STOP);
        // Non-empty content sets the 0x1 guide bit before showGuide checks the conditions.
        if (hasContent)
            guide_condition |= 0x1;
        showGuide();
    }

    @Override
    public void onRefreshResetView() {
        setChannelTabStatus(CLICK_REFRESH_RESET);
    }

    @Override
    public boolean onListScrollChanged(boolean isBottom) {
        // Forwarded only on the home, video or circle tab with a valid mIndex. The current
        // fragment is cast to IModule and its result unboxed, so it must return a Boolean.
        if ((mCheckedId == R.id.tab_rb_home || mCheckedId == R.id.tab_rb_video || mCheckedId == R.id.tab_rb_circle)
                && (mIndex >= 0 && mIndex < mTabHolderList.size())) {
            return (Boolean) ((IModule) mTabHolderList.get(mIndex).fragment).invoke("onListScrollChanged", isBottom);
        }
        return false;
    }

    @Override
    public boolean isListScrolling() {
        if ((mCheckedId == R.id.tab_rb_home || mCheckedId == R.id.tab_rb_video || mCheckedId == R.id.tab_rb_circle)
                && (mIndex >= 0 && mIndex < mTabHolderList.size())) {
            return (Boolean) ((IModule) mTabHolderList.get(mIndex).fragment).invoke("isListScrolling");
        } else {
            //当前界面不支持滚动判定的，按有滚动处理
            return true;
        }
    }

    @Override
    public boolean scrollToDefault() {
        // Resets every IModule fragment, not only the visible one, and always reports true.
        for (int i = 0; i < mTabHolderList.size(); i++) {
            IModule module = mTabHolderList.get(i).fragment instanceof IModule ? (IModule) mTabHolderList.get(i).fragment : null;
            if (module != null) {
                module.invoke("onScrollToDefault");
            }
        }
        return true;
    }

    @Override
    public void onUpdateCacheSize(int size) {
        View newsBtn = getRedPoint(":app_news");
        if (newsBtn != null) {
            // A positive cache size shows the news tab dot; 0 or less hides it.
            newsBtn.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onListFilled(boolean filled) {
        if (filled) {
            guide_condition |= 0x1;
        }
        showGuide();
    }

    @Override
    public void onStartInitiateTask() {
        // A normal launch runs the full task set at once. A push launch (mEnterFrom 2) waits for
        // the second resume: resume_count_from_push 1 only requests the region, and 2 runs
        // everything. requestRegion is sent on every call. initTabFragment also calls this method.
        if (mEnterFrom != 2 || resume_count_from_push >= 2) {
            BaseMainApplication
                    .getInstance()
                    .setEnterType(mEnterFrom != 2
                            ? 1
                            : 2);
            checkRedDot();
            // The start-up sync, paced by the enter type (2, a push launch, gets the longer gaps).
            InitiateTask.getInstance().requestAllTasks(mEnterFrom != 2 ? 1 : 2);
        }
        InitiateTask.getInstance().requestRegion();

    }


    @Override
    public boolean isSubscriptionStatusChanged() {
        return isOnSubscriptionChanged;
    }

    @Override
    public void resetSubscriptionStatus() {
        isOnSubscriptionChanged = false;
    }

    @Override
    public void onRefreshShowToastAlter(String message, int duration) {
        // Only the home tab reacts, and then only by possibly offering the text-only mode.
        if (mCheckedId == R.id.tab_rb_home) {
            showNoImageDialog();
        }
    }

    /**
     * Offers text-only mode on slow mobile links. It returns when the image setting is 1, the
     * value the dialog's confirm button stores. It also returns with no active network or on a
     * non-mobile network. Only the GPRS, EDGE, CDMA and 1xRTT subtypes go further.
     */
    private void showNoImageDialog() {
        int setting = GlideImageLoader.getLoadImgSetting(getApplication());

        if (1 == setting) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseMainApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return;
        }
        int subtype = networkInfo.getSubtype();
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                showTextOnlyDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The persisted counter counts qualifying calls, and the dialog appears only on the third.
     * Stored 0 saves 1 with no dialog; stored 2 saves 3 and shows the dialog. Stored 3 becomes 4,
     * which is over the limit, and returns before saving, so the count stays 3 and the dialog
     * never appears again.
     */
    private void showTextOnlyDialog() {
        int times = SharedPreferenceStorage.getInt(getApplicationContext(), "show_text_only_dialog_count");
        times++;
        if (times > 3) {
            return;
        }
        SharedPreferenceStorage.putInt(getApplicationContext(), "show_text_only_dialog_count", times);
        if (times == 3) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnalysisProxy.onEvent(MainHomeActivity.this, "textonly_dialog");
                    DialogFactory.dismiss(mDialog);
                    // Any earlier dialog is dismissed first, so only one is tracked in mDialog.
                    mDialog = DialogFactory.createDialog(MainHomeActivity.this,
                            MainHomeActivity.this.getResources().getString(R.string.home_no_img_title),
                            MainHomeActivity.this.getResources().getString(R.string.home_no_img_content),
                            MainHomeActivity.this.getResources().getString(R.string.home_no_img_no),
                            MainHomeActivity.this.getResources().getString(R.string.home_no_img_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        AnalysisProxy.onEvent(MainHomeActivity.this, "textonly_cancel");
                                        dialog.dismiss();
                                    }

                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                        AnalysisProxy.onEvent(MainHomeActivity.this, "textonly_sure");
                                        // Stores 1 as the image setting, which makes
                                        // showNoImageDialog return early from then on.
                                        GlideImageLoader.setLoadImgSetting(BaseMainApplication.getInstance(), 1);
                                    }
                                }
                            });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Fragment fragment = null;
        // Only the :app_news tab's fragment receives results; if that module were listed twice,
        // the last match wins.
        for (int i = 0; i < mTabHolderList.size(); i++) {
           if (":app_news".equals(mTabHolderList.get(i).tabBean.moduleId)){
               fragment = mTabHolderList.get(i).fragment;
           }
        }

        // Request 256 with RESULT_OK becomes an onModuleTabClicked call carrying
        // "Interests_submitted" and is not forwarded. Any other result also goes to the
        // third-party login and location handlers.
        if (256 == requestCode && RESULT_OK == resultCode) {
            if (fragment != null) {
                ((IModule) fragment).invoke("onModuleTabClicked", "Interests_submitted");
            }
        } else {
            if(fragment != null){
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
            ThirdLoginManager.getInstance(this, MainHomeActivity.class.getName()).onActivityResult(requestCode, resultCode, intent);
            LocationManager.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The holder list is saved without fragments. isCreated=true tells onCreate not to replay
        // the deep link.
        if (outState != null) {

            outState.putInt("state",curClickStatus);
            outState.putBoolean("isCreated", true);
            outState.putInt("mCheckedId", mCheckedId);
            outState.putInt("mLastIndex", mLastIndex);
            outState.putInt("guide_condition", guide_condition);
            outState.putLong("newFriendCount", newFriendCount);
            outState.putLong("newMsgCount", newMsgCount);
            outState.putParcelableArrayList("mTabHolderList", mTabHolderList);
        }
        super.onSaveInstanceState(outState);
    }

    private void displayExitDialog() {
        ExitDialog dialog = new ExitDialog(this, R.style.DialogBottom);
        dialog.setExitAction(() -> {
            exitApp();
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setDefaultStatusBar(this);
    }

    @Override
    public void onGrantResult(String permission, boolean grant) {
        // Location is requested only when coarse location is granted. Every result sets the 0x2
        // bit, granted or not and for any permission, so a refusal still unblocks showGuide.
        switch (permission) {
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                if (grant) {
                    LocationManager.getInstance().requestLocation(this);//定位
                }
                break;
            default:
                break;
        }
        guide_condition |= 0x2;
        showGuide();
    }

    @Override
    public void onRequestPermissionsResult(int perCode, String[] perMissions, int[] perResults) {
        super.onRequestPermissionsResult(perCode, perMissions, perResults);
        // PermissionUtil maps the results back to onGrantResult, because this activity is passed
        // as its listener.
        PermissionUtil.onRequestPermissionsResult(perCode, perMissions, perResults, this);
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // Each IModule fragment is told to reskin before the status bar style is applied again.
        for (int i = 0; i < mTabHolderList.size(); i++) {
            IModule module = mTabHolderList.get(i).fragment instanceof IModule ? (IModule) mTabHolderList.get(i).fragment : null;
            if (module != null)
                module.invoke("onSkinChanged");
        }

        setStatusBar();
    }

    private void showGuide() {
        // With the 0x2 bit set this passes once, and isGuide then stops every later call.
        if (isGuide || guide_condition < 0x2)
            return;

        isGuide = true;
    }

    private void checkRedDot() {
        final View view = this.getRedPoint(":app_circle");
        // Asks the circle controller to keep loading only while the circle tab is not checked and
        // its dot is not already visible.
        if (circleHomeRedDotController != null
                && mCheckedId != R.id.tab_rb_circle
                && view != null
                && view.getVisibility() != TextView.VISIBLE)
            circleHomeRedDotController.invoke("continueLoadRedDot");
    }

    @Override
    public void onLoadCircleRedDot(final int flag) {

        // Ignored once the activity is finishing or destroyed, and while the circle tab is
        // checked. Otherwise the circle dot is shown. Flag 1 or 2 passes setWillShowPage 0 or 1 to
        // the circle fragment; any other flag only shows the dot.
        if(isFinishing() || isDestroyed()){
            return;
        }

        if (mCheckedId != R.id.tab_rb_circle) {
            for (int i = 0; i < mTabHolderList.size(); i++) {
                if (":app_circle".equals(mTabHolderList.get(i).tabBean.moduleId)) {
                    TextView view = (TextView) tab_prompts.findViewWithTag(mTabHolderList.get(i));
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    switch (flag) {
                        case 1:
                            ((IModule) mTabHolderList.get(i).fragment).invoke("setWillShowPage", 0);
                            break;
                        case 2:
                            ((IModule) mTabHolderList.get(i).fragment).invoke("setWillShowPage", 1);
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

    @Override
    public void onUpdate(String key, EventEye.CustomObservable observable, Bundle args) {
        // A tab-config change rebuilds the tabs with null state. So no restored fragments are
        // matched by tag, and the check listener is not paused.
        if ("ACTION_GET_TAB_CHANGED".equals(key)) {
            initTabs(null);
        } else if ("ACTION_PRIVACY_POLICY_CHANGED".equals(key)) {

            // Any open privacy dialog is dismissed first, so repeated events leave only one on
            // screen.
            DialogFactory.dismiss(privacyPolicyDialog);
            privacyPolicyDialog = new ConfirmDialog(this) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView textView = (TextView) findViewById(R.id.dialog_content);
                    if (null != textView) {

                        String linkStr = MainHomeActivity.this.getResources().getString(R.string.main_privacy_policy_dialog_click_link);
                        String content = MainHomeActivity.this.getResources().getString(R.string.main_privacy_policy_dialog_content);

                        SpannableString spannable = new SpannableString(content);
                        ClickableSpan clickSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(MainHomeActivity.this, CommonRouter.getActivityClass("/news/web_common"));
                                intent.putExtra("title", MainHomeActivity.this.getString(R.string.setting_privacy));
                                String privacyUrl = null;
                                // The configured privacy url is used when present. The string
                                // resource is used when the config, its privacy entry or its url
                                // is missing or empty.
                                if (ConfigMgr.getInstance(MainApplication.getInstance()).incrConfigSet != null
                                        && ConfigMgr.getInstance(MainApplication.getInstance()).incrConfigSet.privacy != null) {
                                    privacyUrl = ConfigMgr.getInstance(MainApplication.getInstance()).incrConfigSet.privacy.url;
                                }
                                intent.putExtra("url", TextUtils.isEmpty(privacyUrl) ? MainHomeActivity.this.getString(R.string.privacy_policy_url)
                                        : privacyUrl);
                                MainHomeActivity.this.startActivity(intent);
                                AnalysisProxy.onEvent(MainApplication.getInstance(), "privacypopup_check_click");
                            }
                        };

                        // When the link text is not found in the content, the span starts at 0 and
                        // covers the first linkStr.length() characters. For example, a missing
                        // 6-character link marks characters 0 to 5.
                        int startIndex = content.indexOf(linkStr);
                        if (startIndex < 0) {
                            startIndex = 0;
                        }
                        int endIndex = startIndex + linkStr.length();
                        spannable.setSpan(clickSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                        spannable.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        textView.setText(spannable);
                        // Highlight colour 0 removes the tap highlight. LinkMovementMethod is what
                        // lets the ClickableSpan receive taps.
                        textView.setHighlightColor(0);
                        textView.setLinksClickable(true);
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // The dialog can be closed only through its buttons.
                    setCanceledOnTouchOutside(false);
                    setCancelable(false);
                }
            };
            privacyPolicyDialog.setContentLayout(R.layout.privacy_policy_confirm);

            privacyPolicyDialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
                @Override
                public void onConfirm(ConfirmDialog d) {
                    DialogFactory.dismiss(privacyPolicyDialog);
                    // Confirming removes the privacy config entry; cancelling only dismisses the
                    // dialog.
                    ConfigMgr.getInstance(MainApplication.getInstance()).removePrivacyConfig();
                    AnalysisProxy.onEvent(MainApplication.getInstance(), "privacypopup_agree_click");
                }

                @Override
                public void onCancel(ConfirmDialog d) {
                    DialogFactory.dismiss(privacyPolicyDialog);
                }
            });

            privacyPolicyDialog.show();
        } else if ("ACTION_GET_UID_SUCCESS".equals(key)) {
            // UID, location (only when data is true) and login events all schedule the same
            // location refresh.
            InitiateTask.getInstance().scheduleLocateRefresh();
        } else if ("ACTION_LOCATION_CHANGED".equals(key)) {
            if (args != null) {
                if (args.getBoolean("data")) {
                    InitiateTask.getInstance().scheduleLocateRefresh();
                }
            }
        } else if ("ACTION_AFTER_LOGIN".equals(key)) {
            InitiateTask.getInstance().scheduleLocateRefresh();
        }
    }

    /**
     * Reconciles mTabHolderList with the tab config in three passes. First it drops holders whose
     * module is disabled or whose dynamic tab left the config. Next it builds a new list in config
     * order, reusing holders and creating fragments. Last it makes the tab_menus children match
     * that list, then restores mIndex and picks the tab to check.
     */
    private void initTabFragment(boolean isRecreate) {
        // Captured before the list is replaced, so mIndex can be found again by fragment identity.
        Fragment currentFragment = (mIndex >= 0 && mIndex < mTabHolderList.size()) ? mTabHolderList.get(mIndex).fragment : null;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        boolean remove = false;

        List<ConfigTab.TabBean> tabBeanList = ConfigMgr.getInstance(this).getTabConfig().tabs;

        // 删除已经不存在的Fragment
        Iterator<TabHolder> holderIterator = mTabHolderList.iterator();
        while (holderIterator.hasNext()) {

            TabHolder holder = holderIterator.next();
            if (holder == null) {
                holderIterator.remove();
                continue;
            }

            // A disabled module loses both its fragment and its holder. The removals are committed
            // once, after the loop.
            if (!CommonUtil.isModuleEnabled(holder.tabBean.moduleId)) {
                if (holder.fragment != null) {
                    fragmentTransaction.remove(holder.fragment);
                    remove = true;
                }

                holderIterator.remove();
                continue;
            }

            // Dynamic tabs have no fixed module. One is kept only if some config entry has the
            // same type and the same config string.
            if (":app_dyn_h5".equals(holder.tabBean.moduleId)) {

                boolean isFound = false;
                for (int i = 0; i < tabBeanList.size(); i++) {
                    ConfigTab.TabBean tabBean = tabBeanList.get(i);
                    if (holder.tabBean.type == tabBean.type
                            && holder.tabBean.config.equals(tabBean.config)) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {

                    if (holder.fragment != null) {
                        fragmentTransaction.remove(holder.fragment);
                        remove = true;
                    }

                    holderIterator.remove();
                    continue;
                }
            }
        }

        if (remove) {
            fragmentTransaction.commitAllowingStateLoss();
        }

        View childView = null;
        boolean hasChannelNews = false;
        //更新后tab列表
        ArrayList<TabHolder> newTabHolderList = new ArrayList<>(tabBeanList.size());

        // 更新Fragment和数据
        for (int i = 0; i < tabBeanList.size(); i++) {

            ConfigTab.TabBean tabBean = tabBeanList.get(i);

            // Records whether any news or video tab is configured; below, this helps decide
            // whether startup tasks run from here.
            if (!hasChannelNews && (":app_news".equals(tabBean.moduleId)
                    || ":app_video".equals(tabBean.moduleId))){
                hasChannelNews = true;
            }

            TabHolder existedTabItem = null;
            // Existing holders are matched by tabBean.getKey() for dynamic tabs and by moduleId
            // for the others. A matched holder takes the new config entry.
            for (int j = 0; j < mTabHolderList.size(); j++) {
                // 已经存在的menu不再重新加载
                if (":app_dyn_h5".equals(tabBean.moduleId)) {
                    if (mTabHolderList.get(j).tabBean.getKey().equals(tabBean.getKey())) {
                        existedTabItem = mTabHolderList.get(j);
                        existedTabItem.tabBean = tabBean;// 更新tab数据
                        break;
                    }
                }

                else {
                    if (mTabHolderList.get(j).tabBean.moduleId.equals(tabBean.moduleId)) {
                        existedTabItem = mTabHolderList.get(j);
                        existedTabItem.tabBean = tabBean;// 更新tab数据
                        break;
                    }
                }
            }

            if (existedTabItem != null) {
                existedTabItem.index = newTabHolderList.size();

                // 加载Fragment
                if (existedTabItem.fragment == null) {
                    // A reused holder without a fragment, such as one restored from a Parcel and
                    // not matched by tag, gets a fragment made the same way as for a new tab.
                    Fragment tmpFragment = null;
                    if (":app_dyn_h5".equals(tabBean.moduleId)) {
                        // A type 1 dynamic tab builds its fragment from the path and params in its
                        // JSON config. A parse error or a null result drops the tab through
                        // continue. Other dynamic types keep a null fragment and are handled by
                        // onH5RadioButtonClicked.
                        if (tabBean.type == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(tabBean.config);
                                String path = jsonObject.optString("path");
                                JSONObject params = jsonObject.optJSONObject("params");
                                tmpFragment = ARouterUtil.getFragment(BaseMainApplication.getInstance().getContext(), path, params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (tmpFragment == null) {
                                continue;
                            }
                        }
                    } else {
                        // Fixed modules are created by ARouter from the modulePathMap route. A
                        // null result drops the tab.
                        tmpFragment = (Fragment) ARouter.getInstance()
                                .build(modulePathMap.get(tabBean.moduleId))
                                .navigation();
                        if (tmpFragment == null) {
                            continue;
                        }
                    }
                    existedTabItem.fragment = tmpFragment;
                }


                // Map lookups yield 0 when the module has no entry.
                existedTabItem.radioBtnId = (moduleIdMap.get(tabBean.moduleId) instanceof Integer) ? moduleIdMap.get(tabBean.moduleId) : 0;
                existedTabItem.radioBtnTextId = (moduleNameMap.get(tabBean.moduleId) instanceof Integer) ? moduleNameMap.get(tabBean.moduleId) : 0;
                existedTabItem.radioIconId = (moduleIconMap.get(tabBean.moduleId) instanceof Integer) ? moduleIconMap.get(tabBean.moduleId) : 0;
            } else {
                Fragment tmpFragment = null;
                if (":app_dyn_h5".equals(tabBean.moduleId)) {
                    if (tabBean.type == 1) {
                        try {
                            JSONObject jsonObject = new JSONObject(tabBean.config);
                            String path = jsonObject.optString("path");
                            JSONObject params = jsonObject.optJSONObject("params");
                            tmpFragment = ARouterUtil.getFragment(BaseMainApplication.getInstance().getContext(), path, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (tmpFragment == null) {
                            continue;
                        }
                    }
                } else {
                    tmpFragment = (Fragment) ARouter.getInstance()
                            .build(modulePathMap.get(tabBean.moduleId))
                            .navigation();
                    if (tmpFragment == null) {
                        continue;
                    }
                }

                // 新建TabItem
                TabHolder holderItem = new TabHolder();
                holderItem.index = newTabHolderList.size();
                holderItem.tabBean = tabBean;
                holderItem.fragment = tmpFragment;
                holderItem.radioBtnId = (moduleIdMap.get(tabBean.moduleId) instanceof Integer) ? moduleIdMap.get(tabBean.moduleId) : 0;
                holderItem.radioBtnTextId = (moduleNameMap.get(tabBean.moduleId) instanceof Integer) ? moduleNameMap.get(tabBean.moduleId) : 0;
                holderItem.radioIconId = (moduleIconMap.get(tabBean.moduleId) instanceof Integer) ? moduleIconMap.get(tabBean.moduleId) : 0;
                existedTabItem = holderItem;
            }


            // Duplicates in the config are dropped. A holder whose key (dynamic tabs) or moduleId
            // (fixed tabs) is already in the new list is not added, so the first occurrence wins.
            boolean sameTab = false;
            //避免返回数组中，存在相同的tab数据而需要判断一下
            for (int i1=0; i1 < newTabHolderList.size(); i1++) {
                TabHolder tabHolder = newTabHolderList.get(i1);
                if (":app_dyn_h5".equals(tabHolder.tabBean.moduleId)) {
                    if (tabHolder.tabBean.getKey().equals(existedTabItem.tabBean.getKey())){
                        sameTab = true;
                        break;
                    }
                } else {
                    if (tabHolder.tabBean.moduleId.equals(existedTabItem.tabBean.moduleId)){
                        sameTab = true;
                        break;
                    }
                }
            }

            if (!sameTab) {
                newTabHolderList.add(existedTabItem);
            }
        }

        mTabHolderList = newTabHolderList;


        // 删除、添加新的menu
        for (int i = 0; i < mTabHolderList.size(); i++) {

            // Buttons are found by their holder tag. A button out of place is moved to position i,
            // and a missing one is inflated there, so child i always belongs to holder i.
            TabHolder tabItem = mTabHolderList.get(i);

            RadioButton radioButton;
            if (":app_dyn_h5".equals(tabItem.tabBean.moduleId)) {
                radioButton = (RadioButton) tab_menus.findViewWithTag(tabItem);
                if (radioButton != null) {
                    if (tab_menus.indexOfChild(radioButton) != i) {
                        tab_menus.removeView(radioButton);
                        tab_menus.addView(radioButton, i);
                    }
                } else {
                    radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.main_tab_item, tab_menus, false);
                    // Replaces the default radio mark with an empty drawable.
                    radioButton.setButtonDrawable(new BitmapDrawable());
                    tab_menus.addView(radioButton, i);
                }
                // Dynamic tabs share one base id, so 1000 plus the position is added to keep the
                // ids distinct. Dynamic tabs at positions 2 and 4 get tab_rb_dyn+1002 and
                // tab_rb_dyn+1004, so the id changes whenever a dynamic tab moves.
                radioButton.setId(tabItem.radioBtnId + 1000 + i);
            } else {
                radioButton = (RadioButton) tab_menus.findViewWithTag(tabItem);
                if (radioButton != null) {
                    if (tab_menus.indexOfChild(radioButton) != i) {
                        tab_menus.removeView(radioButton);
                        tab_menus.addView(radioButton, i);
                    }

                } else {
                    // The news tab uses its own layout. setChannelTabStatus casts that button to
                    // ZxRadioButton, so the layout must provide one. Other tabs take their label
                    // and icon from the module maps.
                    if (":app_news".equals(tabItem.tabBean.moduleId)) {
                        radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.main_tab_item_home, tab_menus, false);
                    } else {
                        radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.main_tab_item, tab_menus, false);
                        radioButton.setText(tabItem.radioBtnTextId);
                        radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, tabItem.radioIconId, 0, 0);
                    }

                    tab_menus.addView(radioButton, i);
                }

                radioButton.setId(tabItem.radioBtnId);
            }
            // The tag must be set before addSelectorFromNet runs, because that method reads it for
            // the fallback icon.
            radioButton.setTag(tabItem);

            // 非大图标tab
            if (tabItem.tabBean.iconType != 1) {
                if (!TextUtils.isEmpty(tabItem.tabBean.title)) {//配置了标题时显示配置的文字
                    radioButton.setText(tabItem.tabBean.title);
                }
                // selectedIconUrl fills the parameter named tabUrl, which becomes the checked,
                // selected and pressed image. iconUrl becomes the default image.
                addSelectorFromNet(tabItem.tabBean.selectedIconUrl, tabItem.tabBean.iconUrl, radioButton);
            } else {
                // Big-icon tabs (iconType 1) keep an empty button. Their image is drawn in the
                // overlay by iniTabBigIcon.
                radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                radioButton.setText("");
            }
        }

        // Buttons beyond the end of the list, left over from tabs that disappeared, are removed
        // from the end.
        int childSize =  tab_menus.getChildCount()-mTabHolderList.size();
        if (childSize > 0){
            tab_menus.removeViews(mTabHolderList.size(), childSize);
        }

        // Listeners are reattached on every rebuild, so newly inflated buttons also send their
        // clicks to onClick.
        tab_menus.setOnCheckedChangeListener(this);

        for (int j = 0; j < tab_menus.getChildCount(); j++) {
            tab_menus.getChildAt(j).setOnClickListener(this);
        }

        // With three or fewer tabs, 16 dp of padding on each side narrows the bar. The dot and
        // big-icon positions subtract this padding.
        int padding = tab_menus.getChildCount() <= 3 ? DensityUtils.dp2px(BaseMainApplication.getInstance()
                .getContext(), 16) : 0;
        tab_container.setPadding(padding, tab_container.getPaddingTop(), padding, tab_container.getPaddingBottom());
        tab_big_icons.setPadding(padding, tab_big_icons.getPaddingTop(), padding, tab_big_icons.getPaddingBottom());


        // 初始化模块
        if (!hasChannelNews ||
                !":app_news".equals(mTabHolderList.get(0).tabBean.moduleId)){
            // Runs unless a news or video tab exists and the first tab is news. For example, tabs
            // [video, news] run it here, but [news, video] do not.
            onStartInitiateTask();
        }

        // 设置Tab索引
        for (int i = 0; i < mTabHolderList.size(); i++) {

            // This matters only when the method returns early below; otherwise mIndex is reset to
            // -1.
            if (mTabHolderList.get(i).fragment == currentFragment) {
                mIndex = i;
                break;
            }
        }

        // On the first build the first button is checked. The bottom-bar background is set only
        // when that tab is type 2.
        if (mCheckedId == 0) {// 尚未选中过tab
            if (tab_menus.getChildCount() > 0) {
                childView = tab_menus.getChildAt(0);
                mCheckedId = childView.getId();
            }
            int type = ((TabHolder) childView.getTag()).tabBean.type;
            if (type == 2) {//H5
                main_home.setBackgroundResource(R.drawable.app_skin_bottom_bar_bg);
            } else {
                main_home.setBackground(null);
            }
        } else if (tab_menus.findViewById(mCheckedId) == null) {// 该tab已被删除或移除
            // The previously checked tab no longer exists, so the first button takes over.
            if (tab_menus.getChildCount() > 0) {
                childView = tab_menus.getChildAt(0);
                mCheckedId = childView.getId();
            }
        }
        // 调整tab页选中状态
        else {
            childView = tab_menus.findViewById(mCheckedId);
            if (childView != null) {
                TabHolder checkedHolder = (TabHolder) childView.getTag();
                // If the checked tab's fragment is already added under its key, the current
                // selection stands and nothing is checked again.
                Fragment checkedFragment = fragmentManager.findFragmentByTag(checkedHolder.tabBean.getKey());
                boolean isChecked = (checkedFragment != null);
                boolean isShow = isChecked ? checkedFragment.isAdded() : false;
                if (isChecked && isShow) {
                    return;
                } // 当前选中
                // A type 2 tab opens a page instead of showing a fragment. Selection falls back to
                // the last shown tab if it is not type 2, then to the first non-type-2 tab, then
                // to the first tab.
                if (checkedHolder.tabBean.type == 2) {// 为H5模块
                    boolean foundModule = false;
                    if (mLastIndex >= 0 && mLastIndex < mTabHolderList.size() && mTabHolderList.get(mLastIndex).tabBean.type != 2) {
                        childView = tab_menus.findViewWithTag(mTabHolderList.get(mLastIndex));
                        mCheckedId = childView.getId();
                        foundModule = true;
                    }

                    if (!foundModule) {
                        for (int i = 0; i < mTabHolderList.size(); i++) {
                            if (mTabHolderList.get(i).tabBean.type != 2) {
                                childView = tab_menus.findViewWithTag(mTabHolderList.get(i));
                                mCheckedId = childView.getId();
                                foundModule = true;
                                break;
                            }
                        }
                    }

                    if (!foundModule) {
                        childView = tab_menus.findViewWithTag(mTabHolderList.get(0));
                        mCheckedId = childView.getId();
                    }
                }

                // 默认为第一个tab
                else {
                    childView = tab_menus.findViewWithTag(mTabHolderList.get(0));
                    mCheckedId = childView.getId();
                }
            }

            // 默认为第一个tab
            else {
                childView = tab_menus.findViewWithTag(mTabHolderList.get(0));
                mCheckedId = childView.getId();
            }
        }

        // Reset so onCheckedChanged does not treat the tab as already shown. setChecked then goes
        // through the listener and shows the fragment.
        mIndex = -1;
        ((RadioButton) childView).setChecked(true);

        // On recreation the listener is detached after the setChecked above. Check changes during
        // the next 350 ms are therefore not handled, until the posted runnable reattaches the
        // listener.
        if (isRecreate){
            // 重建时暂停选中监听，延迟后恢复
            tab_menus.setOnCheckedChangeListener(null);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tab_menus.setOnCheckedChangeListener(MainHomeActivity.this);
                }
            }, 350);
        }
    }

    /**
     * Keeps one dot view per tab, placed over its tab. Visible dots are carried across a rebuild
     * by holder identity: a dot stays visible only if its holder survived, and the dots of new
     * tabs start hidden.
     */
    private void initTabPrompt() {

        // 保存现有红点状态
        ArrayList<TabHolder> oldTabHolderList = new ArrayList();

        for (int i = 0,size = tab_prompts.getChildCount(); i < size; i++) {
            if (tab_prompts.getChildAt(i).getVisibility() == View.VISIBLE) {
                oldTabHolderList.add((TabHolder) tab_prompts.getChildAt(i).getTag());
            }
        }


        int count = tab_prompts.getChildCount() - mTabHolderList.size();
        if (count > 0) {
            tab_prompts.removeViews(mTabHolderList.size(), count);
        } else if (count < 0) {
            for (int i = 0; i < -count; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.main_tab_red_point, tab_prompts, false);
                tab_prompts.addView(view);
            }
        }
        tab_prompts.setVisibility(tab_prompts.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Each tab spans tabWidth / n, so tabSpace is half a tab, and each dot starts 15 px right
        // of its tab's centre. With width 1080, no padding and 5 tabs, tabSpace is 108 and tab 2's
        // dot starts at 432 + 108 + 15 = 555.
        int tabWidth = (DeviceConfig.getDeviceWidth() - tab_container.getPaddingLeft() - tab_container.getPaddingRight());
        int tabSpace = mTabHolderList.size() > 0 ? tabWidth / (mTabHolderList.size() * 2) : 0;

        FrameLayout.LayoutParams params = null;

        // 根据Tab位置调整Prompt位置
        for (int i = 0; i < mTabHolderList.size(); i++) {

            View view = tab_prompts.getChildAt(i);
            params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.leftMargin = (tabSpace * 2 * i) + tabSpace + 15;
            params.bottomMargin = DensityUtils.dp2px(this, 6);
            view.setLayoutParams(params);

            view.setTag(mTabHolderList.get(i));
            // contains compares holder instances, so only holders reused by initTabFragment keep a
            // visible dot.
            view.setVisibility(oldTabHolderList.contains(mTabHolderList.get(i)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Keeps one overlay ImageView per iconType 1 tab, in tab order, each centred horizontally on
     * its tab. Tapping an icon clicks the matching radio button and then marks the icon selected.
     */
    private void iniTabBigIcon() {

        int iconWidthHeight = (int) getResources().getDimension(R.dimen.main_tab_big_icon_width_height);

        // 统计大图标数量，增删子View
        int bigIconCount = 0;

        for (int i = 0; i < mTabHolderList.size(); i++) {
            if (mTabHolderList.get(i).tabBean.iconType == 1) {
                bigIconCount++;
            }
        }

        int count = tab_big_icons.getChildCount() - bigIconCount;
        if (count > 0) {
            tab_big_icons.removeViews(bigIconCount, count);
        } else if (count < 0) {
            for (int i = 0; i < -count; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.main_tab_big_icon, tab_big_icons, false);
                tab_big_icons.addView(view);
            }
        }

        tab_big_icons.setVisibility(tab_big_icons.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        ViewGroup.MarginLayoutParams lp = null;
        int tabWidth = (DeviceConfig.getDeviceWidth() - tab_container.getPaddingLeft() - tab_container.getPaddingRight());
        // With width 1080 and 4 tabs, tabSpace is 270. A 150 px icon on the tab at index 1 gets a
        // left margin of 270 + (270 − 150) / 2 = 330.
        int tabSpace = mTabHolderList.size() > 0 ? tabWidth / mTabHolderList.size() : 0;

        // 根据Tab位置调整大图标位置
        for (int i = 0, j = 0; i < mTabHolderList.size(); i++) {

            if (mTabHolderList.get(i).tabBean.iconType == 1) {

                // j counts big-icon tabs only, so child j is the j-th big icon.
                ImageView icon = (ImageView) tab_big_icons.getChildAt(j);
                lp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                lp.leftMargin = (tabSpace * i) + (tabSpace - iconWidthHeight) / 2;
                icon.setLayoutParams(lp);

                icon.setTag(mTabHolderList.get(i));

                addSelectorFromNet(mTabHolderList.get(i).tabBean.selectedIconUrl, mTabHolderList.get(i).tabBean.iconUrl, icon);

                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabHolder item = (TabHolder) v.getTag();
                        // Goes through the radio button, so the switch follows the same
                        // onCheckedChanged and onClick path as a direct tap.
                        RadioButton radioButton = (RadioButton) tab_menus.findViewWithTag(item);
                        radioButton.performClick();

                        //先点击tab,如果点击了tab的大图标，icon标记选中态
                        updateBigIconStatus(v.getTag());
                    }
                });

                j++;
            }
        }
    }


    /**
     * Returns the dot view tagged with the holder of the given moduleId, or null when no tab has
     * that module.
     */
    public View getRedPoint(String scenario) {
        for (int i = 0; i < mTabHolderList.size(); i++) {
            if (scenario.equals(mTabHolderList.get(i).tabBean.moduleId)) {
                return (TextView) tab_prompts.findViewWithTag(mTabHolderList.get(i));
            }
        }
        return null;
    }


    /**
     * A type 2 tab is handed to onH5RadioButtonClicked and no fragment changes. Otherwise one
     * transaction shows the target fragment and hides every other added one, so fragments are kept
     * rather than recreated.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

        //为H5模块,直接用活动的URL在新页面打开
        if (onH5RadioButtonClicked(radioButton)) {
            updateBigIconStatus(radioButton.getTag());
            return;
        }


        int index = tab_menus.indexOfChild(radioButton);

        // Checking the tab that is already shown, or a tab without a fragment, changes nothing.
        if (mIndex == index) return;

        Fragment fragment = null;
        if (index >= 0 && index < mTabHolderList.size()) fragment = mTabHolderList.get(index).fragment;

        if (fragment == null) return;

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        for (int i = 0; i < mTabHolderList.size(); i++) {
            if (mTabHolderList.get(i).fragment != null && mTabHolderList.get(i).fragment.isAdded() && mTabHolderList.get(i).fragment != fragment)
                fragmentTransaction.hide(mTabHolderList.get(i).fragment);
        }

        String tag = ((TabHolder) radioButton.getTag()).tabBean.getKey();
        // A different fragment already registered under this tag is removed, so the tag belongs
        // only to this holder's fragment.
        Fragment target = fragmentManager.findFragmentByTag(tag);
        if (target != null && target != fragment) {
            fragmentTransaction.remove(target);
        }

        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.tab_fragment, fragment, tag).show(fragment);
        } else {
            fragmentTransaction.show(fragment);
        }

        // commitAllowingStateLoss lets the switch go through even after the state has been saved.
        fragmentTransaction.commitAllowingStateLoss();

        // Called before mCheckedId is updated, because it compares the old checked id with the new
        // one.
        OnTabCheckedChanged(checkedId);
        mLastIndex = (mIndex >= 0) ? mIndex : 0;
        mIndex = index;
        mCheckedId = checkedId;
        mCheckedClickCount = 0;

        updateBigIconStatus(radioButton.getTag());
    }

    /**
     * Handles re-taps on the checked tab. The second and later clicks send onModuleTabClicked with
     * "button" to an IModule fragment; for any other tab they go to onH5RadioButtonClicked, which
     * reopens a type 2 page.
     */
    @Override
    public void onClick(View view) {
        mCheckedClickCount++;
        int index = tab_menus.indexOfChild(view);
        if (mCheckedClickCount > 1) {
            if (mTabHolderList.get(index).fragment instanceof IModule) {
                ((IModule) mTabHolderList.get(index).fragment).invoke("onModuleTabClicked", "button");
            } else {
                onH5RadioButtonClicked(view);
            }
        }
    }


    //tab切换方法,目前用来改变加载圈子红点
    public void OnTabCheckedChanged(int checkId) {
        // Leaving the circle tab starts red-dot loading, and entering it stops loading. Selecting
        // the circle tab also hides a visible circle dot.
        if (circleHomeRedDotController != null) {

            if (mCheckedId == R.id.tab_rb_circle
                    && checkId != R.id.tab_rb_circle) {
                // 离开圈子tab，开始加载红点
                circleHomeRedDotController.invoke("beginLoadRedDot");
            } else if (mCheckedId != R.id.tab_rb_circle
                    && checkId == R.id.tab_rb_circle) {
                // 进入圈子tab，停止加载红点
                circleHomeRedDotController.invoke("stopLoadRedDot");
            }
        }



        if (checkId == R.id.tab_rb_circle) {
            AnalysisProxy.onEvent(this, "Home_circle_click");
            //清除圈子tab红点
            View circleView = this.getRedPoint(":app_circle");
            if (circleView != null) {
                int visible = circleView.getVisibility();
                if (visible == TextView.VISIBLE) {
                    circleView.setVisibility(View.GONE);
                }
            }
        }

        // The checked tab's fragment must be an IModule. Afterwards the home button is set to
        // RESET when home is checked and to HOME otherwise.
        int index = tab_menus.indexOfChild(tab_menus.findViewById(checkId));
        ((IModule) mTabHolderList.get(index).fragment).invoke("onModuleTabChecked");
        setChannelTabStatus(checkId == R.id.tab_rb_home ? CLICK_REFRESH_RESET : CLICK_HOME);
    }

    /**
     * Returns true and navigates when the view's holder is type 2, using the path and params in
     * its JSON config; a bad config is only printed. The tab bookkeeping is updated as if the tab
     * were checked, so the type 2 button counts as current.
     */
    private boolean onH5RadioButtonClicked(View view) {

        if (view == null) {
            return false;
        }

        TabHolder tabHolder = null;
        if (view.getTag() instanceof TabHolder) {
            tabHolder = (TabHolder) view.getTag();
        }

        if (tabHolder == null) {
            return false;
        }

        //H5类型直接跳转
        if (tabHolder.tabBean.type == 2) {
            try {
                JSONObject jsonObject = new JSONObject(tabHolder.tabBean.config);
                String path = jsonObject.optString("path");
                JSONObject params = jsonObject.optJSONObject("params");
                ARouterUtil.navigate(BaseMainApplication.getInstance().getContext(), path, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mLastIndex = (mIndex >= 0) ? mIndex : 0;
            mIndex = tab_menus.indexOfChild(view);
            mCheckedId = view.getId();
            mCheckedClickCount++;

            return true;
        }

        return false;
    }

    /**
     * Selection follows tag identity. Only the icon whose tag is the chosen tab's holder is
     * selected; for a normal tab, no icon is selected.
     */
    private void updateBigIconStatus(Object tag) {
        for (int i = 0; i < tab_big_icons.getChildCount(); i++) {
            tab_big_icons.getChildAt(i).setSelected(tab_big_icons.getChildAt(i).getTag() == tag);
        }
    }

    /**
     * If either URL is empty, a local icon is used instead: the holder's radioIconId, or the
     * default icon, sized to the shared icon size. Otherwise the default icon shows until the
     * first URL loads into the checked, selected and pressed states. The second URL then loads
     * into the empty state set, and only then is the drawable attached. A StateListDrawable uses
     * the first matching state in the order added, so the empty set, added last, is the fallback.
     */
    private void addSelectorFromNet(String tabUrl, String tabSelectedUrl, RadioButton radioButton) {
        int iconId = 0;
        if (TextUtils.isEmpty(tabUrl) || TextUtils.isEmpty(tabSelectedUrl)) {
            TabHolder item = (TabHolder) radioButton.getTag();
            iconId = item.radioIconId == 0 ? R.drawable.channel_icon_default : item.radioIconId;
            Drawable drawable = ContextCompat.getDrawable(this, iconId);
            drawable.setBounds(0, 0, tab_icon_width, tab_icon_height);
            // A ZxRadioButton takes its icon through onMenuSrcChanged instead of compound
            // drawables.
            if (radioButton instanceof ZxRadioButton) {
                ((ZxRadioButton) radioButton).onMenuSrcChanged(drawable);
            } else {
                radioButton.setCompoundDrawables(null, drawable, null, null);
            }
            return;
        }
        radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.channel_icon_default, 0, 0);
        final StateListDrawable stateDrawable = new StateListDrawable();
        // Loaded with the application context, so the Glide request is not tied to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(tabUrl).into(new SimpleTarget() {

            @Override
            public void onResourceReady(@NonNull Object bitmap, @Nullable Transition transition) {
                onDrawableReady((Drawable) bitmap, transition);
            }

            public void onDrawableReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                stateDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
                stateDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
                Glide.with(getApplicationContext()).load(tabSelectedUrl).into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(@NonNull Object bitmap, @Nullable Transition transition) {
                        onDrawableReady((Drawable) bitmap, transition);
                    }

                    public void onDrawableReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        stateDrawable.addState(new int[]{}, drawable);
                        stateDrawable.setBounds(0, 0, tab_icon_width, tab_icon_height);
                        if (radioButton instanceof ZxRadioButton) {
                            ((ZxRadioButton) radioButton).onMenuSrcChanged(stateDrawable);
                        } else {
                            radioButton.setCompoundDrawables(null, stateDrawable, null, null);
                        }
                    }
                });
            }
        });
    }


    /**
     * Uses the same two-step load for the big-icon overlay. Here there is no fallback for empty
     * URLs, only the default image set first.
     */
    private void addSelectorFromNet(String tabUrl, String tabSelectedUrl, final ImageView imageView) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(R.drawable.channel_icon_default);
        final StateListDrawable stateDrawable = new StateListDrawable();
        Glide.with(getApplicationContext()).load(tabUrl).into(new SimpleTarget() {

            @Override
            public void onResourceReady(@NonNull Object bitmap, @Nullable Transition transition) {
                onDrawableReady((Drawable) bitmap, transition);
            }

            public void onDrawableReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                stateDrawable.addState(new int[]{android.R.attr.state_checked}, drawable);
                stateDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
                Glide.with(getApplicationContext()).load(tabSelectedUrl).into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(@NonNull Object bitmap, @Nullable Transition transition) {
                        onDrawableReady((Drawable) bitmap, transition);
                    }

                    public void onDrawableReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                        stateDrawable.addState(new int[]{}, drawable);
                        stateDrawable.setBounds(0, 0, tab_icon_width, tab_icon_height);
                        imageView.setImageDrawable(stateDrawable);
                    }
                });
            }
        });
    }


    /**
     * The fields are static, so this runs once per process. The sizes are passed to ZxRadioButton
     * so its icons use the same bounds.
     */
    private void initIconWidthHeight() {
        if (tab_icon_width == 0) {
            Drawable iconDrawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.skin_tab_news_n);
            tab_icon_width = iconDrawable.getIntrinsicWidth();
            tab_icon_height = iconDrawable.getIntrinsicHeight();
            ZxRadioButton.initIconWidthHeight(tab_icon_width, tab_icon_height);
        }
    }

    public void back(View v) {
    }

    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onShowClickRefresh() {

    }

    /**
     * Route used to create each module's tab fragment through ARouter. It is filled in an instance
     * initializer, which runs during construction, before onCreate uses it.
     */
    public final HashMap<String,String> modulePathMap;
    {
        modulePathMap = new HashMap<>();
        modulePathMap.put(":app_news", "/news/main");
        modulePathMap.put(":app_video", "/news/video");
        modulePathMap.put(":app_im", "/im/main");
        modulePathMap.put(":app_circle", "/circle/main");
        modulePathMap.put(":app_integration", "/integration/main");
        modulePathMap.put(":app_user", "/news/me");
        modulePathMap.put(":app_dyn_h5", "/news/h5_page");

    }

    /**
     * Fixed button id for each module. goToTargetIndex and the tab checks compare against these
     * ids, and dynamic tabs add an offset to their shared id.
     */
    public final HashMap<String,Integer> moduleIdMap;
    {
        moduleIdMap = new HashMap<>();
        moduleIdMap.put(":app_news", R.id.tab_rb_home);
        moduleIdMap.put(":app_video", R.id.tab_rb_video);
        moduleIdMap.put(":app_im", R.id.tab_rb_message);
        moduleIdMap.put(":app_circle", R.id.tab_rb_circle);
        moduleIdMap.put(":app_integration", R.id.tab_rb_integration);
        moduleIdMap.put(":app_user", R.id.tab_rb_user);
        moduleIdMap.put(":app_dyn_h5", R.id.tab_rb_dyn);

    }

    /**
     * Default label resource for each fixed tab. :app_dyn_h5 has no entry and resolves to 0.
     */
    public final HashMap<String,Integer> moduleNameMap;
    {
        moduleNameMap = new HashMap<>();
        moduleNameMap.put(":app_news", R.string.main_tab_home);
        moduleNameMap.put(":app_video", R.string.main_tab_video);
        moduleNameMap.put(":app_im", R.string.main_tab_message);
        moduleNameMap.put(":app_circle", R.string.main_tab_circle);
        moduleNameMap.put(":app_integration", R.string.main_tab_integration);
        moduleNameMap.put(":app_user", R.string.main_tab_me);

    }

    /**
     * Default selector icon for each module, used when the config gives no icon URLs.
     */
    public final HashMap<String,Integer> moduleIconMap;
    {
        moduleIconMap = new HashMap<>();
        moduleIconMap.put(":app_news", R.drawable.skin_tab_news_selector);
        moduleIconMap.put(":app_video", R.drawable.skin_tab_video_selector);
        moduleIconMap.put(":app_im", R.drawable.skin_tab_chat_selector);
        moduleIconMap.put(":app_circle", R.drawable.skin_tab_group_selector);
        moduleIconMap.put(":app_integration", R.drawable.skin_tab_integration_selector);
        moduleIconMap.put(":app_user", R.drawable.skin_tab_me_selector);

    }

    /**
     * On an ad click, plays every configured animation that matches ad_source ignoring case, is
     * enabled, and matches adspace_id. Nothing happens once the activity is finishing, and args
     * must not be null.
     */
    private EventEye.IObserver mAdClickListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, final Bundle args) {
            if (isFinishing())
                return;

            String adSource = args.getString("ad_source");
            String adShowInfoId = args.getString("adspace_id");

            List<ConfigAdAnimation> adAnimationList = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getAdAnimations();

            if (adAnimationList != null && adAnimationList.size() > 0) {
                for (ConfigAdAnimation adAnimation : adAnimationList) {
                    if (adAnimation == null) {
                        continue;
                    }

                    if (!TextUtils.isEmpty(adSource)
                            && adSource.equalsIgnoreCase(adAnimation.adSource)) {

                        //如果功能关闭，就不展示动画
                        if (!adAnimation.enabled) {
                            continue;
                        }

                        if (ConfigAdAnimation.matchAdSpace(adShowInfoId, adAnimation)) {
                            AdWindowManager.play(adAnimation.animationUrl, adAnimation.animationSize);
                        }
                    }
                }
            }
        }
    };

    private EventEye.IObserver mSubscriptionObserver = new EventEye.IObserver() {

        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle args) {
            isOnSubscriptionChanged = true;
        }
    };

    /**
     * Stores the new-friend count only when the message tab dot exists. The dot shows while this
     * count or the message count is above 0.
     */
    private EventEye.IObserver mGetNewFriendListener = new EventEye.IObserver() {

        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle args) {
            if (args != null) {

                TextView newsView = null;

                View redPoint = getRedPoint(":app_im");
                if (redPoint instanceof TextView) {
                    newsView = (TextView) redPoint;
                }

                if (newsView != null) {
                    newFriendCount = args.getLong("data");
                    newsView.setVisibility(newFriendCount > 0 || newMsgCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    };

    private EventEye.IObserver mGetNewMSGListener = new EventEye.IObserver() {

        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle args) {
            if (args != null) {
                TextView newsView = null;
                View redPoint = getRedPoint(":app_im");
                if (redPoint instanceof TextView) {
                    newsView = (TextView) redPoint;
                }
                if (newsView != null) {
                    // With friends at 0 and messages at 3 the dot shows; if messages later drop to
                    // 0 while friends stay 0, it hides. This event's count is read with getInt,
                    // while the friend count is read with getLong.
                    newMsgCount = args.getInt("data");
                    newsView.setVisibility(newFriendCount > 0 || newMsgCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
            int orgMessageNum = MessageController.getUnreadCount(BaseMainApplication.getInstance());
            // The launcher badge is the unread count from MessageController plus newMsgCount. It
            // is updated even when args is null.
            ShortcutBadger.applyCount(BaseMainApplication.getInstance(), (int) (orgMessageNum + newMsgCount));
        }
    };

    /**
     * When args carry version data, the update dialog is shown with the UI style that
     * UpdateControl reports; otherwise nothing happens.
     */
    private EventEye.IObserver mCheckVersionListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle args) {
            if (isFinishing())
                return;

            VersionData currentVersionData = args.getParcelable("data");
            if (currentVersionData != null) {
                int uiStyleFlag = UpdateControl.getInstance(BaseMainApplication.getInstance(), MainHomeActivity.this, "MainTabActivity").getUiStyle();
                UpdateControl.getInstance(BaseMainApplication.getInstance(), MainHomeActivity.this, "MainTabActivity")
                        .showUpdateDialog(false,uiStyleFlag,currentVersionData);
            }
        }
    };

    /**
     * Integration setting changes mark the user tab dot through showMenuRedPoint, which does so
     * only once.
     */
    private EventEye.IObserver mIntegrationSettingListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle args) {
            showMenuRedPoint();
        }
    };

}
