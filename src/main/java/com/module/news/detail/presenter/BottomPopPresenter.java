/*
 * Builds a plain list dialog from an array of action codes and maps each tapped row back to its
 * code by position, then runs collect, font size, barrage toggle or feedback. A single dialog
 * field is reused, and each new dialog dismisses the one before it. The collect state changes only
 * when the server confirms it. Once release has cleared the activity, showMenu does nothing.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.SettingManager;
import com.module.base.consts.CommonConsts;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.R;
import com.module.news.detail.ui.NewsDetailFeedbackActivity;
import com.module.news.detail.ui.view.barrage.BarrageSwitch;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom menus of a detail page. The foot bar's panel collects the item and sets the font
 * size; the header's more menu adds the comment barrage switch and feedback on the item. A
 * collect change is announced as ACTION_COLLECT ({id, isCollect}); the barrage choice is kept as
 * "hide_danmaku".
 */
public class BottomPopPresenter {

    /** The article font size changed (SettingManager.getFontSizeIndex). */
    public interface OnTextSizeChangedListener {
        void onTextSizeChanged();
    }

    /**
     * The switches in showMenu and onAction have no FEEDBACK case, so their default branch handles
     * FEEDBACK and any other code.
     */
    private static final int COLLECT = 0, FONT = 1, BARRAGE = 2, FEEDBACK = 3;

    private Activity activity;
    private OnTextSizeChangedListener textSizeListener;
    private FlowNewsinfo newsInfo;
    private BarrageSwitch barrageSwitch;
    private Dialog dialog;

    public BottomPopPresenter(Activity activity, OnTextSizeChangedListener textSizeListener, FlowNewsinfo newsInfo, BarrageSwitch barrageSwitch) {
        this.activity = activity;
        this.textSizeListener = textSizeListener;
        this.newsInfo = newsInfo;
        this.barrageSwitch = barrageSwitch;
    }

    public void showPanel() {
        showMenu(new int[]{COLLECT, FONT});
    }

    public void showMoreMenu() {
        showMenu(new int[]{COLLECT, FONT, BARRAGE, FEEDBACK});
    }

    private void showMenu(final int[] actions) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Read once per menu and passed on to onAction, so the toggle flips the state that the
        // label showed. It defaults to true, which means the barrage stays hidden until the user
        // turns it on.
        boolean barrageHidden = SharedPreferenceStorage.getBoolean(activity.getApplicationContext(), "hide_danmaku", true);
        List<String> labels = new ArrayList<>();
        for (int action : actions) {
            switch (action) {
                case COLLECT:
                    labels.add(activity.getString(newsInfo.isCollected() ? R.string.news_detail_uncollect : R.string.news_detail_collect));
                    break;
                case FONT:
                    labels.add(activity.getString(R.string.news_detail_font_size));
                    break;
                case BARRAGE:
                    labels.add(activity.getString(barrageHidden ? R.string.news_detail_barrage_on : R.string.news_detail_barrage_off));
                    break;
                default:
                    labels.add(activity.getString(R.string.news_detail_feedback));
                    break;
            }
        }
        // Labels are added in the same order as actions, so the row index `which` picks the
        // matching code. Dismissing the old dialog first keeps at most one menu on screen.
        DialogFactory.dismiss(dialog);
        dialog = new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[0]), (d, which) -> onAction(actions[which], barrageHidden))
                .create();
        dialog.show();
    }

    private void onAction(int action, boolean barrageHidden) {
        switch (action) {
            case COLLECT:
                // The new state is the opposite of the current one. isCollected itself only
                // changes in the success callback, so the label can only flip after the server
                // replies.
                collect(!newsInfo.isCollected());
                break;
            case FONT:
                showFontSizes();
                break;
            case BARRAGE:
                // Stores the opposite of the shown state. switchBarrageView gets the old hidden
                // flag, which is true exactly when the barrage is being turned on.
                SharedPreferenceStorage.putBoolean(activity.getApplicationContext(), "hide_danmaku", !barrageHidden);
                if (barrageSwitch != null) {
                    barrageSwitch.switchBarrageView(barrageHidden);
                }
                break;
            default:
                Intent intent = new Intent(activity, NewsDetailFeedbackActivity.class);
                intent.putExtra(CommonConsts.NewsDetailFeedbackConsts.KEY_CONTENT_ID, newsInfo.content_id);
                activity.startActivity(intent);
                break;
        }
    }

    private void showFontSizes() {
        DialogFactory.dismiss(dialog);
        dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(R.array.news_detail_news_size, SettingManager.getFontSizeIndex(activity), (d, which) -> {
                    d.dismiss();
                    // Choosing the size that is already set only closes the dialog: nothing is
                    // stored and the listener is not called.
                    if (which != SettingManager.getFontSizeIndex(activity)) {
                        SettingManager.setFontSizeIndex(activity, which);
                        if (textSizeListener != null) {
                            textSizeListener.onTextSizeChanged();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    private void collect(final boolean collect) {
        IRequestCallback callback = new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }

            @Override
            public void onSuccess(Result result) {
                // The local flag and the ACTION_COLLECT broadcast follow the server reply. After
                // release only the toast is skipped, and the flag and broadcast still happen.
                newsInfo.setCollected(collect);
                Bundle bundle = new Bundle();
                bundle.putString("id", newsInfo.content_id);
                bundle.putBoolean("isCollect", collect);
                NotificationMgr.notify("ACTION_COLLECT", bundle);
                if (activity != null) {
                    ToastUtils.show(activity, activity.getString(collect ? R.string.news_detail_collected : R.string.news_detail_uncollected), 1000);
                }
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
                if (activity != null) {
                    ToastUtils.show(activity, activity.getString(R.string.news_detail_collect_failed), 1000);
                }
            }
        };
        // Both requests share one callback, which reports the requested state through the captured
        // collect flag.
        if (collect) {
            XZDataAgent.collect(newsInfo.content_id, callback);
        } else {
            XZDataAgent.cancelCollect(newsInfo.content_id, callback);
        }
    }

    /**
     * Pending collect requests keep running. Their callbacks check activity for null before
     * showing a toast.
     */
    public void release() {
        DialogFactory.dismiss(dialog);
        dialog = null;
        activity = null;
    }
}
