/*
 * Shows a centered dialog that lists invite-reward progress, one row per day. Each row has a
 * progress bar, an exp count and a reward badge that switches style once the day's target is met.
 * A summary line under the rows shows the reward of the last reached day. The rows come from
 * setProgressBeans, which must be called before the dialog is first shown.
 * InviteCodeProgressBean.parseList turns a JSON array into that list. When created from a
 * FragmentActivity, the dialog dismisses itself when that activity is destroyed.
 */
package com.module.integration.widget.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.CommonWebViewController;
import com.module.integration.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteCodeCompleteDialog extends Dialog implements LifecycleObserver {

    public InviteCodeCompleteDialog(@NonNull Context context) {
        super(context);
        // Only a FragmentActivity context gets auto-dismiss; any other context registers nothing.
        registerLifecycle(context);
    }

    public void registerLifecycle(Context context){
        if(context instanceof FragmentActivity){
            FragmentActivity activity = (FragmentActivity) context;
            activity.getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        if(isShowing()){
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.integration_invite_code_complete_dialog);

        if(getWindow() != null){
            // Clearing the decor background leaves only the layout's own background visible.
            getWindow().getDecorView().setBackground(null);
        }

        LinearLayout itemsLayout = findViewById(R.id.integration_invite_code_complete_dialog_items);

        long maxReward = 0;
        // Rows are built from progressBeans here, so the list must already be set. The day label
        // is 1-based: the first entry shows day 1.
        for(int i=0;i<progressBeans.size();i++){
            View view = getLayoutInflater().inflate(R.layout.integration_invite_code_complete_dialog_item,itemsLayout,false);

            // 天数
            TextView day_index = view.findViewById(R.id.integration_invite_code_complete_day_index);
            day_index.setText(String.format(getContext().getResources()
                    .getString(R.string.integration_invite_code_complete_day_index),i+1));

            // 进度
            int percent = Math.min(100,(int)(progressBeans.get(i).currentExp * 100f / progressBeans.get(i).targetExp));
            ProgressBar progressBar = view.findViewById(R.id.integration_invite_code_complete_progress);
            // The percent is currentExp * 100 / targetExp, capped at 100. For example, 30 of 50
            // gives 60, and 70 of 50 gives 140, capped to 100. With a zero target, float division
            // gives Infinity or NaN, which the int cast turns into the cap or 0.
            progressBar.setProgress(percent);

            // 进度描述
            TextView progressDetail = view.findViewById(R.id.integration_invite_code_complete_progress_detail);
            progressDetail.setText(String.format(getContext().getResources()
                            .getString(R.string.integration_invite_code_complete_exp_progress),
                    progressBeans.get(i).currentExp,
                    progressBeans.get(i).targetExp));

            // 奖励文案
            TextView rewardText = view.findViewById(R.id.integration_invite_code_complete_reward);
            // The reward is shown as a bare number; the localized wording is only in the summary
            // line below.
            rewardText.setText(""+progressBeans.get(i).reward);
            // The completed style applies once the target is reached, including a day past its
            // target.
            rewardText.setBackgroundResource(progressBeans.get(i).currentExp >= progressBeans.get(i).targetExp
                ? R.drawable.integration_invite_code_reward_bg : R.drawable.integration_invite_code_reward_bg_nf);
            rewardText.setTextColor(ContextCompat.getColor(getContext(),progressBeans.get(i).currentExp >= progressBeans.get(i).targetExp
                    ? R.color.white : R.color.skin_base_theme_color));

            // This keeps the reward of the last reached day in list order, not the largest one.
            // For example, rewards 10, 20 and 30 with only the first two days reached give 20.
            if(progressBeans.get(i).currentExp >= progressBeans.get(i).targetExp){
                maxReward = progressBeans.get(i).reward;
            }

            itemsLayout.addView(view);
        }

        TextView rewardText = findViewById(R.id.integration_invite_code_complete_reward);
        // Shows 0 when no day has reached its target.
        rewardText.setText(String.format(
                        getContext().getString(R.string.integration_invite_code_complete_reward),
                maxReward));

        findViewById(R.id.integration_invite_code_complete_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.integration_invite_code_complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the invite URL from the application's current activity with an empty
                // title, then closes the dialog.
                CommonWebViewController.openWebView(
                        BaseMainApplication.getInstance().getCurrentActivity(), CircleUserUtil.getInviteUrl(), "", true, 8);
                dismiss();
            }
        });

        // The dialog is the screen width minus 15dp on each side. For example, a 1080 px screen at
        // density 3 gives 1080 - 2 * 45 = 990 px.
        int dialogWidth = ScreenUtils.getScreenWidth(BaseMainApplication.getInstance())
                - DensityUtils.dp2px(BaseMainApplication.getInstance(),15) * 2;
        Window dialogWindow = getWindow();
        if(dialogWindow != null){
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            wlp.width = dialogWidth;
            // The width set here replaces the MATCH_PARENT width from setLayout above, while the
            // WRAP_CONTENT height is kept.
            dialogWindow.setAttributes(wlp);
        }
    }

    /**
     * Read only in onCreate, which a Dialog runs once on first show, so setting a new list
     * afterwards does not rebuild the rows.
     */
    private ArrayList<InviteCodeProgressBean> progressBeans;

    public void setProgressBeans(ArrayList<InviteCodeProgressBean> progressBeans) {
        this.progressBeans = progressBeans;
    }

    public static class InviteCodeProgressBean {
        public long currentExp;
        public long targetExp;
        public long reward;

        /**
         * Returns null for a null or empty array. Each entry maps exp, expCount and glod to the
         * three fields, and optLong gives 0 for any missing key.
         */
        public static ArrayList<InviteCodeProgressBean> parseList(JSONArray array){
            if (array != null && array.length() != 0) {
                ArrayList<InviteCodeProgressBean> list = new ArrayList<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    InviteCodeProgressBean info = new InviteCodeProgressBean();
                    info.currentExp = json.optLong("exp");
                    info.targetExp = json.optLong("expCount");
                    info.reward = json.optLong("glod");
                    list.add(info);
                }
                return list;
            } else {
                return null;
            }
        }
    }
}
