package com.module.news.setting;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.news.H5Fragment;
import com.module.news.R;

/**
 * 通用网页页 ("/news/web_common")。打开它的 Intent 带 "url"、"title"、"hideTopBar"、"extra_from",
 * 新闻网页还带 "extra_flownewsinfo"; 这些都由 H5Fragment.newInstance(intent) 解析并显示网页。
 */
@Route(path = "/news/web_common")
public class CommonWebActivity extends BaseActivity {

    protected H5Fragment h5Fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_common_web_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity reuses the restored fragment instead of adding a second one.
        h5Fragment = (H5Fragment) fragmentManager.findFragmentByTag(H5Fragment.class.getName());
        if (h5Fragment == null) {
            h5Fragment = H5Fragment.newInstance(getIntent());
            fragmentManager.beginTransaction()
                    .add(R.id.common_web_fragment_container, h5Fragment, H5Fragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (h5Fragment != null) {
            h5Fragment.reloadWithIntent(intent);
        }
    }

    /**
     * Back goes back in the page's history first; with no history left the page closes.
     */
    @Override
    public void onBackPressed() {
        if (h5Fragment != null && h5Fragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
