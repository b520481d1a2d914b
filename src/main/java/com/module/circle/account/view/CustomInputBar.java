package com.module.circle.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.circle.R;

/**
 * One row of the account binding list: its label, and on the right its content (the bound
 * account, masked, or empty when unbound), the child with id input_bar_content.
 */
public class CustomInputBar extends RelativeLayout {

    public CustomInputBar(Context context) {
        super(context);
    }

    public CustomInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        TextView contentView = findViewById(R.id.input_bar_content);
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}
