/*
 * Hosts the popular-circles list as a screen of its own. The shared host layout supplies the
 * title, the back button and a container, and a CircleHotCircleFragment fills that container.
 */
package com.module.circle.home.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.module.base.application.BaseActivity;
import com.module.circle.R;

/**
 * The popular circles as a page of their own (CircleController.startHotCircle).
 */
public class CircleHotCircleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_host);
        ((TextView) findViewById(R.id.circle_host_title)).setText(R.string.circle_hot_circles_title);
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager puts the earlier fragment back into
        // the container, so a fragment is added only on first creation; otherwise a fresh one
        // would replace the restored one and load again.
        if (fragmentManager.findFragmentById(R.id.circle_host_container) == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.circle_host_container, new CircleHotCircleFragment())
                    .commit();
        }
    }
}
