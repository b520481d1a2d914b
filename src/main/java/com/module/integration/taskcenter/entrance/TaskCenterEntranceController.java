package com.module.integration.taskcenter.entrance;

import android.content.Context;
import android.view.View;

import com.alnedex.datasdk.model.WallInfo;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.AccountManager;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.LoginController;
import com.module.integration.R;
import com.module.integration.net.NetImpl;
import com.module.integration.taskcenter.widget.TaskCenterEntranceBar;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Drives the task centre entrance bar on the feed: its title (the wallet's gold for a signed-in
 * user, an invitation to sign in otherwise), entering the task centre (signing in first, with
 * extra_from 3, so the bar opens it once signed in), and closing it for the rest of the day.
 */
public class TaskCenterEntranceController implements TaskCenterEntranceBar.OnBarClickListener {

    /**
     * extra_from of the sign-in started from the bar.
     */
    public static final int FROM_ENTRANCE_BAR = 3;
    private static final String KEY_CLOSE_DAY = "key_entrance_close_day";

    private final Context context;
    private final TaskCenterEntranceBar bar;

    public TaskCenterEntranceController(Context context, TaskCenterEntranceBar bar) {
        this.context = context;
        this.bar = bar;
        bar.setOnBarClickListener(this);
        refresh();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public boolean isClosedToday() {
        return today().equals(TaskCenterEntranceSharedPref.getString(context, KEY_CLOSE_DAY, ""));
    }

    /**
     * Shows the bar unless it was closed today, with the wallet's gold once it is known.
     */
    public void refresh() {
        if (isClosedToday()) {
            bar.setVisible(View.GONE);
            return;
        }
        bar.setNetVisible();
        if (!CircleUserUtil.isLoggedIn()) {
            bar.setTitle(context.getString(R.string.integration_task_center_entrance_title_login));
            return;
        }
        showWallet(AccountManager.getInstance().getWallInfo());
        NetImpl.requestWalletInfo(new IRequestCallback<WallInfo>() {
            @Override
            public Object parseResponse(JSONObject json) {
                return WallInfo.Parser.parseObject(json);
            }

            @Override
            public void onSuccess(Result result) {
                WallInfo wallInfo = (WallInfo) result.getData();
                AccountManager.getInstance().setWallInfo(wallInfo);
                showWallet(wallInfo);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
            }
        });
    }

    private void showWallet(WallInfo wallInfo) {
        if (wallInfo == null) {
            bar.setTitle(context.getString(R.string.integration_task_center_entrance_title));
        } else {
            bar.setTitle(context.getString(R.string.integration_task_center_entrance_title_gold, wallInfo.gold));
        }
    }

    /**
     * Signed in from the bar: go on into the task centre.
     */
    public void onLoginSuccess() {
        openTaskCenter();
    }

    /**
     * Back from a task centre page: the wallet may have changed.
     */
    public void onWebClose() {
        refresh();
    }

    private void openTaskCenter() {
        Context host = BaseMainApplication.getInstance().getCurrentActivity();
        CommonWebViewController.openWebView(host != null ? host : context, CircleUserUtil.getIntegrationUrl(), "", true, 8);
    }

    @Override
    public void onEnterClick() {
        if (CircleUserUtil.isLoggedIn()) {
            openTaskCenter();
        } else {
            LoginController.startLogin(context, "", "", true, FROM_ENTRANCE_BAR);
        }
    }

    @Override
    public void onCloseClick() {
        TaskCenterEntranceSharedPref.putString(context, KEY_CLOSE_DAY, today());
        bar.setVisible(View.GONE);
    }
}
