/*
 * Offers a dialog that lets the user block ads by watching a rewarded video. showNoAdDialog shows
 * only a toast when ads are already blocked; otherwise it builds the dialog with the current block
 * duration. The confirm button creates one RewardVideoAdController on its first click, plays the
 * video and closes the dialog, and a reward sets the block flag in AdSetting and notifies
 * observers. The Activity is held weakly, and release() must be called on destruction to free the
 * reward controller.
 */
package com.module.news.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.misadex.setting.AdSetting;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.ad.RewardVideoAdController;
import com.module.news.R;

import java.lang.ref.WeakReference;

/**
 * 去广告功能控制器
 * <p>
 * 负责管理"去广告"弹窗的创建和业务逻辑：
 * - 创建并显示去广告弹窗
 * - 处理用户交互
 * - 管理广告屏蔽状态
 * </p>
 * <p>
 * 使用 WeakReference 持有 Activity，防止内存泄漏；
 * Activity 销毁时调用 release() 释放激励广告控制器。
 * </p>
 */
public class NoAdController {

    /**
     * Weak, so the controller does not keep a finished Activity alive; getActivity returns null
     * once it is collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Created on the first confirm click and reused by later clicks; release() nulls it so the
     * next click builds a new one.
     */
    private RewardVideoAdController rewardAdController;

    /**
     * 构造函数
     *
     * @param activity 宿主 Activity
     */
    public NoAdController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 释放资源
     * <p>
     * 清理激励广告控制器
     * </p>
     */
    public void release() {
        if (rewardAdController != null) {
            rewardAdController.release();
            rewardAdController = null;
        }
    }

    /**
     * 显示去广告弹窗
     */
    public void showNoAdDialog() {
        if (getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        // 检查是否已屏蔽广告
        if (AdSetting.getInstance().isAdBlocked()) {
            ToastUtils.show(activity, activity.getString(R.string.no_ad_dialog_blocked_ads), 1);
            return;
        }

        // 创建弹窗
        final Dialog dialog = createDialog(activity, AdSetting.getInstance().getBlockIntervalHours());

        dialog.findViewById(R.id.dialog_no_ad_close).setOnClickListener(v -> dismissOnClose(dialog, v));
        // The lambda captures the local Activity strongly, so the listener keeps it reachable
        // while the dialog exists.
        dialog.findViewById(R.id.dialog_no_ad_confirm).setOnClickListener(v -> onConfirmClicked(activity, dialog, v));
        dialog.show();
    }

    /**
     * 关闭按钮点击（静态，不持有外部引用）
     */
    private static void dismissOnClose(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * 确认按钮点击
     */
    private void onConfirmClicked(Activity activity, Dialog dialog, View v) {

        // 首次点击时创建激励广告控制器
        if (rewardAdController == null) {
            // The listener is registered only when the controller is created, and its callbacks
            // use the Activity passed on this first click.
            rewardAdController = createRewardController(activity);
            // 设置激励广告回调
            rewardAdController.setOnRewardedListener(new RewardVideoAdController.OnRewardedListener() {
                @Override
                public void onRewarded() {
                    // 用户获得奖励，屏蔽广告
                    AdSetting.getInstance().setAdBlocked(true);
                    ToastUtils.show(activity, activity.getString(R.string.no_ad_dialog_blocked_ads), 1);
                    // Sent only after the block flag is saved, with no data attached.
                    EventEye.notifyObservers("ACTION_ON_AD_BLOCK_UPDATE", null, null);
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onLoadFailed() {
                    ToastUtils.show(activity, activity.getString(R.string.no_ad_dialog_show_failed), 1);
                }
            });
        }
        // The dialog closes right after the video is requested, whether or not it loads; a load
        // failure is reported only by a toast.
        rewardAdController.showRewardVideo();
        // 关闭弹窗
        dialog.dismiss();
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    private static Dialog createDialog(Activity activity, int blockIntervalHours) {
        // 使用自定义样式创建Dialog
        Dialog dialog = new Dialog(activity, com.module.base.R.style.InterstitialDialogTheme);
        dialog.setContentView(R.layout.dialog_no_ad);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // 宽度铺满、高度自适应
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // The width is the screen width minus a 30 dp margin on each side; for example, 1080
            // px at 3x density gives 1080 - 90*2 = 900 px.
            params.width = ScreenUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 30.0F) * 2;
            window.setAttributes(params);
        }

        // 设置描述文案，屏蔽时长使用复数形式
        TextView descTextView = dialog.findViewById(R.id.dialog_no_ad_desc);
        // The hour count both picks the plural form and fills its format argument, so 1 and 24
        // each get fitting wording with the number inserted.
        String intervalText = activity.getResources().getQuantityString(
                R.plurals.no_ad_dialog_hour, blockIntervalHours, blockIntervalHours);
        String descText = activity.getString(R.string.no_ad_dialog_desc, intervalText);
        descTextView.setText(descText);
        return dialog;
    }

    /**
     * 创建激励广告控制器
     *
     * @param activity Activity实例
     * @return RewardVideoAdController 实例
     */
    private static RewardVideoAdController createRewardController(Activity activity) {
        return new RewardVideoAdController(activity, "MAINHOME_6", "0x010100", "26");
    }
}
