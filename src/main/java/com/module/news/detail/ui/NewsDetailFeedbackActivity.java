/*
 * Lets the user check one or more report reasons for an article and send them. Reasons come from
 * the remote config when it has items, else from the bundled string array parsed by
 * getDefaultFeedbackCfgItemList. Each toggle calls onCheckedChanged, which enables the submit view
 * only while something is checked. Submitting builds one feedback model per checked reason, shows
 * a loading dialog and sends the list. A reply whose code field is "200" toasts success and closes
 * the page; any other reply, or a request failure, toasts failure and keeps the page open.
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
import com.module.base.config.ConfigMgr;
import com.module.base.consts.CommonConsts;
import com.module.base.setting.ui.DialogFactory;
import com.module.news.R;
import com.module.news.detail.adapter.NewsDetailFeedbackAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 资讯详情 文章负反馈 ("/news/detail_feedback"): 举报原因来自配置 secondFeedBack, 没有配置时用
 * 默认资源; 选中的原因连同文章 id (CommonConsts.NewsDetailFeedbackConsts.KEY_CONTENT_ID)
 * 经 XZDataAgent.sendFeedback 提交。
 */
@Route(path = "/news/detail_feedback")
public class NewsDetailFeedbackActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private String mFlowNewsInfoId;//新闻id

    private NewsDetailFeedbackAdapter mFeedbackAdapter;
    private View mSubmitTv;
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItemList;
    private Dialog loadingDialog;
    private CommonLog log = LogFactory.createLog();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_feedback);
        // May be null when the caller leaves out the extra; it is then copied into every feedback
        // model as it is.
        mFlowNewsInfoId = getIntent().getStringExtra(CommonConsts.NewsDetailFeedbackConsts.KEY_CONTENT_ID);
        ConfigFeedBack config = ConfigMgr.getInstance(this).getSecondFeedBack();
        // A config whose item list is missing or has zero items falls back to the bundled reasons,
        // so such a config does not leave the list empty.
        if (config != null && config.items != null && config.items.size() > 0) {
            feedBackCfgItemList = config.items;
        } else {
            feedBackCfgItemList = getDefaultFeedbackCfgItemList();
        }

        setLeftDrawable(R.drawable.header_back_selector);
        setTitle(R.string.news_detail_report_text);

        ListView feedbackLv = findViewById(R.id.lv_feedback_content);
        mSubmitTv = findViewById(R.id.tv_feedback_submit);
        mSubmitTv.setOnClickListener(this);
        // The trailing this is the checked-change listener, so each toggle re-evaluates the submit
        // view through onCheckedChanged.
        mFeedbackAdapter = new NewsDetailFeedbackAdapter(this, feedBackCfgItemList,
                LayoutInflater.from(this), this);
        feedbackLv.setAdapter(mFeedbackAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the adapter's dialog as soon as the page leaves the foreground.
        if (mFeedbackAdapter.replyDialogBuilder != null) {
            mFeedbackAdapter.replyDialogBuilder.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loading dialog can still be up if the reply has not arrived yet; dismissing it and
        // dropping the reference keeps it from outliving the window.
        DialogFactory.dismiss(loadingDialog);
        loadingDialog = null;
        if (mFeedbackAdapter.replyDialog != null) {
            mFeedbackAdapter.replyDialog.dismiss();
        }
    }

    private void submitFeedback() {
        ArrayList<ConfigFeedBack.FeedBackCfgItem> selected = mFeedbackAdapter.getSelectedFeedbackCfgItem();
        // With nothing checked the method only logs and returns, so no request is sent and no
        // dialog is shown.
        if (selected.size() == 0) {
            log.i("submitFeedback() - 没有需要反馈的选项");
            return;
        }
        ArrayList<XZDataFeedbackModel> list = new ArrayList<>(selected.size());
        // Null and empty content both become an empty string, so no model carries null text.
        for (ConfigFeedBack.FeedBackCfgItem item : selected) {
            // feedbackType "1" marks an article; the short video screen sends "2".
            list.add(new XZDataFeedbackModel(
                    mFlowNewsInfoId,
                    String.valueOf(item.id),
                    "1",
                    (item.content == null || item.content.isEmpty()) ? "" : item.content));
        }
        // Created on the first submit and reused by later ones.
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.createLoadingDialog(this, getString(R.string.app_load));
        }
        // Checked again because the factory's result is not assumed to be non-null.
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        XZDataAgent.sendFeedback(list, new IRequestCallback() {

            @Override
            public void onSuccess(Result result) {
                // A reply that arrives after the page began finishing is ignored, so no toast or
                // second finish runs on a closing screen.
                if (isFinishing()) return;
                JSONObject jsonObject = (JSONObject) result.getData();
                DialogFactory.dismiss(loadingDialog);
                // Success is judged by the code field in the body, not by which callback ran. A
                // reply with code "500" still toasts failure and leaves the page open for another
                // try.
                if ("200".equals(jsonObject.optString("code"))) {
                    ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_succeed);
                    finish();
                } else {
                    ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_failed);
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
                ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_failed);
            }
        });
    }

    /**
     * Each entry of news_detail_negative_feedback has the form "id:text:type".
     */
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> getDefaultFeedbackCfgItemList() {
        // Example: the entry "3:Spam:1" gives id 3, text "Spam" and type 1, while an entry with
        // fewer than three parts, such as "3:Spam", is skipped.
        String[] entries = getResources().getStringArray(R.array.news_detail_negative_feedback);
        ArrayList<ConfigFeedBack.FeedBackCfgItem> itemList = new ArrayList<>(entries.length);
        for (String entry : entries) {
            String[] split = entry.split(":");
            if (split.length < 3) {
                continue;
            }
            ConfigFeedBack.FeedBackCfgItem item = new ConfigFeedBack.FeedBackCfgItem();
            item.id = Integer.valueOf(split[0]);
            item.text = split[1];
            item.type = Integer.valueOf(split[2]);
            itemList.add(item);
        }
        return itemList;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_feedback_submit) {
            submitFeedback();
        }
    }

    /**
     * Recounts the checked items on every toggle instead of keeping a counter, so the submit state
     * always matches the adapter.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // 当前是否有选中的项
        mSubmitTv.setEnabled(mFeedbackAdapter.getSelectedFeedbackCfgItem().size() > 0);
    }
}
