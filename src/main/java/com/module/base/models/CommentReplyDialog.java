package com.module.base.models;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.module.base.R;

/**
 * The input box for a comment or a reply, at the bottom of the screen over the keyboard. Built by
 * its Builder, which hands the typed text to its listener when the user sends it.
 */
public class CommentReplyDialog extends Dialog {

    private EditText input;

    private CommentReplyDialog(Context context) {
        super(context);
    }

    public static class Builder {

        /** Gets the text of a comment when it is sent. */
        public interface OnReplyListener {
            void onSure(String replyText);
        }

        /** Gets the text of a reply when it is sent, and whether it answers the top comment. */
        public interface OnReplyListenerNewVersion {
            void onReply(String reply, boolean isTopLevel);
        }

        private final Activity activity;
        private OnReplyListener listener;
        private OnReplyListenerNewVersion replyListener;
        private CommentReplyDialog dialog;

        public Builder(Activity activity, OnReplyListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder(Activity activity, OnReplyListenerNewVersion listener) {
            this.activity = activity;
            this.replyListener = listener;
        }

        /** A comment box starting with draft. */
        public CommentReplyDialog create(String draft) {
            return create(null, draft, true);
        }

        /**
         * A reply box for target (its author named in the hint), starting with draft; null when
         * the activity is gone.
         */
        public CommentReplyDialog create(NewsDetailComment target, String draft, final boolean isTopLevel) {
            if (activity.isFinishing()) {
                return null;
            }
            dialog = new CommentReplyDialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.HORIZONTAL);
            dialog.input = new EditText(activity);
            dialog.input.setHint(target != null && !TextUtils.isEmpty(target.userName)
                    ? activity.getString(R.string.comment_reply_hint, target.userName)
                    : activity.getString(R.string.comment_input_hint));
            if (!TextUtils.isEmpty(draft)) {
                dialog.input.setText(draft);
                dialog.input.setSelection(draft.length());
            }
            Button send = new Button(activity);
            send.setText(R.string.comment_send);
            send.setOnClickListener(v -> {
                String text = dialog.input.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                if (listener != null) {
                    listener.onSure(text);
                }
                if (replyListener != null) {
                    replyListener.onReply(text, isTopLevel);
                }
            });
            root.addView(dialog.input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            return dialog;
        }

        /** The text typed in dialog, "" for none. */
        public String getInputText(CommentReplyDialog dialog) {
            return dialog == null || dialog.input == null ? "" : dialog.input.getText().toString();
        }

        public void showSoftInput() {
            if (dialog != null && dialog.input != null) {
                dialog.input.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(dialog.input, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }

        public void hideSoftInput() {
            if (dialog != null && dialog.input != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(dialog.input.getWindowToken(), 0);
                }
            }
        }
    }
}
