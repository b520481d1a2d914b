/*
 * Builds its body in code inside the shared host layout: a 180dp cover image and a button that
 * opens the system cover picker. The picker's answer comes back through onActivityResult, which
 * hands the chosen url and size to saveCover. saveCover sends them as an image cover JSON. Once
 * the server agrees, it shows the new image and sets the result, but leaves the page open.
 */
package com.module.circle.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.CircleController;
import com.module.circle.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circle's cover (extra "circle"): shows it and lets the owner pick another of the system covers
 * (CircleSystemCoverActivity, request code 2), which is saved on the server. The result is
 * RESULT_OK with the new "cover_url".
 */
public class CircleUpdateCoverActivity extends BaseActivity {

    /**
     * Only results under this request code are treated as a cover choice.
     */
    private static final int REQUEST_SYSTEM_COVER = 2;

    private CirCircleModel circle;
    private ImageView coverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circle = getIntent().getParcelableExtra("circle");
        // There is nothing to show or save without the model, so the page closes before any layout
        // is set.
        if (circle == null) {
            finish();
            return;
        }
        setContentView(R.layout.circle_activity_host);
        ((TextView) findViewById(R.id.circle_host_title)).setText(R.string.circle_update_cover_title);
        findViewById(R.id.circle_host_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        coverView = new ImageView(this);
        // CENTER_CROP fills the full-width, 180dp-high box and cuts off what does not fit, instead
        // of leaving empty bands.
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(coverView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 180)));
        Button choose = new Button(this);
        choose.setText(R.string.circle_system_cover_title);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleController.startSystemCover(CircleUpdateCoverActivity.this);
            }
        });
        content.addView(choose);
        ((FrameLayout) findViewById(R.id.circle_host_container)).addView(content);
        // The current cover is loaded only when the model has both a cover and its image;
        // otherwise the view starts blank.
        if (circle.getCover() != null && circle.getCover().image != null) {
            CircleUtil.loadImage(this, coverView, circle.getCover().image.getUrl());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent does nothing; missing width or height extras arrive as
        // 0.
        if (requestCode == REQUEST_SYSTEM_COVER && resultCode == RESULT_OK && data != null) {
            saveCover(data.getStringExtra("cover_url"), data.getIntExtra("cover_width", 0), data.getIntExtra("cover_height", 0));
        }
    }

    private void saveCover(final String url, int width, int height) {
        // The cover goes to the server as a JSON string, e.g.
        // {"url":"…","width":750,"height":420}, or with 0 for both sizes when the picker sent
        // none.
        JSONObject cover = new JSONObject();
        try {
            cover.put("url", url);
            cover.put("width", width);
            cover.put("height", height);
        } catch (JSONException e) {
            return;
        }
        // Title and description are passed as null here, and the cover as type IMAGE plus the JSON
        // text.
        XZDataAgent.saveUpdateCircle(circle.getCircleId(), null, null, CirCircleModel.CoverType.IMAGE, cover.toString(), 0, null,
                new OnDataLoadCallBack<Boolean>() {
                    @Override
                    public void onSuccess(Boolean saved) {
                        if (isFinishing()) {
                            return;
                        }
                        // Only true counts as saved. The result is set but the page is not
                        // finished, so the caller gets "cover_url" when the user leaves, and a
                        // later pick overwrites it.
                        if (Boolean.TRUE.equals(saved)) {
                            CircleUtil.loadImage(CircleUpdateCoverActivity.this, coverView, url);
                            Intent result = new Intent();
                            result.putExtra("cover_url", url);
                            setResult(RESULT_OK, result);
                        } else {
                            ToastUtils.showShort(CircleUpdateCoverActivity.this, R.string.circle_setting_failed);
                        }
                    }

                    @Override
                    public void onFailure(int code, JSONObject json, String message) {
                        // Replies that arrive after the page began closing are dropped, in both
                        // callbacks.
                        if (!isFinishing()) {
                            ToastUtils.showShort(CircleUpdateCoverActivity.this, R.string.circle_setting_failed);
                        }
                    }
                });
    }
}
