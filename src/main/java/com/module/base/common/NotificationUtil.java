package com.module.base.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.deeplink.DeepLinkInfo;
import com.module.base.push.gcm.model.PushMessage;
import com.module.base.router.CommonRouter;
import com.module.base.update.PushUpdateData;
import com.module.base.update.VersionData;

/**
 * System notifications of the app, all on the channel "CHANNEL_ID_DEFAULT": chat and friend
 * pushes (one id per kind and sender, see MessageController.getNotificationId) and news pushes,
 * whose click opens the main screen with the news as a link to its detail screen.
 */
public class NotificationUtil {

    public static final String CHANNEL_ID_DEFAULT = "CHANNEL_ID_DEFAULT";

    /**
     * The channel must exist before a notification is posted on Android O and later.
     */
    public static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(CHANNEL_ID_DEFAULT) == null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID_DEFAULT,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts a notification under id; a later one with the same id replaces it. An empty ticker or
     * sub text is left out; priority is a NotificationCompat priority (2 = PRIORITY_MAX).
     */
    public static void showNotification(Context context, int id, Bitmap largeIcon, PendingIntent pendingIntent,
                                        String title, String content, String ticker, String subText, int priority) {
        createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_DEFAULT);
        builder.setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(largeIcon != null ? largeIcon
                        : BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(priority)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        if (!TextUtils.isEmpty(subText)) {
            builder.setSubText(subText);
        }
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    /**
     * A news push as a notification (id from its content id). The click opens the main screen,
     * which opens the news detail by its link type, as for a link from outside.
     */
    public static void showNewsNotification(Context context, FlowNewsinfo newsinfo, PushMessage message) {
        if (newsinfo == null) {
            return;
        }
        DeepLinkInfo linkInfo = new DeepLinkInfo();
        linkInfo.type = 1;
        linkInfo.contentId = newsinfo.content_id;
        linkInfo.linkType = newsinfo.link_type;
        linkInfo.contentType = newsinfo.content_type;
        Intent intent = new Intent(context, CommonRouter.getActivityClass("/app/home"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_external_link_info", linkInfo);
        int id = newsinfo.content_id != null ? newsinfo.content_id.hashCode() : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        String source = message != null ? message.source : newsinfo.source;
        showNotification(context, id, null, pendingIntent, newsinfo.title, newsinfo.desc,
                newsinfo.title, source, NotificationCompat.PRIORITY_HIGH);
    }

    /**
     * An update push as a notification, when it offers a newer version than this one. The click
     * opens the app's store page (Google Play updates) or the download link.
     */
    public static void showUpdateNotification(Context context, PushUpdateData update) {
        if (update == null || update.versionCode <= BaseMainApplication.getInstance().getVersionCode()) {
            return;
        }
        Uri uri = update.updateType == VersionData.TYPE_GOOGLE_PLAY || TextUtils.isEmpty(update.downloadUrl)
                ? Uri.parse("market://details?id=" + context.getPackageName())
                : Uri.parse(update.downloadUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = ("update_" + update.versionCode).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = !TextUtils.isEmpty(update.title) ? update.title : context.getString(R.string.app_name);
        showNotification(context, id, null, pendingIntent, title, update.content, title, update.versionName,
                NotificationCompat.PRIORITY_DEFAULT);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
