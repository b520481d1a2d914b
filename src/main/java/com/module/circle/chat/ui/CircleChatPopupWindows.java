/*
 * Builds in code a full-width popup with a prompt text and two buttons aligned to the end. Close
 * dismisses it; the settings button opens the system notification settings for this app and then
 * dismisses it. Instances come only from create, and the caller decides where to show it.
 */
package com.module.circle.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.core.utils.DensityUtils;
import com.module.circle.R;

/**
 * The chat's notification prompt: asks to allow notifications so new chat messages are heard of,
 * with a way to the app's notification settings.
 */
public class CircleChatPopupWindows extends PopupWindow {

    private CircleChatPopupWindows(final Context context) {
        super(context);
        // 16 dp converted to pixels for this screen's density, used on all four sides.
        int padding = DensityUtils.dp2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(R.string.circle_chat_popup_text);
        text.setTextColor(Color.DKGRAY);
        content.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button close = new Button(context);
        close.setText(R.string.circle_chat_popup_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button settings = new Button(context);
        settings.setText(R.string.circle_chat_popup_settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app's package is passed so the system opens this app's own notification
                // page.
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                context.startActivity(intent);
                // Dismissed after starting settings, so the prompt is gone when the user comes
                // back.
                dismiss();
            }
        });
        buttons.addView(close);
        buttons.addView(settings);
        content.addView(buttons);
        setContentView(content);
        // Spans the screen's width and is as tall as the text and buttons.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so the back key or a touch outside closes it;
        // PopupWindow needs a background drawable to act on those touches, so a transparent one is
        // set while the white comes from the content layout.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static CircleChatPopupWindows create(Context context) {
        return new CircleChatPopupWindows(context);
    }
}
