/*
 * Does no work on a start command and only returns START_STICKY, which asks the system to recreate
 * the service after killing it; onBind returns null, so it can be started but not bound.
 */
package com.module.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 保活服务 ("/news/service_keep_alive"): 应用从桌面正常启动时由新闻模块启动
 * (NewsProviderImpl "push_start_loading"), 系统回收后会重新创建, 使推送所在进程保持运行。
 */
@Route(path = "/news/service_keep_alive")
public class KeepAliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
