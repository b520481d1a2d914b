/*
 * Shows the installed version name in the about_version text, and when the privacy row is tapped
 * opens the privacy policy URL from resources in CommonWebActivity.
 */
package com.module.news.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.module.base.application.BaseMainApplication;
import com.module.base.application.BaseTitleActivity;
import com.module.news.R;

/**
 * About the app: its name and installed version, and the privacy policy page.
 */
public class UserAboutUsActivity extends BaseTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_about_us);
        setTitle(R.string.setting_about);
        setLeftDrawable(R.drawable.header_back_selector);

        TextView version = (TextView) findViewById(R.id.about_version_tv);
        // about_version is a format string; the version name from the application fills its
        // placeholder.
        version.setText(getString(R.string.about_version, BaseMainApplication.getInstance().getVersionName()));
        findViewById(R.id.about_privacy_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the privacy row has this listener, so this id is the only case handled.
        if (v.getId() == R.id.about_privacy_layout) {
            Intent privacyIntent = new Intent(this, CommonWebActivity.class);
            privacyIntent.putExtra("url", getString(R.string.privacy_policy_url));
            privacyIntent.putExtra("title", getString(R.string.setting_privacy));
            privacyIntent.putExtra("extra_from", 2);
            startActivity(privacyIntent);
        }
    }
}
