/*
 * Builds the cover list in code: one coloured block per entry of COVER_COLORS, stacked in a
 * LinearLayout inside a ScrollView that goes into the host layout's container. A tap returns that
 * colour's image url on the server together with the fixed size, so the caller has the dimensions
 * without loading the image.
 */
package com.module.circle.create.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.module.base.application.BaseActivity;
import com.module.circle.R;

/**
 * The covers a circle can take without uploading a picture: plain colour images the server serves
 * ("img/RRGGBB.png", 960x480). Started for result with request code 2; the result is RESULT_OK with
 * "cover_url", "cover_width" and "cover_height".
 */
public class CircleSystemCoverActivity extends BaseActivity {

    /**
     * Hex colours without the leading '#'. Each is both the block's colour on screen and the
     * image's file name, so every entry must still parse with Color.parseColor once '#' is added.
     */
    static final String[] COVER_COLORS = {"1565c0", "2e7d32", "ef6c00", "6a1b9a", "c62828", "00838f", "455a64"};
    static final int COVER_WIDTH = 960;
    static final int COVER_HEIGHT = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_host);
        ((TextView) findViewById(R.id.circle_host_title)).setText(R.string.circle_system_cover_title);
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout covers = new LinearLayout(this);
        covers.setOrientation(LinearLayout.VERTICAL);
        int margin = DensityUtils.dp2px(this, 8);
        // color is final so the anonymous click listener below can capture it.
        for (final String color : COVER_COLORS) {
            View cover = new View(this);
            cover.setBackgroundColor(Color.parseColor("#" + color));
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // For "c62828" this gives newsHost + "img/c62828.png?width=960&height=480";
                    // the same size also goes out as two int extras.
                    data.putExtra("cover_url", HttpUrlConstants.getInstance().newsHost + "img/" + color + ".png?width="
                            + COVER_WIDTH + "&height=" + COVER_HEIGHT);
                    data.putExtra("cover_width", COVER_WIDTH);
                    data.putExtra("cover_height", COVER_HEIGHT);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(this, 120));
            // No bottom margin, so the top margin alone spaces the blocks and the last one sits
            // flush at the bottom.
            lp.setMargins(margin, margin, margin, 0);
            covers.addView(cover, lp);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(covers);
        ((FrameLayout) findViewById(R.id.circle_host_container)).addView(scroll);
    }
}
