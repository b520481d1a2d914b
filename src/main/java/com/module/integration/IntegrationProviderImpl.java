/*
 * A routed provider that exposes reward-task features through one string-keyed invoke entry point.
 * Other modules pass a method name and untyped args and get back a view, a task object or null.
 * Every method except get_banner, get_feature_list and destroy returns null while the integration
 * module is disabled. The first call that passes this check refreshes a session timestamp, and
 * destroy resets that flag along with the reading and watching accumulators. Reading, watching,
 * commenting, sharing and push-reading events are deduplicated through StorageUtil marks and then
 * reported to the shared IntegrationDailyTask singleton.
 */
package com.module.integration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.SettingInfo;
import com.alnedex.datasdk.model.WallInfo;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.BaseProvider;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.Task;
import com.module.base.config.SettingInfoConfig;
import com.module.im.R;
import com.module.integration.guide.GuideNewGuyLoginWindow;
import com.module.integration.guide.UpdateVersionRewardWindow;
import com.module.integration.net.NetImpl;
import com.module.integration.taskcenter.bean.TaskMgr;
import com.module.integration.taskcenter.task.IntegrationDailyTask;
import com.module.integration.taskcenter.task.IntegrationNewGuyTask;
import com.module.integration.taskcenter.task.IntegrationTask;
import com.module.integration.taskcenter.widget.TaskCenterEntranceBar;
import com.module.integration.util.FacebookShareUtil;
import com.module.integration.util.StorageUtil;
import com.module.integration.util.Util;
import com.module.integration.widget.common.IntegrationUserBanner;
import com.module.integration.widget.common.IntegrationUserFeatureList;

import org.json.JSONObject;

@Route(path = "/integration/IntegrationService")
public class IntegrationProviderImpl implements BaseProvider {

    private final String TAG = "IntegrationProviderImpl";
    private Context context;
    /**
     * Reading time gathered across documents toward the next news-read reward. Any excess over the
     * target carries over to the next reward.
     */
    private int textImageReadCount = 0;
    private int videoWatchCount = 0;
    /**
     * Stays set until destroy, so the session timestamp is refreshed once per provider lifetime.
     */
    private boolean storageInitialized = false;

