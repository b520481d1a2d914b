/*
 * Hosts the recommended-people list as a screen of its own. The shared host layout gives the
 * title, the back button and a container, and CircleRecommendPersonFragment.newInstance(false)
 * fills the container.
 */
package com.module.circle.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.circle.R;

/**
 * The full list of recommended people ("/circle/recommend_person"), as a page of its own rather
 * than a tab.
 */
@Route(path = "/circle/recommend_person")
public class CircleRecommendPersonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_host);
        ((TextView) findViewById(R.id.circle_host_title)).setText(R.string.circle_recommend_person_title);
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the earlier fragment into the container, so
        // one is created only the first time; otherwise a new fragment would replace the restored
        // one and load anew.
        if (fragmentManager.findFragmentById(R.id.circle_host_container) == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.circle_host_container, CircleRecommendPersonFragment.newInstance(false))
                    .commit();
        }
    }
}
