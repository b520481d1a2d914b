/*
 * Builds the "me" tab: the account header, wallet gold and level, the invite code, the
 * unread-message badge, the language row and a list of configured service entries. It routes each
 * tap to an activity, a web page or a dispatcher call. onCreateView inflates and initialises the
 * view only while rootView is null, so the observers added in initData are registered once and
 * removed in onDestroy. Account and wallet data come from AccountManager: refreshUser redraws the
 * profile and then calls refreshWallet. The walletInfoRequested flag limits the "get_wallet_info"
 * dispatch from onResume and onHiddenChanged to once, until a click or event clears it.
 */
package com.module.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.WallInfo;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.module.arouter.DispatcherUtils;
import com.module.arouter.IModule;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseFragment;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.ShareUtil;
import com.module.base.config.ConfigGuideTraffic;
import com.module.base.config.ConfigMgr;
import com.module.base.controller.MessageController;
import com.module.base.main.MainHomeBaseActivity;
import com.module.base.main.callbacks.IRefreshListener;
import com.module.base.router.AccountRouter;
import com.module.base.update.UpdateCommon;
import com.module.base.user.model.User;
import com.module.base.widget.BadgeView;
import com.module.base.widget.RoundImageView;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.guides.GuideTrafficActivity;
import com.module.news.guides.UserCollectActivity;
import com.module.news.history.UserHistoryActivity;
import com.module.news.interest.activity.InterestKeywordSelectActivity;
import com.module.news.offline.OfflineManager;
import com.module.news.offline.activity.OfflineDownloadActivity;
import com.module.news.service.InitiateTask;
import com.module.news.setting.CommonWebActivity;
import com.module.news.setting.LanguageActivity;
import com.module.news.setting.ThirdLoginActivity;
import com.module.news.setting.UserFeedbackNewActivity;
import com.module.news.setting.UserMessageActivity;
import com.module.news.setting.UserSettingActivity;
import com.module.news.subscription.channel.SubscriptionActivity;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

@Route(path="/news/me")
public class UserFragment extends BaseFragment implements View.OnClickListener, EventEye.IObserver, IModule {

    private CommonLog log = LogFactory.createLog();

    /**
     * Last user read from AccountManager, where null means logged out; refreshUser, refreshWallet
     * and openWithLoginCheck re-read it, and onClick decides between the profile page and login
     * from it.
     */
    private User user;

	/**
	 * Header views live inside user_info_rel and are looked up again by initUserInfo each time
	 * that container is re-inflated; goldLayout is null when the inflated layout has no gold
	 * block.
	 */
	private RoundImageView headPortrait;

	private TextView nicknameView;
	private TextView levelView;// 等级
	private TextView inviteCodeView;
	private LinearLayout goldLayout;
	private TextView goldCountView;

    // 最新版本消息提醒
    private TextView lastMsgRedPoint;
    // 未读消息数量
    private BadgeView msgBadge;

    /* 语言选择 */
    private TextView languageView;

    private AccountManager accountManager;

    /**
     * Created in initData and removed in onDestroy; the null checks there cover a destroy that
     * happens before initData ran.
     */
    private Observer userInfoObserver;
    private Observer loginStateObserver;
    private Observer newMessageObserver;
    private Observer newMessageClearObserver;

    /**
     * Views returned by the dispatcher for the two placeholders; bannerView is passed along on
     * hide/show changes, and featureListView decides whether the feature divider line shows.
     */
    private View bannerView;
    private View featureListView;

    /**
     * Set to true once "get_wallet_info" is dispatched from onResume or onHiddenChanged. It is set
     * back to false by guide-traffic clicks, openNewsDetail and a false
     * ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED, so the next resume or show fetches again.
     */
    private boolean walletInfoRequested = false;

    /**
     * Bound to the looper of the thread that constructs the fragment; observer callbacks post view
     * updates through it, and onDestroy drops everything still queued.
     */
    private Handler handler = new Handler();

    /**
     * Host activity when it implements IRefreshListener, otherwise null; every use checks for
     * null.
     */
    private IRefreshListener refreshListener;
    private CardView infoCard;

