/*
 * Builds a vertical list of rows from the feature list in the current settings, one row per item
 * of the feature type, each with a title, a left icon and a right icon. Each row carries its item
 * as the view tag. The view itself handles every row's click: it opens the item's web page, or the
 * login screen when login is required and the user is logged out.
 */
package com.module.integration.widget.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.datasdk.model.SettingInfo;
import com.alnedex.datasdk.model.SettingListItemInfo;
import com.module.base.application.BaseMainApplication;
import com.module.base.config.ConfigGuideTraffic;
import com.module.base.config.SettingInfoConfig;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.LoginController;
import com.module.base.controller.MainHomeController;
import com.module.integration.R;

public class IntegrationUserFeatureList extends LinearLayout implements View.OnClickListener{

    public IntegrationUserFeatureList(Context context) {
        this(context,null);
    }

    public IntegrationUserFeatureList(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IntegrationUserFeatureList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

    }

    /**
     * All rows are removed first, so repeated calls rebuild the list instead of adding to it. Null
     * settings or a null list leave the list empty.
     */
    public void initSettingVerticalList(){
        final SettingInfo info = SettingInfoConfig.getInstance(getContext()).getSettingInfo();
        int count = 0;
        if ((info != null) && (info.featureList != null)) {
            count = info.featureList.size();
        }
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int index = 0; index < count; index++) {
            final SettingListItemInfo item = info.featureList.get(index);
            if(item.type == ConfigGuideTraffic.GuideTrafficItem.TYPE_FEATURE){
                final View view = inflater.inflate(R.layout.integration_user_feature_list_template, this, false);

                // An empty or null title falls back to the user_service string.
                String name = (!TextUtils.isEmpty(item.title) ? item.title : getResources().getString(R.string.user_service));
                String name2 = item.imageUrl;
                ((TextView)view.findViewById(R.id.title)).setText(name);
                RequestOptions options = new RequestOptions();
                // The same drawable is used as placeholder and error image, so the icon area is
                // never blank while loading or when the URL is null or fails.
                options.placeholder(R.drawable.user_servicios_img).error(R.drawable.user_servicios_img);
                Glide.with(BaseMainApplication.getInstance())
                        .load(name2)
                        .apply(options)
                        .into(((ImageView) view.findViewById(R.id.icon)));

                // The right icon has no placeholder, so it stays empty until its URL loads.
                Glide.with(BaseMainApplication.getInstance())
                        .load(item.rightIconUrl)
                        .into(((ImageView) view.findViewById(R.id.rightIcon)));

                // The divider is hidden by position in the full feature list, not by the rows
                // actually added. For example, with 4 items the row at index 3 loses its line.
                if(index == count - 1){
                    view.findViewById(R.id.bottom_line).setVisibility(View.GONE);
                }

                // The tag is how onClick finds the item for this row.
                view.setTag(item);
                view.setOnClickListener(this);
                addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        SettingListItemInfo tag = (SettingListItemInfo) v.getTag();
        // Only items whose type equals 1 open anything; a tap on any other row does nothing.
        if (tag.type == 1) {
            startH5Activity(tag.openType, tag.url, tag.title, tag.eventId);
        }
    }

    /**
     * Quick repeated taps are dropped. An openType of "1" opens the page directly, and any other
     * value needs login. Logged-out users are sent to login with the URL and title, and no event
     * is logged.
     */
    private void startH5Activity(String type, String url, String title, String eventId) {
        if (CommonUtils.isQuickClick()) {
            return;
        }
        if ("1".equals(type)) {
            startCommonWebActivity(url, title, eventId);
        } else {
            if (MainHomeController.Utils.isLoggedIn()) {
                startCommonWebActivity(url, title, eventId);
            } else {
                startLoginActivity(url, title);
            }
        }
    }

    private void startLoginActivity(String url, String title) {
        BaseMainApplication application = BaseMainApplication.getInstance();
        LoginController.startLogin(application.getCurrentActivity(), url, title, true, 8);
    }

    private void startCommonWebActivity(String url, String title, String event) {
        BaseMainApplication application = BaseMainApplication.getInstance();
        CommonWebViewController.openWebView(application.getCurrentActivity(), url, title, true, 8);

        AnalysisProxy.onEvent(getContext(), event);
    }
}
