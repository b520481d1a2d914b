/*
 * Shows a confirm dialog whose texts and button states can be set at any time. Each setter stores
 * its value and calls apply. apply returns early until onCreate has found the views, and onCreate
 * then calls it once with everything stored so far. A custom content layout replaces the message
 * area and turns off the message setters. Clicks go to the listener, which decides whether to
 * dismiss.
 */
package com.module.base.circle.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.module.base.R;

/**
 * A confirm dialog: an optional title, a message (or a layout of the caller's own in its place),
 * and a cancel and a confirm button. The buttons call the click listener; without one they close
 * the dialog. The setters may be called before or after the dialog is shown.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface IConfirmDialogClickListener {
        void onConfirm(ConfirmDialog dialog);

        void onCancel(ConfirmDialog dialog);
    }

    private IConfirmDialogClickListener clickListener;
    private CharSequence message;
    /**
     * When non-zero this wins over message; setMessage(CharSequence) resets it to 0 so that the
     * text shows.
     */
    private int messageRes;
    private int titleRes;
    private int confirmTextRes;
    private int cancelTextRes;
    /**
     * Read only in onCreate, so a value set after the dialog was created has no effect.
     */
    private int contentLayout;
    private boolean singleButton;
    private boolean cancelMode;

    private TextView titleView;
    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;

    public ConfirmDialog(Context context) {
        super(context, R.style.ConfirmDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);
        titleView = findViewById(R.id.confirm_dialog_title);
        messageView = findViewById(R.id.confirm_dialog_message);
        confirmView = findViewById(R.id.confirm_dialog_confirm);
        cancelView = findViewById(R.id.confirm_dialog_cancel);
        // The container's old children are dropped and messageView is nulled, so apply skips the
        // message and the message setters do nothing.
        if (contentLayout != 0) {
            ViewGroup container = findViewById(R.id.confirm_dialog_content);
            container.removeAllViews();
            LayoutInflater.from(getContext()).inflate(contentLayout, container, true);
            messageView = null;
        }
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Needed because setters called before the dialog was shown returned early in apply.
        apply();
    }

    private void apply() {
        // confirmView is null until onCreate; until then the setters only store their values.
        if (confirmView == null) {
            return;
        }
        titleView.setVisibility(titleRes != 0 ? View.VISIBLE : View.GONE);
        if (titleRes != 0) {
            titleView.setText(titleRes);
        }
        if (messageView != null) {
            if (messageRes != 0) {
                messageView.setText(messageRes);
            } else {
                messageView.setText(message);
            }
        }
        // A zero resource keeps the button text of the layout.
        if (confirmTextRes != 0) {
            confirmView.setText(confirmTextRes);
        }
        if (cancelTextRes != 0) {
            cancelView.setText(cancelTextRes);
        }
        // In cancel mode the confirm button undoes something, so it is shown as a warning.
        confirmView.setTextColor(cancelMode ? Color.RED : getContext().getResources().getColor(R.color.confirm_dialog_button));
        cancelView.setVisibility(singleButton ? View.GONE : View.VISIBLE);
    }

    public void setClickListener(IConfirmDialogClickListener listener) {
        this.clickListener = listener;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        this.messageRes = 0;
        apply();
    }

    /**
     * Does not clear message, so passing 0 falls back to the stored CharSequence.
     */
    public void setMessage(int resId) {
        this.messageRes = resId;
        apply();
    }

    public void setTitleRes(int resId) {
        this.titleRes = resId;
        apply();
    }

    public void setConfirmText(int resId) {
        this.confirmTextRes = resId;
        apply();
    }

    public void setCancelText(int resId) {
        this.cancelTextRes = resId;
        apply();
    }

    /**
     * The caller's layout takes the message's place; set it before the dialog is first shown.
     */
    public void setContentLayout(int layoutRes) {
        this.contentLayout = layoutRes;
    }

    public void setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        apply();
    }

    public void setCancelMode(boolean cancelMode) {
        this.cancelMode = cancelMode;
        apply();
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, so any view other than confirm counts as cancel.
        boolean confirm = v.getId() == R.id.confirm_dialog_confirm;
        if (clickListener == null) {
            // Without a listener both buttons just close the dialog; with one, the dialog stays
            // open unless the listener dismisses it.
            dismiss();
        } else if (confirm) {
            clickListener.onConfirm(this);
        } else {
            clickListener.onCancel(this);
        }
    }
}
