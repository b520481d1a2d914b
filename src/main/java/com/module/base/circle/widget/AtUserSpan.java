package com.module.base.circle.widget;

import android.content.Context;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.module.base.R;

/**
 * Marks an @mention in a post's text (in the mention colour) and keeps the mentioned user.
 */
public class AtUserSpan extends ForegroundColorSpan {

    private final AtUserInfo userInfo;

    public AtUserSpan(Context context, AtUserInfo userInfo) {
        super(ContextCompat.getColor(context, R.color.circle_at_user_color));
        this.userInfo = userInfo;
    }

    public AtUserInfo getUserInfo() {
        return userInfo;
    }
}
