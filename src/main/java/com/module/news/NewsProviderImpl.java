package com.module.news;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.arouter.BaseProvider;
import com.module.base.application.BaseMainApplication;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.lock.biz.LockSourceCardManager;
import com.module.news.service.KeepAliveService;

/**
 * The news module's service ("/news/NewsService"): other modules reach news screens and news
 * tasks through invoke with an action name instead of importing these classes. Arguments are
 * positional and cast unchecked; actions this module does not serve return null, so
 * DispatcherUtils goes on to the next module.
 */
@Route(path = "/news/NewsService")
public class NewsProviderImpl implements BaseProvider {

    /**
     * The running source-card schedule, replaced by each "timingRequestSourceCardConfig".
     */
    private static final Handler sourceCardHandler = new Handler(Looper.getMainLooper());
    private static Runnable sourceCardTask;

    @Override
    public void init(Context context) {

    }

    @Override
    public Object invoke(String action, Object... args) {
        if ("startNewsDetail".equals(action)) {
            // (context, FlowNewsinfo): opens the item's detail screen by its link_type.
            NewsDetailController.startNewsDetailDefault((Context) args[0], (FlowNewsinfo) args[1]);
        } else if ("externalH5ToDetail".equals(action)) {
            // (context, FlowNewsinfo, DeepLinkInfo): a deep link from a web page or another app.
            NewsDetailController.startNewsDetailFromDeepLink((Context) args[0], (FlowNewsinfo) args[1], (DeepLinkInfo) args[2]);
        } else if ("push_start_loading".equals(action)) {
            // An ordinary start from the launcher: the push keep-alive service starts with the app.
            Context appContext = BaseMainApplication.getInstance();
            appContext.startService(new Intent(appContext, KeepAliveService.class));
        } else if ("timingRequestSourceCardConfig".equals(action)) {
            // (context, interval in seconds): the lock-screen source cards are requested again
            // every interval from now on.
            scheduleSourceCardRequest(((Context) args[0]).getApplicationContext(), ((Number) args[1]).longValue());
        }
        return null;
    }

    private static void scheduleSourceCardRequest(final Context appContext, final long intervalSeconds) {
        if (sourceCardTask != null) {
            sourceCardHandler.removeCallbacks(sourceCardTask);
        }
        sourceCardTask = new Runnable() {
            @Override
            public void run() {
                LockSourceCardManager.loadSources(appContext);
                sourceCardHandler.postDelayed(this, intervalSeconds * 1000);
            }
        };
        sourceCardHandler.postDelayed(sourceCardTask, intervalSeconds * 1000);
    }
}
