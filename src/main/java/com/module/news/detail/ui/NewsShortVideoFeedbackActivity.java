/*
 * Lets the user report negative feedback on a short video identified by an intent extra. Feedback
 * reasons are parsed from a string-array resource and shown in a ListView through
 * NewsDetailFeedbackAdapter. Checking items toggles the submit view's enabled state. Submitting
 * turns each selected item into an XZDataFeedbackModel and sends the list through XZDataAgent
 * behind a loading dialog. A response code "200" closes the screen with a success toast; anything
 * else leaves it open with a failure toast.
 */
package com.module.news.detail.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.feedback.XZDataFeedbackModel;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseTitleActivity;
import com.module.base.config.ConfigFeedBack;
import com.module.base.consts.CommonConsts;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.adapter.NewsDetailFeedbackAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 资讯详情 短视频负反馈
 */
@Route(path = "/news/shortvideo_feedback")

public class NewsShortVideoFeedbackActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * May be null if the extra is absent; it is copied into every submitted model unchanged.
     */
    private String mFlowNewsInfoId;//新闻id

    private ListView mFeedbackLv;
    private NewsDetailFeedbackAdapter mFeedbackAdapter;
    private View mSubmitTv;
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItemList;
    /**
     * Created on the first submit and reused for later ones; dismissed in each callback and in
     * onDestroy.
     */
    private Dialog loadingDialog;
    private CommonLog log = LogFactory.createLog();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_feedback);
        initData();
        initView();
    }

    private void initData(){
        mFlowNewsInfoId = getIntent().getStringExtra(CommonConsts.NewsDetailFeedbackConsts.KEY_CONTENT_ID);
        // Null at this point during onCreate, so the list always comes from resources.
        if (feedBackCfgItemList == null){
            feedBackCfgItemList = getDefaultFeedbackCfgItemList();
        }
    }

    private void initView() {
        setLeftDrawable(R.drawable.header_back_selector);
        setTitle(R.string.news_detail_report_text);

        mFeedbackLv = findViewById(R.id.lv_feedback_content);
        mSubmitTv = findViewById(R.id.tv_feedback_submit);
        mSubmitTv.setOnClickListener(this);

        mFeedbackAdapter = new NewsDetailFeedbackAdapter(this, feedBackCfgItemList,
                LayoutInflater.from(this), this);
        mFeedbackLv.setAdapter(mFeedbackAdapter);

        // 启用侧滑返回
        new SlidingLayout(this);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Finishing here stops the screen from running with no list when the adapter was never
        // set.
        if (mFeedbackAdapter == null) {
            log.i("onStart() - mFeedbackAdapter is null!");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogFactory.dismiss(loadingDialog);
        loadingDialog = null;
        // The adapter's dialogs are closed so none outlive the activity; onPause does the same for
        // the builder.
        if (mFeedbackAdapter.replyDialog != null){
            mFeedbackAdapter.replyDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFeedbackAdapter.replyDialogBuilder != null){
            mFeedbackAdapter.replyDialogBuilder.dismiss();
        }
    }

    private void submitFeedback(){
        ArrayList<ConfigFeedBack.FeedBackCfgItem> selectedFeedbackCfgItem = mFeedbackAdapter.getSelectedFeedbackCfgItem();
        // An empty selection returns without sending a request or showing the loading dialog.
        if (selectedFeedbackCfgItem.size() == 0){
            log.i("submitFeedback() - 没有需要反馈的选项");
            return;
        }
        ArrayList<XZDataFeedbackModel> list = new ArrayList<>(selectedFeedbackCfgItem.size());
        for (ConfigFeedBack.FeedBackCfgItem item : selectedFeedbackCfgItem) {
            // One model per selected item: content id, item id as a string, the constant "2", and
            // content or "" when null or empty. For example, item 5 with null content gives (id,
            // "5", "2", "").
            list.add(new XZDataFeedbackModel(
                    mFlowNewsInfoId,
                    String.valueOf(item.id),
                    "2",
                    (item.content == null || item.content.isEmpty()) ? "" : item.content));
        }
        if (loadingDialog == null) {
            // The result is null-checked before show, so a null loading dialog just skips the
            // indicator.
            loadingDialog = DialogFactory.createLoadingDialog(this, getString(R.string.app_load));
        }
        if (loadingDialog != null){
            loadingDialog.show();
        }

        XZDataAgent.sendFeedback(list, new IRequestCallback() {

            @Override
            public void onSuccess(Result result) {
                // A reply arriving after the user left does no UI work; onDestroy dismisses the
                // dialog instead.
                if (isFinishing()) return;
                // The data is cast to JSONObject, matching parseResponse below, which returns the
                // raw response object.
                JSONObject jsonObject = (JSONObject) result.getData();
                DialogFactory.dismiss(loadingDialog);
                // The code is compared as the string "200"; a missing "code" gives "" from
                // optString, so it counts as failure and the screen stays open.
                if ("200".equals(jsonObject.optString("code"))) {
                    ToastUtils.showShort(NewsShortVideoFeedbackActivity.this, R.string.interest_submit_succeed);
                    finish();
                } else {
                    ToastUtils.showShort(NewsShortVideoFeedbackActivity.this, R.string.interest_submit_failed);
                }
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onFailure(int responseCode, JSONObject response, String errMsg) {
                if (isFinishing()) return;
                DialogFactory.dismiss(loadingDialog);
                ToastUtils.showShort(NewsShortVideoFeedbackActivity.this, R.string.interest_submit_failed);
            }
        });
    }

    /**
     * Each entry is split on ":" as id:text:type, e.g. "3:Spam:1" gives id 3, text "Spam", type 1.
     * Entries with fewer than three parts are skipped, parts after the third are ignored, and a
     * non-numeric id or type makes Integer.valueOf throw NumberFormatException.
     */
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> getDefaultFeedbackCfgItemList() {
        String[] split;
        String[] shortvideo_negative_feedback = getResources().getStringArray(R.array.shortvideo_negative_feedback);
        ArrayList<ConfigFeedBack.FeedBackCfgItem> itemList = new ArrayList<>(shortvideo_negative_feedback.length);
        for (int i = 0; i < shortvideo_negative_feedback.length; i++) {
            split = shortvideo_negative_feedback[i].split(":");
            if (split.length < 3){
                continue;
            }
            ConfigFeedBack.FeedBackCfgItem feedBackCfgItem = new ConfigFeedBack.FeedBackCfgItem();
            feedBackCfgItem.id = Integer.valueOf(split[0]);
            feedBackCfgItem.text = split[1];
            feedBackCfgItem.type = Integer.valueOf(split[2]);
            itemList.add(feedBackCfgItem);
        }
        return itemList;
    }



    @Override
    public void onClick(View view) {
        // Only the submit view is handled; clicks from other views do nothing.
        if (view.getId() == R.id.tv_feedback_submit) {
            submitFeedback();
        }
    }

    /**
     * Called on each checkbox change; the submit view is enabled only while at least one item is
     * selected.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // 当前是否有选中的项
        mSubmitTv.setEnabled(mFeedbackAdapter.getSelectedFeedbackCfgItem().size() > 0);
    }
}
