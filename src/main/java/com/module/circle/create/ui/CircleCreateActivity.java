/*
 * Checks the name, sends one save request at a time, and then acts on the answer. On success it
 * caches the new circle, announces it and returns it; on failure it re-enables the button and
 * shows the server's message. The submitting flag and the disabled button together keep a second
 * tap from sending a second request while one is outstanding. Both callbacks check isFinishing, so
 * an answer that comes after the screen closed changes nothing on it.
 */
package com.module.circle.create.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;

import org.json.JSONObject;

/**
 * Creates a circle ("/circle/create_circle", started for result with request code 1): a name and
 * a description, saved through saveUpdateCircle. On success the result is RESULT_OK with the new
 * circle as the extra "circle".
 */
@Route(path = "/circle/create_circle")
public class CircleCreateActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameInput;
    private EditText descriptionInput;
    private View submit;
    /**
     * Set just before the request is sent and cleared first thing in either callback, even when
     * the screen is already finishing.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_create);
        nameInput = (EditText) findViewById(R.id.circle_create_name_et);
        descriptionInput = (EditText) findViewById(R.id.circle_create_desc_et);
        submit = findViewById(R.id.circle_create_submit);
        submit.setOnClickListener(this);
        findViewById(R.id.circle_host_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.circle_host_back) {
            finish();
        } else if (id == R.id.circle_create_submit) {
            createCircle();
        }
    }

    private void createCircle() {
        // A tap while a request is outstanding is ignored.
        if (submitting) {
            return;
        }
        String name = nameInput.getText().toString().trim();
        // An empty or spaces-only name is refused with a toast before anything is sent; the
        // description is not checked and may be empty.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(this, R.string.circle_create_name_empty);
            return;
        }
        submitting = true;
        submit.setEnabled(false);
        String description = descriptionInput.getText().toString().trim();
        XZDataAgent.saveUpdateCircle(name, description, CirCircleModel.CoverType.IMAGE, null, 0, null, null, null,
                new IRequestCallback.IRequestCallbackAdapter(System.currentTimeMillis()) {
                    @Override
                    public Object parseResponse(long requestId, JSONObject json) {
                        // A response without a data object gives null. Otherwise the data is
                        // parsed with the response's server_time, or the device clock in
                        // milliseconds when that field is missing.
                        JSONObject data = json.optJSONObject("data");
                        return data == null ? null : CirCircleModel.parse(data, json.optLong("server_time", System.currentTimeMillis()));
                    }

                    @Override
                    public void onSuccess(long requestId, Result result) {
                        submitting = false;
                        // Closed meanwhile: no result is set and no event is sent, though
                        // submitting was already reset above.
                        if (isFinishing()) {
                            return;
                        }
                        // From here on the object that cacheCircle returns is the one announced
                        // and returned.
                        CirCircleModel circle = CircleUtil.cacheCircle((CirCircleModel) result.getData());
                        Bundle extra = new Bundle();
                        extra.putString("CIRCLE_ID", circle.getCircleId());
                        // Observers of CIRCLE_CREATE_SUCCESS, such as
                        // CircleMyCircleProgressBarController, read the new id from the CIRCLE_ID
                        // key.
                        EventEye.notifyObservers("CIRCLE_CREATE_SUCCESS", null, extra);
                        Intent data = new Intent();
                        data.putExtra("circle", circle);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    @Override
                    public void onFailure(long requestId, int errorCode, JSONObject json, String errorMsg) {
                        submitting = false;
                        if (isFinishing()) {
                            return;
                        }
                        // The button comes back only on failure, since on success the screen
                        // finishes.
                        submit.setEnabled(true);
                        // optString gives an empty string for a missing msg, so both a null json
                        // and an absent or empty msg fall back to the generic failure text.
                        String message = json != null ? json.optString("msg") : null;
                        if (TextUtils.isEmpty(message)) {
                            ToastUtils.showShort(CircleCreateActivity.this, R.string.circle_create_failed);
                        } else {
                            ToastUtils.showShort(CircleCreateActivity.this, message);
                        }
                    }
                });
    }
}
