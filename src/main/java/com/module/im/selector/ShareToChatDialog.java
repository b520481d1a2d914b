/*
 * Shows a centered dialog that previews content being shared into a chat: the target chat's avatar
 * grid or a multi-user marker, its name and member count, the share cover, title and video badge,
 * and an editable message field. Callers set chat info, share content and the listener before
 * show(), because onCreate reads those fields once when it builds the views. The dialog observes
 * the host FragmentActivity's lifecycle so it can dismiss itself on destroy; it adds the observer
 * at construction and in onStart, and removes it in onStop. Confirm hands the typed message to the
 * listener, while the cancel button and dialog cancellation both call onCancel.
 */
package com.module.im.selector;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ScreenUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUtil;
import com.module.base.widget.GridImageView;
import com.module.im.R;

import java.util.ArrayList;

public class ShareToChatDialog extends Dialog implements LifecycleObserver {

    /**
     * Empty defaults keep the cover view hidden and the title blank when setShareContent is never
     * called.
     */
    private String shareCover = "";
    private String shareTitle = "";
    private boolean isVideo = false;

    private ArrayList<String> avatarUrls;
    private String groupName;
    private int userCount;
    private boolean isMainChat;
    private boolean isMultipleUser;

    private IConfirmDialogClickListener confirmListener;

    /**
     * Stays null when the context is not a FragmentActivity; then onStart and onStop skip the
     * observer calls and ON_DESTROY never reaches this dialog.
     */
    private Lifecycle activityLifecycle;

    public ShareToChatDialog(@NonNull Context context) {
        super(context);
        addLifecycleObserver(context);
    }

    public void addLifecycleObserver(Context context) {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            activityLifecycle = activity.getLifecycle();
            activityLifecycle.addObserver(this);
        }
    }

    /**
     * Closes the dialog together with its host activity, but only if it is still on screen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-adds the observer on every start, because onStop removes it.
        if (activityLifecycle != null) {
            activityLifecycle.addObserver(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (activityLifecycle != null) {
            activityLifecycle.removeObserver(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_share_chat_dialog);

        // clear the decor view background
        if (null != getWindow()) {
            getWindow().getDecorView().setBackground(null);
        }

        GridImageView avatarContainer = findViewById(R.id.group_chat_avatar);

        // The avatar grid and the multi-user view are alternatives: the grid gets avatarUrls only
        // in single-chat mode.
        avatarContainer.setVisibility(isMultipleUser ? View.GONE : View.VISIBLE);
        if (!isMultipleUser) {
            avatarContainer.setAvatarUrlList(avatarUrls);
        }

        if (isMultipleUser) {
            findViewById(R.id.multiple_user).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.im_main_chat_flag).setVisibility(isMainChat ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.group_chat_name)).setText(groupName + "");
        ((TextView) findViewById(R.id.group_user_count)).setText("（" + userCount + "）");

        // The count is wrapped in full-width parentheses, so 5 shows as "（5）", and the view is
        // hidden for zero or negative counts.
        findViewById(R.id.group_user_count).setVisibility(userCount > 0 ? View.VISIBLE : View.GONE);

        ImageView shareCoverView = findViewById(R.id.circle_post_from_share_cover);
        // A null or empty cover hides the image view, but loadImage is still called with that
        // value.
        shareCoverView.setVisibility(TextUtils.isEmpty(shareCover) ? View.GONE : View.VISIBLE);
        CircleUtil.loadImage(BaseMainApplication.getInstance(), shareCoverView, shareCover);

        findViewById(R.id.circle_post_from_share_video_icon).setVisibility(isVideo ? View.VISIBLE : View.GONE);

        ((TextView) findViewById(R.id.circle_post_from_share_title)).setText("" + shareTitle);

        // The message field, the confirm button and the cancel button use ids from the base
        // module's resources.
        final EditText editText = findViewById(com.module.base.R.id.dialog_content);
        if (editText != null) {
            editText.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                if (vId == com.module.base.R.id.dialog_confirm) {
                    if (confirmListener != null) {
                        String content = editText.getText().toString();
                        String newContent = content.trim();
                        // Sends the untrimmed text unless it is only whitespace, in which case the
                        // trimmed empty string is sent: "  hi " arrives unchanged and "   "
                        // arrives as "".
                        confirmListener.onConfirm(ShareToChatDialog.this, TextUtils.isEmpty(newContent) ? newContent : content);
                    }
                } else if (vId == com.module.base.R.id.dialog_cancel) {
                    if (confirmListener != null) {
                        confirmListener.onCancel(ShareToChatDialog.this);
                    }
                }
            }
        };
        TextView confirmView = findViewById(com.module.base.R.id.dialog_confirm);
        if (confirmView != null) {
            confirmView.setOnClickListener(onClickListener);
        }
        TextView cancelView = findViewById(com.module.base.R.id.dialog_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(onClickListener);
        }

        setOnCancelListener(dialog -> ShareToChatDialog.this.onCancelDialog(dialog));

        // display keyboard when dialog shows
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after onCreate on the main thread's Handler, so the field is in a
                // shown window before it takes focus and showSoftInput is asked to open the
                // keyboard.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                editText.setSelection(0);
                editText.setCursorVisible(true);
                InputMethodManager inputManager = (InputMethodManager) BaseMainApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(editText, 0);
                }
            }
        }, 300);

        // Dialog width is the screen width minus a 15dp margin on each side; for example, 1080px
        // at density 3 gives 1080 - 45 * 2 = 990px.
        int w = ScreenUtils.getScreenWidth(BaseMainApplication.getInstance()) - DensityUtils.dp2px(BaseMainApplication.getInstance(), 15.0F) * 2;

        final Window window = getWindow();
        if (window != null) {
            // config gravity of the dialog
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // config width of the dialog
            WindowManager.LayoutParams lp = window.getAttributes();
            // Overrides the MATCH_PARENT width set just above with the margin-based width; the
            // height still wraps content.
            lp.width = w;
            window.setAttributes(lp);
        }
    }

    /**
     * Runs when the dialog is cancelled, for example by back or an outside touch, and forwards to
     * the same onCancel as the cancel button.
     */
    private void onCancelDialog(DialogInterface dialog) {
        if (confirmListener != null) {
            confirmListener.onCancel(ShareToChatDialog.this);
        }
    }

    /**
     * Only takes effect if called before the dialog is first shown, since the views read these
     * fields in onCreate.
     */
    public void setChatInfo(ArrayList<String> avatarUrls, String groupName, int userCount, boolean isMainChat, boolean isMultipleUser) {
        this.avatarUrls = avatarUrls;
        this.groupName = groupName;
        this.userCount = userCount;
        this.isMainChat = isMainChat;
        this.isMultipleUser = isMultipleUser;
    }

    /**
     * Same timing rule as setChatInfo: it must be called before the first show(). A null title is
     * displayed as the text "null".
     */
    public void setShareContent(String shareCover, String shareTitle, boolean isVideo) {
        this.shareCover = shareCover;
        this.shareTitle = shareTitle;
        this.isVideo = isVideo;
    }

    public void setConfirmListener(IConfirmDialogClickListener listener) {
        confirmListener = listener;
    }

    /**
     * Neither callback dismisses the dialog, so dismissal is left to the listener. onConfirm
     * receives the message as described for the confirm click.
     */
    public interface IConfirmDialogClickListener {
        public void onConfirm(ShareToChatDialog dialog, String msg);

        public void onCancel(ShareToChatDialog dialog);
    }
}
