package com.module.base.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alnedex.core.download.down.DownloadManager;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.R;
import com.module.base.common.CommonUtil;
import com.module.base.setting.ui.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;


/**
 * The update prompt: asks the server for the newest version, remembers it for the red points,
 * offers it in a dialog, and takes the user to Google Play or downloads and installs the APK.
 * Screens register under a tag with getInstance and leave with unRegister; the dialog is shown
 * on the screen that registered last.
 */
public class UpdateControl {

    /**
     * The dialog may be put off ("Later").
     */
    public static final int UI_STYLE_OPTIONAL = 0;

    private static UpdateControl instance;

    private final Context appContext;
    private final HashMap<String, WeakReference<Context>> screens = new HashMap<>();
    private WeakReference<Context> lastScreen = new WeakReference<>(null);
    private Dialog dialog;

    private UpdateControl(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized UpdateControl getInstance(Context context, Context screen, String tag) {
        if (instance == null) {
            instance = new UpdateControl(context);
        }
        instance.register(screen, tag);
        return instance;
    }

    private void register(Context screen, String tag) {
        if (screen != null && tag != null) {
            WeakReference<Context> ref = new WeakReference<>(screen);
            screens.put(tag, ref);
            lastScreen = ref;
        }
    }

    public void unRegister(String tag) {
        WeakReference<Context> ref = screens.remove(tag);
        if (ref != null && ref == lastScreen) {
            lastScreen = new WeakReference<>(null);
            DialogFactory.dismiss(dialog);
            dialog = null;
        }
    }

    public int getUiStyle() {
        return UI_STYLE_OPTIONAL;
    }

    /**
     * Asks the server for the newest version. A check the user started shows the dialog, or says
     * that this version is the newest; the others only update what the screens show.
     */
    public void checkUpdate(final boolean isUserRequest, Context context) {
        XZDataAgent.checkNewVersion(UpdateCommon.getVersionCode(appContext), new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                try {
                    return AccountDao.parseVersion(json);
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public void onSuccess(Result result) {
                VersionData versionData = (VersionData) result.getData();
                UpdateCommon.saveVersion(appContext, versionData);
                notifyScreens(isUserRequest, versionData);
                if (isUserRequest) {
                    if (UpdateCommon.isNewer(appContext, versionData)) {
                        showUpdateDialog(true, getUiStyle(), versionData);
                    } else {
                        Toast.makeText(appContext, R.string.update_latest_version, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String message) {
                if (isUserRequest) {
                    Toast.makeText(appContext, R.string.update_check_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void notifyScreens(boolean isUserRequest, VersionData versionData) {
        Bundle update = new Bundle();
        update.putBoolean("isUserRequest", isUserRequest);
        NotificationMgr.notify("UPDATE_MESSAGE", update);
        if (UpdateCommon.isNewer(appContext, versionData)) {
            Bundle label = new Bundle();
            label.putParcelable("UPDATE_MESSAGE", versionData);
            NotificationMgr.notify("LABEL_UPDATE_MESSAGE", label);
        }
    }

    /**
     * Offers a version newer than the running one on the screen registered last.
     */
    public void showUpdateDialog(boolean isUserRequest, int uiStyle, final VersionData versionData) {
        UpdateCommon.saveVersion(appContext, versionData);
        if (!UpdateCommon.isNewer(appContext, versionData)) {
            return;
        }
        Context screen = lastScreen.get();
        if (screen == null || (screen instanceof Activity && ((Activity) screen).isFinishing())) {
            return;
        }
        DialogFactory.dismiss(dialog);
        String title = screen.getString(R.string.update_dialog_title,
                versionData.versionName == null ? "" : versionData.versionName);
        dialog = DialogFactory.createConfirmDialog(screen, title, versionData.updateMessage,
                screen.getString(R.string.update_dialog_later), screen.getString(R.string.update_dialog_update),
                (d, which) -> {
                    if (versionData.updateType == VersionData.TYPE_GOOGLE_PLAY) {
                        CommonUtil.openGooglePlay(screen instanceof Activity ? (Activity) screen : null, versionData);
                    } else if (UpdateCommon.isApkExists(appContext, versionData)) {
                        install(versionData);
                    } else {
                        download(versionData, true);
                    }
                });
        if (dialog != null && uiStyle != UI_STYLE_OPTIONAL) {
            dialog.setCancelable(false);
        }
    }

    /**
     * Opens the system installer on the downloaded APK, handed over as a content URI that the
     * installer may read (the app's FileProvider, res/xml/update_paths.xml).
     */
    public void install(VersionData versionData) {
        File apk = UpdateCommon.getApkFile(appContext, versionData);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        appContext.startActivity(intent);
    }

    /**
     * Downloads the APK to its place with the app's download manager (one download per URL)
     * and, when installAfter, installs it once it is there.
     */
    public void download(final VersionData versionData, final boolean installAfter) {
        if (versionData == null || TextUtils.isEmpty(versionData.downloadUrl)) {
            return;
        }
        boolean started = DownloadManager.getDownloadManager(appContext).download(versionData.downloadUrl,
                UpdateCommon.getApkFile(appContext, versionData), new DownloadManager.DownloadListener() {
                    @Override
                    public void onProgress(String url, long downloaded, long total) {
                    }

                    @Override
                    public void onFinished(String url, File file) {
                        if (installAfter) {
                            install(versionData);
                        }
                    }

                    @Override
                    public void onFailed(String url, Exception e) {
                        Toast.makeText(appContext, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
                    }
                });
        if (started) {
            Toast.makeText(appContext, R.string.update_downloading, Toast.LENGTH_SHORT).show();
        }
    }
}
