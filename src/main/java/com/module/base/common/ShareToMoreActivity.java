package com.module.base.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.module.base.R;

/**
 * "More" in the share sheet: hands the text it was started with (Intent.EXTRA_TEXT: title,
 * description and link) to the system's share chooser, then closes.
 */
public class ShareToMoreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
        try {
            startActivity(Intent.createChooser(send, getString(R.string.share_more_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
