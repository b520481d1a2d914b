/*
 * Shows four language buttons. A tap on one applies that language, then opens the home screen and
 * finishes, so the guide is left behind. A link received at creation is held until then.
 */
package com.module.base.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.common.LanguageSetting;
import com.module.base.R;
import com.module.base.application.BaseActivity;
import com.module.base.deeplink.DeepLinkInfo;

/**
 * 语言引导页: 首次启动且未选择语言时由 LoadingActivity 打开。选择的语言由 LanguageSetting 应用并保存
 * (SharedPreferenceStorage "language"), 然后带着 "extra_external_link_info" 进入首页。
 */
public class MainGuideActivity extends BaseActivity implements View.OnClickListener {

    private DeepLinkInfo deepLinkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation. It is null when the activity was started without the extra, which
        // openHome checks.
        deepLinkInfo = getIntent().getParcelableExtra("extra_external_link_info");
        setContentView(R.layout.activity_main_guide);
        findViewById(R.id.guide_language_en).setOnClickListener(this);
        findViewById(R.id.guide_language_hi).setOnClickListener(this);
        findViewById(R.id.guide_language_in).setOnClickListener(this);
        findViewById(R.id.guide_language_es).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The application context is handed to the language setters, so they get a context that
        // outlives this activity.
        Context context = getApplicationContext();
        int id = v.getId();
        if (id == R.id.guide_language_en) {
            LanguageSetting.setEnglishLanguage(context);
        } else if (id == R.id.guide_language_hi) {
            LanguageSetting.setHindiLanguage(context);
        } else if (id == R.id.guide_language_in) {
            LanguageSetting.setIndonesianLanguage(context);
        } else if (id == R.id.guide_language_es) {
            LanguageSetting.setSpanishLanguage(context);
        } else {
            // A view with none of the four ids changes nothing and does not leave the screen.
            return;
        }
        // Reached only after a language was set, so home starts with the chosen language.
        openHome();
    }

    private void openHome() {
        Postcard postcard = ARouter.getInstance().build("/app/home");
        // Without a link the extra is left out entirely rather than put as null.
        if (deepLinkInfo != null) {
            postcard.withParcelable("extra_external_link_info", deepLinkInfo);
        }
        // alpha_in fades home in while this screen leaves with none_animation. finish right after
        // navigation takes the guide off the back stack.
        postcard.withTransition(R.anim.alpha_in, R.anim.none_animation).navigation(this);
        finish();
    }
}
