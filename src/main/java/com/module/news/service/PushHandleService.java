/*
 * Passes at most one message per start command directly to the handler within onStartCommand, then
 * asks to stop. A start without an intent or without the extra is simply stopped.
 */
package com.module.news.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.push.gcm.PushMessageHandler;

/**
 * 推送消息处理服务 ("/news/service_message_handle"): Intent 的 "message" 是一条推送的原始内容,
 * 交给 PushMessageHandler 处理(通知、弹窗、配置), 处理完后服务自行停止。
 */
@Route(path = "/news/service_message_handle")
public class PushHandleService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                PushMessageHandler.handlePushResponse(getApplicationContext(), message);
            }
        }
        // Passing startId stops the service only when this is the latest start request.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