    /**
     * Kept apart from the fragment's own observer so a guide-traffic config change can drop the
     * cached config before the list is rebuilt.
     */
    private EventEye.IObserver guideTrafficObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String name, EventEye.CustomObservable observable, Bundle data) {
            if (getActivity() == null || getActivity().isFinishing())
                return;

            // Clearing the cache makes refreshGuideTraffic read the new config from ConfigMgr
            // instead of reusing the old object.
            guideTraffic = null;
            refreshGuideTraffic();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement IRefreshListener throws ClassCastException here; it
            // is caught, and the field stays null.
            refreshListener = (IRefreshListener) getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across later onCreateView calls and returned as is, so
        // initViews and initData, and with them the observer registration, run once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.tab_user, null);
            initViews(rootView);
            initData();
        }
        return rootView;
    }

    /**
     * Package-private so ScrollToBottomTask can find content_layout through it; initUserInfo and
     * refreshPlaceholders read this field, so it must be assigned before initViews runs.
     */
    View rootView;
    /**
     * Cached service-entry config, loaded lazily by refreshGuideTraffic and carried through saved
     * state under "ConfigGuideTraffic".
     */
    private ConfigGuideTraffic guideTraffic;

    /**
     * initUserInfo runs first because it inflates the header that later lookups and refreshUser
     * depend on; the rows below share this fragment as their click listener and are told apart by
     * id in onClick.
     */
    private void initViews(View parentView) {
        initUserInfo();

        refreshPlaceholders();

        lastMsgRedPoint = (TextView) parentView.findViewById(R.id.user_msg_red_point_last);
        msgBadge = (BadgeView) parentView.findViewById(R.id.user_msg_red_point);

        /* 语言 */
        RelativeLayout languageLayout = (RelativeLayout) parentView.findViewById(R.id.languageLayout);
        languageLayout.setOnClickListener(this);
        languageView = (TextView) parentView.findViewById(R.id.languageTv);

        RelativeLayout userHistoryRel = (RelativeLayout) parentView.findViewById(R.id.user_history);
        userHistoryRel.setOnClickListener(this);

        RelativeLayout offlineLayout = (RelativeLayout) parentView.findViewById(R.id.user_offline_layout);
        offlineLayout.setOnClickListener(this);

        RelativeLayout msgLayout= (RelativeLayout) parentView.findViewById(R.id.user_message_layout);
        msgLayout.setOnClickListener(this);

        RelativeLayout userScoreRel = (RelativeLayout) parentView.findViewById(R.id.user_score_rel);
        userScoreRel.setOnClickListener(this);

        RelativeLayout userFeaturRl = (RelativeLayout) parentView.findViewById(R.id.user_featured_rel);
        userFeaturRl.setOnClickListener(this);

        if (CommonUtil.isFeaturedHidden()){
            userFeaturRl.setVisibility(View.GONE);
        }

        refreshGuideTraffic();

        RelativeLayout userComicsRel = (RelativeLayout) parentView.findViewById(R.id.user_comics_collect_rel);
        userComicsRel.setOnClickListener(this);/*画集点击事件*/

        LinearLayout userCollectRel = (LinearLayout) parentView.findViewById(R.id.user_collect_rel);
        userCollectRel.setOnClickListener(this);

        RelativeLayout userFeedbackRel = (RelativeLayout) parentView.findViewById(R.id.user_feedback_rel);
        userFeedbackRel.setOnClickListener(this);

        RelativeLayout userSettingRel = (RelativeLayout) parentView.findViewById(R.id.user_setting_rel);
        userSettingRel.setOnClickListener(this);

        // The language row and its divider line follow the same switch, so both show or both hide.
        languageLayout.setVisibility(CommonUtil.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.user_center_line_tv).setVisibility(CommonUtil.isLanguageSwitchEnabled() ? View.VISIBLE : View.GONE);
        StatusBarUtil.addStatusBarHeight(parentView.findViewById(R.id.content_layout),2);
    }

	/**
	 * accountManager is assigned here, after initViews, so refreshUser must not run before this
	 * point.
	 */
	private void initData() {
		accountManager = AccountManager.getInstance();
        user = accountManager.getUser();
        refreshUser();

        // A language index outside the array, for example -1 or 5 with five entries, leaves the
        // layout's default text in place.
        int index = LanguageSetting.getLanguageIndex(getActivity().getApplicationContext());
        String[] languages = getResources().getStringArray(R.array.setting_language_list);
        if (index >= 0 && index < languages.length) {
            languageView.setText(languages[index]);
        }

        // Runs refreshUser directly on whichever thread NotificationMgr notifies from, then asks
        // for fresh wallet data.
        userInfoObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                log.d("userInfoObserver.update");
                refreshUser();
                DispatcherUtils.dispatch("get_wallet_info");
            }
        };

        loginStateObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {

                // Posted to the handler so the view updates run on its looper; "reset" is
                // dispatched before the user is redrawn and the wallet is requested again.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        DispatcherUtils.dispatch("reset");
                    	refreshUser();
                    	DispatcherUtils.dispatch("get_wallet_info");
                    }
                });

            }
        };

        newMessageObserver = new Observer() {

			@Override
			public void update(Observable o, Object arg) {
				try {
					Bundle bundle = (Bundle) arg;
					// Only the unread count is refreshed, posted to the handler; anything thrown
					// here is logged and the badge stays as it was.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							refreshMessageCount();
						}
					});
					
				} catch (Exception e) {
					log.i("Exception e: " + e.toString());
				}
			}
        };

        newMessageClearObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                try {
                    // The badge is hidden at once; the host cast fails when the activity is not a
                    // MainHomeBaseActivity, and that exception is caught and logged.
                    msgBadge.setVisibility(View.GONE);
                    ((MainHomeBaseActivity)getActivity()).updateUserBgExcludeMsg();
                } catch (Exception e) {
                    log.i("Exception e: " + e.toString());
                }
            }
        };

        // Topic names must match the removeObserver calls in onDestroy, and the EventEye names and
        // the "UserFragment" tag must match the unRegisterObserver calls.
        NotificationMgr.addObserver("USER_INFO_CHANGE",
                userInfoObserver);
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE",
                loginStateObserver);
        NotificationMgr.addObserver("NEW_MESSAGE",
                newMessageObserver);
        NotificationMgr.addObserver("NEW_MESSAGE_CLEAR",
                newMessageClearObserver);
        EventEye.registerObserver("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", "UserFragment", guideTrafficObserver);
        EventEye.registerObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", "UserFragment", this);
        EventEye.registerObserver("ACTION_ON_UPDATE_ACCOUNT", "UserFragment", this);
        EventEye.registerObserver("ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED", "UserFragment", this);
        EventEye.registerObserver("ACTION_GET_TAB_CHANGED", "UserFragment", this);
        EventEye.registerObserver("ACTION_AFTER_LOGIN", "UserFragment", this);
        EventEye.registerObserver("ACTION_UPDATE_LOCAL_USER", "UserFragment", this);
	}

    /**
     * Empties the header container and inflates either the integration layout, when integration is
     * enabled and available, or the default layout. The header fields are then re-bound to the new
     * views. It is called again after login, on a tab change and on a local user update, so a
     * change in the integration state swaps the layout.
     */
    private void initUserInfo() {
        RelativeLayout userInfoRel = (RelativeLayout) rootView.findViewById(R.id.user_info_rel);
        userInfoRel.removeAllViews();
        boolean userIntegration = CommonUtil.isIntegrationEnabled() && CircleUserUtil.isIntegrationAvailable();
        LayoutInflater.from(getContext()).inflate(userIntegration ? R.layout.tab_user_account_integration : R.layout.tab_user_account_default , userInfoRel);

        headPortrait = (RoundImageView) userInfoRel.findViewById(R.id.user_head_portrait);
        headPortrait.setOnClickListener(this);
        infoCard = (CardView) userInfoRel.findViewById(R.id.user_info_card);
        infoCard.setOnClickListener(this);
        nicknameView = (TextView) userInfoRel.findViewById(R.id.user_nickname);
        nicknameView.setOnClickListener(this);
        levelView = (TextView) userInfoRel.findViewById(R.id.user_level);
        inviteCodeView = (TextView)userInfoRel.findViewById(R.id.user_invite_code);
        goldLayout = (LinearLayout) userInfoRel.findViewById(R.id.user_center_gold_layout);
        if (goldLayout != null){
            // The gold text shows "---" in the me_gold format until refreshWallet has wallet data.
            String format = getResources().getString(R.string.me_gold);
            goldCountView = (TextView) goldLayout.findViewById(R.id.user_gold_count);
            goldCountView.setText(String.format(format,"---"));
        }
    }

    /**
     * Each placeholder is optional in the layout; when present, it is emptied and filled with
     * whatever view the dispatcher returns, so repeated calls never stack old views.
     */
    public void refreshPlaceholders() {
        ViewGroup contentLy = rootView.findViewById(R.id.integration_user_banner_placeholder);
        if (contentLy != null) {
            contentLy.removeAllViews();
            bannerView = (View) DispatcherUtils.dispatch("get_banner", getActivity());
            if (bannerView != null) {
                contentLy.addView(bannerView);
            }
        }

        ViewGroup featureLy = rootView.findViewById(R.id.integration_user_feature_list_placeholder);
        if (featureLy != null) {
            featureLy.removeAllViews();
            featureListView = (View) DispatcherUtils.dispatch("get_feature_list", getActivity());
            if (featureListView != null) {
                featureLy.addView(featureListView);
            }
        }

        // The divider follows featureListView: a null result from "get_feature_list" hides it.
        View featureLine = rootView.findViewById(R.id.integration_user_feature_list_placeholder_line);
        if (featureLine != null) {
            featureLine.setVisibility(featureListView == null ? View.GONE : View.VISIBLE);
        }
    }

	/**
	 * Skips all work when detached or finishing. A logged-out user gets user_default_avatar and
	 * the login tip; a logged-in user without an avatar gets user_center_head_default. Every call
	 * that passes the check ends in refreshWallet.
	 */
	private void refreshUser(){
        if (getActivity() == null || getActivity().isFinishing())
            return;

        user = accountManager.getUser();
        log.i("user: " + user);
        if(user == null) {
            if (headPortrait != null) {
                headPortrait.setImageResource(R.drawable.user_default_avatar);
            }

            if (nicknameView != null) {
                nicknameView.setText(getResources().getString(R.string.me_login_tip));
            }
        }else{
            if(headPortrait != null){
            	if(user != null && !TextUtils.isEmpty(user.avatar)){
            		// Glide loads the avatar into the view with user_center_head_default as its
            		// placeholder drawable.
            		GlideImageLoader.getInstance().loadImage(getContext(), headPortrait, user.avatar, R.drawable.user_center_head_default,0,false,true, false,null);
            	}else{
            		headPortrait.setImageResource(R.drawable.user_center_head_default);
            	}
            }

            if(nicknameView != null){
                // An empty user name falls back to a generic nickname string.
                if (StringUtils.isNotEmpty(user.userName)) {
                    nicknameView.setText(user.userName);
                } else {
                    nicknameView.setText(R.string.news_detail_nick_name);
                }
            }
        }

        refreshWallet();
    }

	/**
	 * Re-reads the user, and when logged out clears the stored wallet so an earlier account's gold
	 * is not shown. It then fills the gold, level and invite code from AccountManager's WallInfo,
	 * or shows dashes when there is none.
	 */
	private void refreshWallet() {
        user = accountManager.getUser();
        if (user == null)
            accountManager.setWallInfo(null);

        WallInfo wallInfo = null;
        if (accountManager != null) {
            wallInfo = accountManager.getWallInfo();
        }

        if (wallInfo != null) {
			if(goldCountView != null){
                // Gold over 99999 is shown as "99999+", for example "123456" becomes "99999+"
                // while "500" stays "500"; a value Integer.valueOf cannot parse throws, is caught,
                // and is shown unchanged.
                String goldStr = wallInfo.gold;
                try {
                    if (Integer.valueOf(wallInfo.gold) > 99999) {
                        goldStr = "99999+";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
				String format = getResources().getString(R.string.me_gold);
				goldCountView.setText(String.format(format,goldStr));
			}
			
			if(goldLayout != null){
				// The listener captures this WallInfo, so a click opens the URL from the last
				// refresh, not from later data.
				final WallInfo info = wallInfo;
				goldLayout.setOnClickListener(view -> onBalanceClick(info, view));
			}
			
			if (levelView != null) {
				// Level is shown as "Lv. " plus the value, for example "Lv. 3".
				levelView.setText("Lv. " + wallInfo.level);
                final WallInfo info = wallInfo;
                levelView.setOnClickListener(view -> onLevelClick(info, view));
			}
		} else { 
			if(goldCountView != null){
				String format = getResources().getString(R.string.me_gold);
				goldCountView.setText(String.format(format,"---"));
			}
			
			if (levelView != null) {
				levelView.setText("Lv. --");
			}
		}

        // Runs on both branches; with no wallet the invite code text becomes empty.
        updateInviteCode(wallInfo);
	}

	private void onBalanceClick(WallInfo info, View v) {
		// Mode "0" makes openWithLoginCheck send a logged-out user to login with this URL instead
		// of opening it.
		openWithLoginCheck("0", info.urlGoldFlow, "", "me_balance_click");
	}
	
	private void onLevelClick(WallInfo info, View v) {
        openWithLoginCheck("0", info.urlLevel, "", "me_level_click");
    }

    /**
     * Missing code or gold fields become empty strings, so the share dispatch always gets two
     * non-null strings; the click listener is replaced on every call with the current values.
     */
    private void updateInviteCode(WallInfo wallInfo) {
        if (inviteCodeView != null) {
            String inviteCode = "";
            String goldCount = "";
            if (wallInfo != null) {
                if (wallInfo.invitationCode != null)
                    inviteCode = wallInfo.invitationCode;
                if (wallInfo.gold != null)
                    goldCount = wallInfo.gold;
            }

            inviteCodeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            inviteCodeView.setText(inviteCode);

            final String inviteCodeStr = inviteCode;
            final String goldCountStr = goldCount;
            inviteCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DispatcherUtils.dispatch("task_daily_share_invite_code", inviteCodeStr, goldCountStr);
                    AnalysisProxy.onEvent(getContext(), "me_code_click");
                }
            });
        }
    }

    @Override
	public void onClick(View v) {
		// One listener serves every row. Service entries built by refreshGuideTraffic have no
		// fixed id, so they reach the final else, where onGuideTrafficClick checks their tag.
		int id = v.getId();

		// The avatar, nickname and card all open the user's home page when logged in, or the
		// third-party login screen when not.
		if (id == R.id.user_head_portrait || id == R.id.user_nickname || id == R.id.user_info_card) {
			if (user != null) {
				AccountRouter.openUserHome(getActivity(),user.userId,user.userName,user.avatar);
			} else {
                Intent intent;
				intent = new Intent(getActivity(),ThirdLoginActivity.class);
				startActivity(intent);
				AnalysisProxy.onEvent(getContext(), "me_login_click");
			}
		} else if (id == R.id.user_info_rel) {
            if (user != null) {
                AnalysisProxy.onEvent(getContext(), "me_personalPage");
            }
        } else if (id == R.id.languageLayout) {
            startActivity(new Intent(getContext(), LanguageActivity.class));
        } else if (id == R.id.user_history) {

            // isQuickClick keyed by the row id drops a repeated tap so the history screen is not
            // opened twice.
            if (CommonUtils.isQuickClick(R.id.user_history))
                return;
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent userNewsIntent = new Intent(getActivity(),
                        UserHistoryActivity.class);
                getActivity().startActivity(userNewsIntent);
            }
            AnalysisProxy.onEvent(getContext(), "me_historialc_click");

        }// 离线缓存
        else if (id == R.id.user_offline_layout) {
            if (CommonUtils.isQuickClick(R.id.user_offline_layout))
                return;
            if (getActivity() != null && !getActivity().isFinishing()) {
                startActivity(new Intent(getActivity(), OfflineDownloadActivity.class));
                AnalysisProxy.onEvent(getContext(), "offline_reading_tab");
            }
        }
		// 消息
		else if (id == R.id.user_message_layout) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				Intent msgIntent = new Intent(getActivity(),
						UserMessageActivity.class);
                 // Marks the message screen as opened from this fragment via the "path" extra.
                 msgIntent.putExtra("path", "pathFromUF");
                getActivity().startActivity(msgIntent);
			}
		}
		// 画集
		else if (id == R.id.user_comics_collect_rel) {
            // Common parameters are updated before the subscription screen opens.
            CommonParams.getInstance().update();
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent subscribe = new Intent(getActivity(), SubscriptionActivity.class);
                getActivity().startActivity(subscribe);
            }
        }
        // 我的收藏
        else if (id == R.id.user_collect_rel) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Intent userNewsIntent = new Intent(getActivity(),
                        UserCollectActivity.class);
                getActivity().startActivity(userNewsIntent);
                AnalysisProxy.onEvent(getContext(), "me_favorite");
            }
        }
		// 意见反馈
		else if (id == R.id.user_feedback_rel) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				Intent msgIntent = new Intent(getActivity(),
                        UserFeedbackNewActivity.class);
                getActivity().startActivity(msgIntent);
                AnalysisProxy.onEvent(getContext(), "me_feedback");
			}
		}
		// 设置
		else if (id == R.id.user_setting_rel) {
            if (getActivity() != null && !getActivity().isFinishing()) {
				Intent msgIntent = new Intent(getActivity(),
                        UserSettingActivity.class);
				getActivity().startActivity(msgIntent);
			}
		}
		// 兴趣选择 
		else if (id == R.id.user_interest_rel) {
		    AnalysisProxy.onEvent(getActivity(), "me_interest");
		    openInterestSelect();
        }
        // 服务入口
        else {
            // Any id not matched above lands here; views without a GuideTrafficItem tag are
            // ignored there.
            onGuideTrafficClick(v);
        }
	}

	private void openInterestSelect() {
        Intent intent = new Intent(getActivity(), InterestKeywordSelectActivity.class);
	    getActivity().startActivity(intent);
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Shows the new-version dot, refreshes the unread badge and starts page analytics. Weather is
	 * requested again when the stored request time is more than one hour away from now in either
	 * direction, for example 90 minutes gives 5,400,000 ms > 3,600,000 ms.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(UpdateCommon.hasNewVersion(getActivity().getApplicationContext())){
			lastMsgRedPoint.setVisibility(View.VISIBLE);
		}else{
			lastMsgRedPoint.setVisibility(View.GONE);
		}
		refreshMessageCount();
        AnalysisProxy.onPageStart("UserFragment");
        long ltime = SharedPreferenceStorage.getLong(BaseMainApplication.getInstance(), "request_weather_time_ms");
        long ltimeCurr = System.currentTimeMillis();
        if (Math.abs(ltime - ltimeCurr) > 60 * 60 * 1000) {
            // 距上次请求天气超过一小时
            InitiateTask.getInstance().requestWeather();
        }

        // Wallet data is requested once until walletInfoRequested is cleared again.
        if (!walletInfoRequested) {
            walletInfoRequested = true;
            DispatcherUtils.dispatch("get_wallet_info");
        }

        // The host scrolls back to its default position only when this fragment is currently
        // visible.
        if (isVisible() && refreshListener != null) {
            refreshListener.scrollToDefault();
        }
	}

	/**
	 * Reads the unread count, which needs an attached activity. For example 150 shows "99+", 7
	 * shows "7", and 0 or less hides the badge.
	 */
	private void refreshMessageCount() {
        int msgCount = MessageController.getUnreadCount(getActivity().getApplicationContext());
        LogFactory.createLog("@@").i("msgCount = " + msgCount);
        if (msgCount > 0) {
            msgBadge.setVisibility(View.VISIBLE);
            if (msgCount > 99) {
                msgBadge.setText("99+");
            } else {
                msgBadge.setText(String.valueOf(msgCount));
            }
        } else {
            msgBadge.setVisibility(View.GONE);
        }
    }

	@Override
	public void onPause() {
		super.onPause();
        AnalysisProxy.onPageEnd("UserFragment");
	}

	@Override
	public void onDestroy() {
        // Removes exactly the registrations made in initData, with the same names and tag.
        EventEye.unRegisterObserver("ACTION_ON_GUIDE_TRAFFIC_CONGFIG_CHANGED", "UserFragment", guideTrafficObserver);
        EventEye.unRegisterObserver("ACTION_ON_INTEGRATION_SETTING_CHANGED", "UserFragment", this);
        EventEye.unRegisterObserver("ACTION_ON_UPDATE_ACCOUNT", "UserFragment", this);
        EventEye.unRegisterObserver("ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED", "UserFragment", this);
        EventEye.unRegisterObserver("ACTION_GET_TAB_CHANGED", "UserFragment", this);
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", "UserFragment", this);
        EventEye.unRegisterObserver("ACTION_UPDATE_LOCAL_USER", "UserFragment", this);
        if (userInfoObserver != null) {
            NotificationMgr.removeObserver("USER_INFO_CHANGE",
                    userInfoObserver);
        }

        if (loginStateObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE",
                    loginStateObserver);
        }

        if (newMessageObserver != null) {
            NotificationMgr.removeObserver("NEW_MESSAGE",
                    newMessageObserver);
        }
        if (newMessageClearObserver != null) {
            NotificationMgr.removeObserver("NEW_MESSAGE_CLEAR",
                    newMessageClearObserver);
        }
        // Drops posted refreshes so they cannot touch views after the fragment is destroyed.
        if(handler != null){
        	handler.removeCallbacksAndMessages(null);
        }
        // The OfflineManager instance is released when the fragment is destroyed.
        OfflineManager.getInstance().release();
        super.onDestroy();
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
        // Every hide or show is passed to the dispatcher together with the current banner view,
        // which may be null.
        DispatcherUtils.dispatch("fragment_on_hidden_changed", hidden, bannerView);
        // On becoming visible, the host scrolls to default and wallet data is fetched if not yet
        // requested.
        if (!hidden) {
			if (refreshListener != null) {
                refreshListener.scrollToDefault();
            }

            if (!walletInfoRequested) {
                walletInfoRequested = true;
                DispatcherUtils.dispatch("get_wallet_info");
            }
        }
	}

    /**
     * Uses the cached config or loads it from ConfigMgr, then rebuilds the user_guide_traffic
     * container from scratch. Items whose type is not web, guide or browser are skipped.
     */
    private void refreshGuideTraffic() {
        if (guideTraffic == null) {
            ConfigMgr configMgr = ConfigMgr.getInstance(BaseMainApplication.getInstance());
            guideTraffic = configMgr.getGuideTraffic();
        }

        int count = 0;
        if (guideTraffic != null && guideTraffic.items != null) {
            count = guideTraffic.items.size();
        }

        LinearLayout trafficHost = (LinearLayout) rootView.findViewById(R.id.user_guide_traffic);
        trafficHost.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int index = 0; index < count; index++) {
            int actionType = guideTraffic.items.get(index).type;
            if (actionType != ConfigGuideTraffic.GuideTrafficItem.TYPE_WEB
                && actionType != ConfigGuideTraffic.GuideTrafficItem.TYPE_GUIDE
                && actionType != ConfigGuideTraffic.GuideTrafficItem.TYPE_BROWSER
            ) {
                continue;
            }

            View child = inflater.inflate(R.layout.tab_user_service_template, trafficHost, false);
            // An empty item title falls back to the user_service string.
            String title = TextUtils.isEmpty(guideTraffic.items.get(index).title) ? getString(R.string.user_service) : guideTraffic.items.get(index).title;
            String iconUrl = guideTraffic.items.get(index).iconUrl;
            TextView titleHost = (TextView) child.findViewById(R.id.title);
            titleHost.setText(title);
            // The gap line depends on the item's position in the full config list, not among shown
            // rows: item 0 has no gap line and every later item has one.
            child.findViewById(R.id.gap_line).setVisibility(index > 0 ? View.VISIBLE : View.GONE);
            RequestOptions options = new RequestOptions();
            // Glide shows user_servicios_img while loading and when the icon URL fails.
            options.placeholder(R.drawable.user_servicios_img).error(R.drawable.user_servicios_img);
            Glide.with(BaseMainApplication.getInstance()).load(iconUrl).apply(options).into((ImageView) child.findViewById(R.id.icon));
            // The item stored as the tag is what onGuideTrafficClick reads to decide where to go.
            child.setTag(guideTraffic.items.get(index));
            child.setOnClickListener(this);
            trafficHost.addView(child);
        }
        // The divider below the list shows whenever the config has at least one item.
        rootView.findViewById(R.id.user_guide_traffic_line).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears walletInfoRequested so the wallet is fetched again on return. Items needing login
     * open ThirdLoginActivity with the item when logged out. Web and browser items append ltk, uid
     * and a timestamp to the URL, then open CommonWebActivity or an ACTION_VIEW intent; guide
     * items open GuideTrafficActivity.
     */
    private void onGuideTrafficClick(View v) {
        Object object = v.getTag();
        if (!(object instanceof ConfigGuideTraffic.GuideTrafficItem))
            return;

        walletInfoRequested = false;
        ConfigGuideTraffic.GuideTrafficItem item = (ConfigGuideTraffic.GuideTrafficItem) object;
        if (item.needLogin() && accountManager.getUser() == null) {
            ThirdLoginActivity.start(getActivity(), item);
            return;
        }

        if (item.type == ConfigGuideTraffic.GuideTrafficItem.TYPE_WEB) {
            String url = item.url;
            try {
                String ltk = CommonParams.getInstance().getLtk();
                // ltk is added URL-encoded only when non-empty; an encoding failure is caught, and
                // the URL goes on without it.
                if (!TextUtils.isEmpty(ltk)) {
                    url = ShareUtil.addQueryParam(url, "ltk", URLEncoder.encode(ltk, "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String uid = CommonParams.getInstance().getUid();
            url = ShareUtil.addQueryParam(url, "uid", uid);
            // The current time in milliseconds as the "random" parameter makes each opened URL
            // differ.
            url = ShareUtil.addQueryParam(url, "random", "" + System.currentTimeMillis());
            Intent intent = new Intent(getActivity(), CommonWebActivity.class);
            intent.putExtra("extra_from", 5);
            intent.putExtra("title", item.title);
            intent.putExtra("url", url);
            getActivity().startActivity(intent);
        } else if (item.type == ConfigGuideTraffic.GuideTrafficItem.TYPE_GUIDE) {
            GuideTrafficActivity.start(getActivity(), item);
        } else if (item.type == ConfigGuideTraffic.GuideTrafficItem.TYPE_BROWSER) {
            // Exceptions while building or starting the VIEW intent, such as no app to handle the
            // URL, are caught and printed.
            try {
                String url = item.url;
                try {
                    String ltk = CommonParams.getInstance().getLtk();
                    if (!TextUtils.isEmpty(ltk)) {
                        url = ShareUtil.addQueryParam(url, "ltk", URLEncoder.encode(ltk, "UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String uid = CommonParams.getInstance().getUid();
                url = ShareUtil.addQueryParam(url, "uid", uid);
                url = ShareUtil.addQueryParam(url, "random", "" + System.currentTimeMillis());
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri web = Uri.parse(url);
                intent.setData(web);
                // FLAG_ACTIVITY_NEW_TASK is added to the browser intent before it is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // Reads the config under the same key that onSaveState writes.
        guideTraffic = savedInstanceState.getParcelable("ConfigGuideTraffic");
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);

        outState.putParcelable("ConfigGuideTraffic", guideTraffic);
    }

    /**
     * Drops quick repeat clicks, re-reads the user, then opens the page without a check for mode
     * "1". Any other mode opens it only when logged in, and otherwise sends the URL to login. url
     * and title are passed on as openNewsDetail's first two arguments.
     */
    private void openWithLoginCheck(String mode, String url, String title, String analytics) {
        if(CommonUtils.isQuickClick()){
            return;
        }

        user = accountManager.getUser();
        if ("1".equals(mode)) {
            openNewsDetail(url, title, analytics);
            return;
        }
        if (user != null) {
            openNewsDetail(url, title, analytics);
        } else {
            openThirdLogin(url);
        }
    }

    private void openThirdLogin(String url) {
		Intent intent = new Intent(getActivity(), ThirdLoginActivity.class);
        // The URL rides along as an extra on the login intent.
        intent.putExtra("url", url);
        startActivity(intent);

	}

    private void openNewsDetail(String nid, String url, String analytics) {
        // Leaving for the page clears walletInfoRequested so the wallet is fetched again on
        // return.
        walletInfoRequested = false;
        NewsDetailController.openWebPageFrom(getActivity(), nid, url, true, 8);
        AnalysisProxy.onEvent(getContext(), analytics);
    }

    public void onModuleTabChecked(){
        AnalysisProxy.onEvent(getContext(),"tab_Me");
    }

    @Override
    public Object invoke(String method, Object... args) {
        try {
            if("onModuleTabChecked".equals(method)){
                onModuleTabChecked();
            } else if ("onModuleTabClicked".equals(method)) {
                onModuleTabClicked((String)args[0]);
            } else if ("isListScrolling".equals(method)) {
                return isListScrolling();
            } else if ("onListScrollChanged".equals(method)) {
                return onListScrollChanged((Boolean) args[0]);
            } else if ("onScrollToDefault".equals(method)) {
                onScrollToDefault();
            } else if ("onSkinChanged".equals(method)) {
                onSkinChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void onModuleTabClicked(String tag) {

    }

    public boolean onListScrollChanged(boolean isTop) {
        return false;
    }

    public boolean isListScrolling() {
        return false;
    }

    public void onScrollToDefault() {

    }

    public void onSkinChanged() {

    }

    @Override
    public void onUpdate(final String observableName, EventEye.CustomObservable observable, Bundle data) {
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if ("ACTION_ON_UPDATE_ACCOUNT".equals(observableName)) {
            DispatcherUtils.dispatch("get_wallet_info");
        } else if ("ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED".equals(observableName)) {
            // A missing bundle counts as false: true redraws the wallet and marks it requested,
            // while false marks it unrequested so the next resume or show dispatches
            // "get_wallet_info".
            boolean flag = data != null && data.getBoolean("data");
            if (flag)
                refreshWallet();

            walletInfoRequested = flag;
        } else if ("ACTION_AFTER_LOGIN".equals(observableName)) {
            initUserInfo();
            refreshUser();
            refreshPlaceholders();
        } else if ("ACTION_GET_TAB_CHANGED".equals(observableName)) {
            initUserInfo();
            refreshUser();
            refreshPlaceholders();
        } else if ("ACTION_ON_INTEGRATION_SETTING_CHANGED".equals(observableName)) {
            refreshPlaceholders();
        } else if ("ACTION_UPDATE_LOCAL_USER".equals(observableName)) {
            initUserInfo();
            refreshUser();
        }
    }
}
