/*
 * Builds and runs the settings screen. initView wires each row and switch to this activity as its
 * click or check listener. initData then seeds the switches from stored settings and registers an
 * update observer. onResume works out the cache size on a background thread and refreshes the font
 * label and the update dot. Most row clicks only flip the matching switch, so the setting is saved
 * in the check-change callbacks, not in onClick. onDestroy undoes the registrations, drops pending
 * handler posts and sets context to null, which the cache-clearing thread checks before it uses
 * it.
 */
package com.module.news.setting;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.network.XZCallback;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.BaseTitleActivity;
import com.module.base.application.SettingManager;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.DataReportUtil;
import com.module.base.common.RateManager;
import com.module.base.common.ShareEventUtil;
import com.module.base.common.ShareUtil;
import com.module.base.controller.MessageController;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.router.CircleRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.update.UpdateControl;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.ViewWrapper;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.debug.DebugSettingActivity;
import com.module.news.detail.adapter.PopShareGridAdapter;
import com.module.news.detail.model.ComicsStorageUtils;
import com.module.news.interest.activity.InterestKeywordSelectActivity;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.OfflineManagerTools;
import com.module.news.push.PushNewsDao;
import com.module.news.util.PushDataHelper;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Acts as the one click listener for every row and as the check listener for the text-only and
 * day/night switches; the three push switches get their own anonymous listeners in initData.
 */
