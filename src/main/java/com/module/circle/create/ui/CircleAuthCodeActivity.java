/*
 * Reads one trimmed line from the shared edit layout, with this screen's own title and hint, and
 * hands it back to the caller. Back finishes without setting a result, so the caller gets
 * RESULT_CANCELED and no code. An empty entry keeps the screen open.
 */
package com.module.circle.create.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.module.base.application.BaseActivity;
import com.module.circle.R;

/**
 * Asks for the invitation code that people must enter to join a new circle (started for result
 * with request code 4). The result is RESULT_OK with the code as "auth_code".
 */
public class CircleAuthCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_activity_edit);
        ((TextView) findViewById(R.id.circle_host_title)).setText(R.string.circle_auth_code_title);
        input = (EditText) findViewById(R.id.circle_edit_et);
        input.setHint(R.string.circle_auth_code_hint);
        // One line only, so the code cannot take a line break, which trim would not strip from the
        // middle.
        input.setSingleLine(true);
        findViewById(R.id.circle_host_back).setOnClickListener(this);
        findViewById(R.id.circle_edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.circle_host_back) {
            finish();
        } else if (id == R.id.circle_edit_save) {
            String code = input.getText().toString().trim();
            // After trim, an entry of only spaces counts as empty, so saving it does nothing and
            // shows no message.
            if (TextUtils.isEmpty(code)) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("auth_code", code);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