    @Override
    public Object invoke(String method, Object... args) {
        // banner, feature-list and destroy calls skip the module-enabled check, so they still run
        // when the module is off.
        if (!"get_banner".equals(method) && !"get_feature_list".equals(method) && !"destroy".equals(method) && !CommonUtil.isModuleEnabled(":app_integration"))
            return null;

        if (!storageInitialized) {
            StorageUtil.updateSessionTimestamp(BaseMainApplication.getInstance());
            storageInitialized = true;
        }

        // args[0] is the document id, and the answer is returned as a boxed Boolean.
        if ("is_read_news".equals(method)) {
            return StorageUtil.isNewsRead(BaseMainApplication.getInstance(), (String) args[0]);
        } else if ("is_read_video".equals(method)) {
            return StorageUtil.isVideoRead(BaseMainApplication.getInstance(), (String) args[0]);
        } else if ("set_read_news".equals(method)) {
            StorageUtil.markNewsRead(BaseMainApplication.getInstance(), (String) args[0]);
        } else if ("set_read_video".equals(method)) {
            StorageUtil.markVideoRead(BaseMainApplication.getInstance(), (String) args[0]);
        } else if ("get_task_list".equals(method)) {
            // The task list request has no callback and its result is not returned; invoke yields
            // null.
            NetImpl.requestTaskList((OnDataLoadCallBack) null);
        } else if ("key_taskcenterentrancebar".equals(method)) {
            // Views and tasks built from context use the instance stored by init, so init must run
            // first.
            return new TaskCenterEntranceBar(context);
        } else if ("key_guidenewguyloginwindow".equals(method)) {
            return new GuideNewGuyLoginWindow(context);
        } else if ("get_wallet_info".equals(method)) {
            // Returns null with no request when logged out. Otherwise the request runs
            // asynchronously, invoke returns null, and the outcome is broadcast as an event.
            if (!CircleUserUtil.isLoggedIn()) {
                return null;
            }
            NetImpl.requestWalletInfo(new IRequestCallback<WallInfo>() {

                @Override
                public WallInfo parseResponse(JSONObject obj) {
                    // The raw JSON is cached per user only when code is 200, but it is parsed into
                    // a WallInfo either way.
                    boolean isSuccess = obj.optInt("code") == 200;
                    if (isSuccess) {
                        AccountManager.saveWalletInfo(BaseMainApplication.getInstance(), CircleUserUtil.getUserId(), obj.toString());
                    }

                    return WallInfo.Parser.parseObject(obj);
                }

                @Override
                public void onSuccess(Result data) {
                    {//更新数据
                        // Stores the wallet and broadcasts data=true. onFailure broadcasts the
                        // same action with data=false, so listeners hear back in both cases.
                        AccountManager.getInstance().setWallInfo((WallInfo) data.getData());
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("data", true);
                        EventEye.notifyObservers("ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED", null, bundle);
                    }
                }

                @Override
                public void onFailure(int ret, JSONObject obj, String desc) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("data", false);
                    EventEye.notifyObservers("ACTION_ON_BONUTPOINT_ACCOUNT_CHANGED", null, bundle);
                }
            });

        } else if ("get_banner".equals(method)) {
            SettingInfo settingInfo = SettingInfoConfig.getInstance(BaseMainApplication.getInstance()).getSettingInfo();
            int size = 0;
            if (null != settingInfo && null != settingInfo.bannerList) {
                size = settingInfo.bannerList.size();
            }
            // A banner is built only when settings hold at least one banner entry; args[0] must be
            // a FragmentActivity, which the banner attaches to.
            if (size == 0) return null;
            FragmentActivity context = (FragmentActivity) args[0];
            IntegrationUserBanner result = (IntegrationUserBanner) LayoutInflater.from(context).inflate(R.layout.integration_user_banner, null, false);
            result.initAutoScrollBanner();
            result.attach(context);
            return result;
        } else if ("fragment_on_hidden_changed".equals(method)) {
            // args[0] is the hidden flag and args[1] the banner, which may be null. A visible
            // fragment calls onResume on the banner and a hidden one calls onStop.
            boolean hidden = (boolean) args[0];
            IntegrationUserBanner banner = (IntegrationUserBanner) args[1];
            if (null != banner) {
                if (!hidden) {
                    banner.onResume();
                } else {
                    banner.onStop();
                }
            }

        } else if ("get_feature_list".equals(method)) {
            SettingInfo settingInfo = SettingInfoConfig.getInstance(BaseMainApplication.getInstance()).getSettingInfo();
            int size = 0;
            if (null != settingInfo && null != settingInfo.featureList) {
                size = settingInfo.featureList.size();
            }
            // Same rule as the banner: null when settings list no features, otherwise a list
            // inflated against the FragmentActivity in args[0].
            if (size == 0) return null;
            IntegrationUserFeatureList result = (IntegrationUserFeatureList) LayoutInflater.from((FragmentActivity) args[0]).inflate(R.layout.integration_user_feature_list, null, false);
            result.initSettingVerticalList();
            return result;
        } else if ("key_integrationnewguytask".equals(method)) {
            // Both task singletons are rebound to the stored context on every request.
            return IntegrationNewGuyTask.getInstance().bindContext(context);
        } else if ("key_integrationdailytask".equals(method)) {
            return IntegrationDailyTask.getInstance().bindContext(context);
        } else if ("key_iintegrationtask".equals(method)) {
            return new IntegrationTask(context);
        } else if ("key_facebookshareutil".equals(method)) {
            return FacebookShareUtil.getInstance();
        } else if ("add_up_read_text_image".equals(method)) {
            // args[0] is a Long duration and args[1] the document id. A document already marked
            // read adds no time.
            long readDur = (long) args[0];
            String docId = (String) args[1];

            if (StorageUtil.isNewsRead(context, docId)) {
                return null;
            }

            textImageReadCount += readDur;

            long readTarget = TaskMgr.getInstance().getNewsReadTarget();

            // Example: target 30, stored count 25 and readDur 10 give 35, so 5 carries over, the
            // daily READ_NEWS task is requested and only this document is marked read. Earlier
            // documents that added time stay unmarked.
            if (textImageReadCount >= readTarget) {
                textImageReadCount -= readTarget;

                IntegrationDailyTask.getInstance().bindContext(context);
                IntegrationDailyTask.getInstance().setActivity(BaseMainApplication.getInstance().getCurrentActivity());
                IntegrationDailyTask.getInstance().requestDailyTask(true, Task.READ_NEWS);
                StorageUtil.markNewsRead(BaseMainApplication.getInstance(), docId);
            }
        } else if ("add_up_read_video".equals(method)) {
            long watchDur = (long) args[0];
            String docId = (String) args[1];

            if (StorageUtil.isVideoRead(context, docId)) {
                return null;
            }

            // Uses the same accumulate-and-carry rule as reading, with the video watch target and
            // WATCH_VIDEO.
            videoWatchCount += watchDur;

            long watchTarget = TaskMgr.getInstance().getVideoWatchTarget();

            if (videoWatchCount >= watchTarget) {
                videoWatchCount -= watchTarget;

                IntegrationDailyTask.getInstance().bindContext(context);
                IntegrationDailyTask.getInstance().setActivity(BaseMainApplication.getInstance().getCurrentActivity());
                IntegrationDailyTask.getInstance().requestDailyTask(true, Task.WATCH_VIDEO);
                StorageUtil.markVideoRead(BaseMainApplication.getInstance(), docId);
            }
        } else if ("task_daily_news_comment".equals(method)) {
            String docId = (String) args[0];

            // Ids that are empty or at most 10 characters long are ignored.
            if (TextUtils.isEmpty(docId) || docId.length() <= 10) {
                return null;
            }

            // Commenting is deduplicated by args[2], not by the document id. The mark is written
            // before the task request, so a repeat call is ignored even if the request fails.
            String uniqueKey = (String) args[2];

            if (StorageUtil.isNewsCommented(BaseMainApplication.getInstance(), uniqueKey)) {
                return null;
            }

            StorageUtil.markNewsCommented(BaseMainApplication.getInstance(), uniqueKey);
            IntegrationDailyTask.getInstance().bindContext(context);
            IntegrationDailyTask.getInstance().setActivity(BaseMainApplication.getInstance().getCurrentActivity());
            IntegrationDailyTask.getInstance().requestDailyTask(true, Task.NEWS_COMMENT);
        } else if ("task_daily_news_share_to_fb".equals(method)) {
            String docId = (String) args[0];

            // A Facebook share is credited once per document id, marked before the request.
            if (StorageUtil.isFbShared(BaseMainApplication.getInstance(), docId)) {
                return null;
            }

            StorageUtil.markFbShared(BaseMainApplication.getInstance(), docId);
            IntegrationDailyTask.getInstance().bindContext(context);
            IntegrationDailyTask.getInstance().setActivity(BaseMainApplication.getInstance().getCurrentActivity());
            IntegrationDailyTask.getInstance().requestDailyTask(true, Task.SHARE_TO_FB);
        } else if ("task_daily_invite_friend".equals(method)) {

        } else if ("task_daily_news_read_push_news".equals(method)) {
            String docId = (String) args[0];
            // A push read is credited once per document id, marked before the request.
            if (StorageUtil.isPushRead(BaseMainApplication.getInstance(), docId)) {
                return null;
            }

            StorageUtil.markPushRead(BaseMainApplication.getInstance(), docId);
            IntegrationDailyTask.getInstance().bindContext(context);
            IntegrationDailyTask.getInstance().setActivity(BaseMainApplication.getInstance().getCurrentActivity());
            IntegrationDailyTask.getInstance().requestDailyTask(true, Task.READ_PUSH_NEWS);
        } else if ("task_daily_share_invite_code".equals(method)) {

            // Uses the foreground activity. args[0] is passed to both the share call and the copy
            // call.
            Activity activity = BaseMainApplication.getInstance().getCurrentActivity();
            Util.shareInvite(activity, (String) args[0], (String) args[1]);
            Util.copyInviteCode(activity, (String) args[0]);

        } else if ("destroy".equals(method)) {
            // Resets both accumulators and the session flag, so the next call refreshes the
            // timestamp again, then tears down both task singletons.
            textImageReadCount = 0;
            videoWatchCount = 0;
            storageInitialized = false;

            IntegrationDailyTask.getInstance().onDestroy();
            IntegrationNewGuyTask.getInstance().onDestroy();

        } else if ("key_updateversionrewardwindow".equals(method)) {
            // args[0] must be an Activity.
            return new UpdateVersionRewardWindow((Activity) args[0]);
        }
        // Action branches that return no value fall through to null.
        return null;
    }

    @Override
    public void init(Context context) {
        // Holds the context used by several invoke branches; those branches need it set first.
        this.context = context;
    }
}