public class UserSettingActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Public preference key; this activity only reads it, once, at the end of initData.
     */
    public static final String KEY_LOCK_NEWS_SWITCH = "key_lock_news_switch";

    private TextView cacheSize;
    private Dialog dialog;
    private View userInterestsLayout;
    private SwitchCompat pushMsgSwitch, pushComSwitch, pushOngoingSwitch;
    private TextView dayNightModeTv;
    /**
     * False only while initData seeds the text-only switch; onCheckedChanged still saves the
     * setting then, but it skips the analytics event and the turn-on toast.
     */
    private Boolean isManualChangeTextOnly = true;
    /**
     * Plays the same role for the day/night switch: while it is false, onCheckedChanged only
     * refreshes the label, so seeding the switch from SkinHelper does not flip the skin.
     */
    private Boolean isManualChangeModel = true;
    private SwitchCompat textOnlySwitch, dayNightModeSwitch;
    /**
     * Created in initData on the thread that runs onCreate, so runnables posted from background
     * threads change views on that thread; onResume and onClick expect it to exist already.
     */
    private Handler mHandler = null;
    private Context context;
    private ImageView updateRedImageView;
    private TextView fontSizeTv;
    private String[] fontSizeTypes;
    private Button logOutBtn;
    private ImageView shareArrowImg;
    private LinearLayout shareItemLayout;
    private ObjectAnimator openRotateAnim, closeRotateAnim, openHeightAnim, closeHeightAnim;
    /**
     * Records whether the share panel is open; it picks the open or close animator pair and flips
     * after each tap on the share row.
     */
    private boolean isShareOpen;
    private ViewWrapper shareViewWrapper;
    private ThirdLoginManager thirdLoginManager;

    /**
     * Opens the about page after a delay; one instance is kept so a later tap can cancel it with
     * removeCallbacks.
     */
    private Runnable jumpAboutUsRun;

    /**
     * Kept so onDestroy can remove this same instance from NotificationMgr.
     */
    private Observer updateObserver;

    private NotificationMgr mNotificationCenter;
    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_setting);

        MessageController.refreshUnreadCount(getApplicationContext());

        context = this;
        // Registered under this class name; onDestroy unregisters the same name and
        // onActivityResult forwards results here.
        thirdLoginManager = ThirdLoginManager.getInstance(this, UserSettingActivity.class.getName());

        // The font label array is indexed by SettingManager.getFontSizeIndex in updateFontSizText,
        // so the stored index must stay inside its length.
        fontSizeTypes = getResources().getStringArray(R.array.news_detail_news_size);
        // initView must run before initData, because initData reads the switches and the logout
        // button that initView assigns.
        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.setting);
        setLeftDrawable(R.drawable.header_back_selector);

        textOnlySwitch = (SwitchCompat) findViewById(R.id.user_text_only_switch);
        textOnlySwitch.setOnCheckedChangeListener(this);
        RelativeLayout userTextOnlyLayout = (RelativeLayout) findViewById(R.id.user_text_only_layout);
        userTextOnlyLayout.setOnClickListener(this);

        //账号安全
        RelativeLayout accountSecurityRel = (RelativeLayout) findViewById(R.id.account_security_layout);
        accountSecurityRel.setOnClickListener(this);
        accountSecurityRel.setVisibility(View.GONE);

        dayNightModeSwitch = (SwitchCompat) findViewById(R.id.user_day_night_mode_switch);
        dayNightModeSwitch.setOnCheckedChangeListener(this);
        RelativeLayout dayNightModeLayout = (RelativeLayout) findViewById(R.id.user_day_night_mode_layout);
        dayNightModeLayout.setOnClickListener(this);
        dayNightModeTv = (TextView) findViewById(R.id.user_day_night_mode_tv);
        // The label names the mode a tap would switch to: with night mode on it shows the day-mode
        // text, and with it off the night-mode text.
        dayNightModeTv.setText(SkinHelper.isNightMode() ? R.string.setting_day_mode : R.string.setting_night_mode);

        updateRedImageView = (ImageView) findViewById(R.id.user_update_red_point);

        RelativeLayout myNewsFontLayout = (RelativeLayout) findViewById(R.id.font_size_layout);
        myNewsFontLayout.setOnClickListener(this);
        fontSizeTv = (TextView) findViewById(R.id.font_size_tv);

        RelativeLayout pushMsgLayout = (RelativeLayout) findViewById(R.id.push_msg_layout);
        pushMsgLayout.setOnClickListener(this);
        pushMsgSwitch = (SwitchCompat) findViewById(R.id.push_msg_switch);

        RelativeLayout pushCommentLayout = (RelativeLayout) findViewById(R.id.push_comment_layout);
        pushCommentLayout.setOnClickListener(this);
        pushComSwitch = (SwitchCompat) findViewById(R.id.push_comment_switch);

        RelativeLayout pushOngoingLayout = (RelativeLayout) findViewById(R.id.push_ongoing_layout);
        pushOngoingLayout.setOnClickListener(this);
        pushOngoingSwitch = (SwitchCompat) findViewById(R.id.push_ongoing_switch);

        RelativeLayout clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache_layout);
        cacheSize = (TextView) findViewById(R.id.cache_size_id);
        clearCacheLayout.setOnClickListener(this);

        RelativeLayout updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
        updateLayout.setOnClickListener(this);
        RelativeLayout aboutUsLayout = (RelativeLayout) findViewById(R.id.about_layout);
        aboutUsLayout.setOnClickListener(this);

        RelativeLayout rateLayout = (RelativeLayout) findViewById(R.id.rate_layout);
        // In the two listed market builds, the rate row and its divider show only when RateManager
        // reports it can open the store; other builds keep the visibility set in the layout.
        if (CommonUtil.isChinaMarket() || CommonUtil.isHuaweiMarket()) {
            if (RateManager.canOpenMarket(this, getPackageName(), "com.huawei.appmarket")) {
                rateLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.rate_layout_line).setVisibility(View.VISIBLE);
            } else {
                rateLayout.setVisibility(View.GONE);
                findViewById(R.id.rate_layout_line).setVisibility(View.GONE);
            }
        }
        rateLayout.setOnClickListener(this);

        RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);
        shareArrowImg = (ImageView) findViewById(R.id.share_arrow_img);
        shareItemLayout = (LinearLayout) findViewById(R.id.share_item_layout);
        // China-market builds hide the share row, its panel and divider, and leave
        // shareViewWrapper and the four animators unset.
        if (CommonUtil.isChinaMarket()) {
            shareLayout.setVisibility(View.GONE);
            shareItemLayout.setVisibility(View.GONE);
            findViewById(R.id.share_item_layout_line).setVisibility(View.GONE);
        } else {
            // The grid has four icons, so positions 0 to 3 are the only ones the click listener
            // receives from it.
            PopShareGridAdapter popAdapterShare = new PopShareGridAdapter(this, new int[]{
                    R.drawable.news_share_fb,
                    R.drawable.news_share_t,
                    R.drawable.news_share_w,
                    R.drawable.news_share_more
            });
            GridView gridViewmore1 = (GridView) shareItemLayout.findViewById(R.id.share_grid);
            gridViewmore1.setAdapter(popAdapterShare);
            gridViewmore1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String title = getString(R.string.setting_share_text);
                    String picUrl = "";
                    // The shared link is built from getPackageName, so it follows whichever
                    // package is running.
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    int shareType = 3;

                    // Maps the grid position to the share type passed to both ShareUtil and the
                    // report. For example, a tap on the third icon (position 2) gives type 3; any
                    // position outside the four branches gives type 0.
                    if (position == 0) {
                        shareType = 2;
                    } else if (position == 1) {
                        shareType = 5;
                    } else if (position == 2) {
                        shareType = 3;
                    } else if (position == 3) {
                        shareType = 7;
                    } else {
                        shareType = 0;
                    }

                    ShareUtil.shareLink(UserSettingActivity.this, shareType, title, picUrl, url, null);

                    // Reports the same share type after handing off the share, with the fixed
                    // source tag set_share.
                    ShareEventUtil.reportShareEvent(UserSettingActivity.this.context, shareType, "set_share", null, 0);
                }
            });
            // The wrapper gives shareItemLayout a height property that ObjectAnimator can drive by
            // name.
            shareViewWrapper = new ViewWrapper(shareItemLayout);
            openRotateAnim = ObjectAnimator.ofFloat(shareArrowImg, "rotation", 0.0f, -90.0f).setDuration(300);
            closeRotateAnim = ObjectAnimator.ofFloat(shareArrowImg, "rotation", -90.0f, 0.0f).setDuration(300);

            // The panel height animates between 0 and 56dp converted to pixels, about 168 px on a
            // density of 3.0. Each animator runs for 300 ms, the same as the arrow rotation
            // between 0 and -90 degrees.
            openHeightAnim = ObjectAnimator.ofInt(shareViewWrapper, "height",
                    0, DensityUtils.dp2px(this, 56)).setDuration(300);
            closeHeightAnim = ObjectAnimator.ofInt(shareViewWrapper, "height",
                    DensityUtils.dp2px(this, 56), 0).setDuration(300);
        }

        RelativeLayout privacyLayout = (RelativeLayout) findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(this);

        TextView currentVersion = (TextView) findViewById(R.id.setting_current_version);
        currentVersion.setText(String.format("V%s", BaseMainApplication.getInstance().getVersionName().replaceFirst("^(\\d+(\\.\\d+){0,2}).*$", "$1")));

        logOutBtn = (Button) findViewById(R.id.log_out_btn);
        logOutBtn.setOnClickListener(this);

        new SlidingLayout(this);
    }

    private void initData() {
        // The flag is cleared only around setChecked, so the listener treats this seeding as not
        // manual. A stored value of 1 means text-only mode.
        isManualChangeTextOnly = false;
        textOnlySwitch.setChecked(GlideImageLoader.getLoadImgSetting(this) == 1);
        isManualChangeTextOnly = true;

        isManualChangeModel = false;
        // Seeding while the flag is false stops onCheckedChanged from calling setNightMode and
        // inverting the current skin.
        dayNightModeSwitch.setChecked(SkinHelper.isNightMode());

        isManualChangeModel = true;

        // Each push switch is seeded before its listener is attached, so the first setChecked
        // neither writes the setting back nor reports it.
        pushMsgSwitch.setChecked(SettingManager.isPushMessageEnabled(context));
        pushMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.setPushMessageEnabled(context, isChecked);
                DataReportUtil.reportPushSettings(context);
            }
        });

        pushComSwitch.setChecked(SettingManager.isPushCommentEnabled(context));
        pushComSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.setPushCommentEnabled(context, isChecked);
                DataReportUtil.reportPushSettings(context);
            }
        });

        pushOngoingSwitch.setChecked(SettingManager.isPushOngoingEnabled(context));
        pushOngoingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.setPushOngoingEnabled(context, isChecked);
                // Turning this switch on saves the flag through SettingManager and PushDataHelper,
                // logs the event and starts the ongoing push; turning it off only saves and logs.
                PushDataHelper.getInstance().setOngoingEnabled(BaseMainApplication.getInstance(), isChecked);
                AnalysisProxy.onEvent(context, isChecked ? "quickread_switched_on" : "quickread_switched_off");
                if (isChecked) {
                    SettingManager.startOngoingPush(BaseMainApplication.getInstance());
                }
            }
        });

        if (mHandler == null) {
            mHandler = new Handler();
        }

        updateObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The payload is cast to a Bundle. Only updates marked isUserRequest refresh the
                // dot, and the change is posted to mHandler so it runs on the handler's thread
                // whatever thread sends the notification.
                Bundle data = (Bundle) arg;
                boolean isUserRequest = Boolean.valueOf(data.getBoolean("isUserRequest"));
                if (isUserRequest) {
                    // 显示更新红点
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same rule as updateRedPoint: the dot shows only when the
                            // stored update version code is above the installed one, and a missing
                            // value reads as 0, which hides it.
                            int version = (int) SPUtils.get(context, "update_version_code", 0);
                            if (version > BaseMainApplication.getInstance().getVersionCode()) {
                                updateRedImageView.setVisibility(View.VISIBLE);
                            } else {
                                updateRedImageView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }
        };
        NotificationMgr.addObserver("UPDATE_MESSAGE", updateObserver);

        // Created only once, so the instance posted on one tap is the same one a later tap
        // removes.
        if (jumpAboutUsRun == null) {
            jumpAboutUsRun = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(UserSettingActivity.this, UserAboutUsActivity.class);
                    startActivity(intent);
                }
            };
        }

        accountManager = AccountManager.getInstance();
        // The logout button shows only while AccountManager has a user; the logout success
        // callback applies the same rule again.
        logOutBtn.setVisibility(accountManager.getUser() == null ? View.GONE : View.VISIBLE);

        SharedPreferenceStorage.getBoolean(this, KEY_LOCK_NEWS_SWITCH);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume, a new thread adds up the image, comics and offline cache sizes and
        // posts the formatted total to the main thread. An exception during sizing is swallowed,
        // so the label keeps its earlier text.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final long imgSize = GlideImageLoader.getImgCacheSize(getApplicationContext());
                        final long comicsSize = ComicsStorageUtils.getCacheSize();
                        final long offlineSize = OfflineManager.getInstance().getCacheSize();
                        final long totalSize = imgSize + comicsSize + offlineSize;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cacheSize.setText(getString(R.string.setting_cache_size, FileUtil.FormetFileSize(totalSize)));
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refreshed on every resume, so changes made in SettingFontActivity or by a finished
        // update check show when the user comes back.
        updateFontSizText();
        updateRedPoint();
    }

    /**
     * Set while a clear-cache thread runs. A confirm tap during that time only resets the label
     * and starts no second thread.
     */
    private boolean isClearingCache = false;

    @Override
    public void onClick(final View v) {
        int vId = v.getId();
        if (vId == R.id.user_text_only_layout) {
            // The row only flips the switch; onCheckedChanged then saves and reports the change as
            // a manual one.
            textOnlySwitch.setChecked(!textOnlySwitch.isChecked());

        } else if (vId == R.id.user_day_night_mode_layout) {
            dayNightModeSwitch.setChecked(!dayNightModeSwitch.isChecked());

        } else if (vId == R.id.user_interest_rel) {
            AnalysisProxy.onEvent(this, "me_interest");
            gotoInterestSelectPage();

        } else if (vId == R.id.font_size_layout) {
            startActivity(new Intent(this, SettingFontActivity.class));
        } else if (vId == R.id.push_msg_layout) {
            pushMsgSwitch.setChecked(!pushMsgSwitch.isChecked());
        } else if (vId == R.id.push_comment_layout) {
            pushComSwitch.setChecked(!pushComSwitch.isChecked());
        } else if (vId == R.id.push_ongoing_layout) {
            pushOngoingSwitch.setChecked(!pushOngoingSwitch.isChecked());
        } else if (vId == R.id.clear_cache_layout) {
            // Any earlier dialog is dismissed before the new one replaces it, so the field never
            // points at more than one dialog.
            DialogFactory.dismiss(dialog);
            dialog = null;
            dialog = DialogFactory.createConfirmDialog(this, getString(R.string.setting_clear_cache), getString(R.string.cache_clear_confirm),
                    getString(R.string.cache_clear_cancel), getString(R.string.cache_clear_done),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The label changes at once, before the background deletion finishes
                            // and even when a clear is already running.
                            cacheSize.setText(R.string.the_cleared_cache);

                            if (isClearingCache) {
                                return;
                            }
                            isClearingCache = true;

                            OfflineManager.getInstance();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears the image cache first, then offline content, offline
                                    // tasks and offline cache, then the comics cache, and finally
                                    // the stored push news.
                                    GlideImageLoader.deleteImgCache(getApplicationContext());
                                    // 清空本地缓存的离线内容
                                    OfflineManagerTools.clearOfflineContent();

                                    OfflineManager.getInstance().clearTasks();
                                    OfflineManager.getInstance().clearCache();

                                    ComicsStorageUtils.clearCache();

                                    // context is copied to a local because onDestroy sets the
                                    // field to null; if that has already happened, the push news
                                    // records are left in place.
                                    Context currentContext = context;
                                    if (currentContext != null) {
                                        Context appContext = currentContext.getApplicationContext();
                                        PushNewsDao pushNewsDao = new PushNewsDao(appContext);
                                        pushNewsDao.deleteAll();
                                    }

                                    // Reset only after every deletion step has returned.
                                    isClearingCache = false;
                                }
                            }).start();
                        }
                    });
        } else if (vId == R.id.update_layout) {
            AnalysisProxy.onEvent(this,"update_check");
            // The tag passed here is the one onDestroy uses to unregister from UpdateControl.
            UpdateControl.getInstance(context, this, "UserSettingActivity").checkUpdate(true, this);

        } else if (vId == R.id.about_layout) {
            // In debuggable builds, a tap posts the about-page opener with a 500 ms delay. When
            // CommonUtils.isQuickClick reports a quick click on this row, the pending open is
            // removed and the debug settings page opens instead. Other builds open the about page
            // at once.
            if (isApkInDebug(context)) {
                if(CommonUtils.isQuickClick(R.id.about_layout)){
                    mHandler.removeCallbacks(jumpAboutUsRun);
                    //快速连续点击时进入调试设置页
                    Intent intent = new Intent(this,DebugSettingActivity.class);
                    startActivity(intent);
                }else {
                    mHandler.postDelayed(jumpAboutUsRun,500);
                }
            } else {
                Intent intent = new Intent(this, UserAboutUsActivity.class);
                startActivity(intent);
            }
        } else if (vId == R.id.rate_layout) {
            // The two listed market builds go straight to the store through openMarket; other
            // builds use openMarketOrWeb. Both then log settings_rate.
            if (CommonUtil.isChinaMarket() || CommonUtil.isHuaweiMarket()) {
                RateManager.openMarket(context, getPackageName());
            } else {
                RateManager.openMarketOrWeb(this);
            }

            AnalysisProxy.onEvent(this,"settings_rate");
        } else if (vId == R.id.share_layout) {
            // The flag flips after the animators start, so the next tap plays the opposite pair.
            if (!isShareOpen) {
                openRotateAnim.start();
                openHeightAnim.start();
            } else {
                closeRotateAnim.start();
                closeHeightAnim.start();
            }

            isShareOpen = !isShareOpen;

        } else if (vId == R.id.privacy_layout) {
            Intent privacyIntent = new Intent(this, CommonWebActivity.class);
            privacyIntent.putExtra("url", getString(R.string.privacy_policy_url));
            privacyIntent.putExtra("title", getString(R.string.setting_privacy));
            privacyIntent.putExtra("extra_from", 2);
            startActivity(privacyIntent);

        } else if (vId == R.id.log_out_btn) {//用户退出
            // No dialog is shown once the activity is finishing.
            if (!isFinishing()) {
                DialogFactory.dismiss(dialog);
                dialog = null;
                dialog = DialogFactory.createConfirmDialog(this,
                        null,
                        getResources().getString(R.string.log_out_confirm),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.log_out),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On success, the third-party sessions are logged out, cached
                                // interaction messages are cleared and the unread count is
                                // refreshed. Both notifiers are told LOGIN_STATE_CHANGE, and only
                                // then is the button visibility applied again from the current
                                // user.
                                accountManager.logout(UserSettingActivity.this, new XZCallback<String>() {
                                    @Override
                                    public void onSuccess(String data) {
                                        thirdLoginManager.logoutAll();
                                        // 清空互动消息缓存
                                        CommentMessageAsynHandler.getInstance().clearAll(null);
                                        MessageController.refreshUnreadCount(context);
                                        EventEye.notifyObservers("LOGIN_STATE_CHANGE", null, null);
                                        NotificationMgr.notify("LOGIN_STATE_CHANGE", null);

                                        logOutBtn.setVisibility(accountManager.getUser() == null ? View.GONE : View.VISIBLE);
                                        log.i(data);
                                    }

                                    @Override
                                    public void onFailure(int tipCode, JSONObject originData, String message) {

                                    }

                                    @Override
                                    public Object parse(JSONObject originData) {
                                        return originData;
                                    }
                                });
                            }
                        });
            }

        } else if (vId == R.id.account_security_layout) {
            AnalysisProxy.onEvent(this,"set_account_click");
            // Sends a user who is not logged in to the login screen first; a logged-in user goes
            // to account security.
            if (!CircleUserUtil.isLoggedIn()) {
                ThirdLoginActivity.start(this);
            } else {
                CircleRouter.openAccountSecurity(this);
            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int vId = buttonView.getId();
        // The setting is saved on every change, including the seeding in initData; only manual
        // changes log an event, and only manual turn-ons show the toast.
        if (vId == R.id.user_text_only_switch) {
            if (textOnlySwitch.isChecked()) {

                log.d("开启无图模式");
            } else {
                log.d("关闭无图模式");
            }
            GlideImageLoader.setLoadImgSetting(this, textOnlySwitch.isChecked() ? 1 : 0);
            if (isManualChangeTextOnly) {
                AnalysisProxy.onEvent(this, textOnlySwitch.isChecked() ? "textonly_man_open" : "textonly_man_close");

                if (textOnlySwitch.isChecked()) {//开启无图模式的时候
                    ToastUtils.showLong(this, R.string.home_no_img_turn_on_prompt);
                }
            }
        } else if (vId == R.id.user_day_night_mode_switch) {
            // Debounced through CommonUtils.isQuickClick: a change it reports as quick returns
            // before the skin or the label is touched.
            if (CommonUtils.isQuickClick(R.id.user_day_night_mode_switch)) {
                return;
            }

            if (isManualChangeModel) {
                // Flips from the current skin, not from isChecked, so the stored night mode
                // decides the new state; the label is then set from the result.
                boolean isNight = SkinHelper.isNightMode();
                AnalysisProxy.onEvent(this, isNight ? "night_close" : "night_open");
                SkinHelper.setNightMode(this, !isNight);
            }

            dayNightModeTv.setText(SkinHelper.isNightMode() ? R.string.setting_day_mode : R.string.setting_night_mode);
        }
    }

    private void gotoInterestSelectPage() {
        startActivity(new Intent(this, InterestKeywordSelectActivity.class));
    }

    public boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Reads the debuggable flag from the application info; any exception counts as not
            // debuggable.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 更新字号文字
     */
    private void updateFontSizText() {
        // The stored index picks the label directly from fontSizeTypes, loaded in onCreate.
        fontSizeTv.setText(fontSizeTypes[SettingManager.getFontSizeIndex(context)]);
    }

    /**
     * 更新红点
     */
    private void updateRedPoint() {
        // The dot shows only when the stored update version code is above the running build's. For
        // example, a stored 120 against an installed 118 shows it; with nothing stored the value
        // reads 0 and the dot stays hidden.
        int version = (int) SPUtils.get(this, "update_version_code", 0);
        if (version > BaseMainApplication.getInstance().getVersionCode()) {
            updateRedImageView.setVisibility(View.VISIBLE);
        } else {
            updateRedImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the third-party login manager, which handles its own sign-in
        // flows.
        thirdLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same tags used at registration, before context is set to null.
        UpdateControl.getInstance(context, this, "UserSettingActivity").unRegister("UserSettingActivity");
        thirdLoginManager.unRegister(UserSettingActivity.class.getName());
        context = null;
        if (updateObserver != null) {
            NotificationMgr.removeObserver("UPDATE_MESSAGE", updateObserver);
        }

        if (mHandler != null) {
            // Passing null drops every pending post, including a delayed about-page open and any
            // cache-size label update.
            mHandler.removeCallbacksAndMessages(null);
        }

        DialogFactory.dismiss(dialog);
        dialog = null;
    }
}
