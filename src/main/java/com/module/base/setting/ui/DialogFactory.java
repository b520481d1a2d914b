package com.module.base.setting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's plain dialogs: two-button prompts, a loading dialog, short tips, and a safe dismiss.
 * A dialog is not made for an activity that is finishing; such calls return null.
 */
public class DialogFactory {

    public enum Result {
        SUCCESS, FAIL
    }

    /**
     * A button of a two-button dialog: the button clicked and its dialog.
     */
    public interface IDialogOnClickListener {
        void onClick(View vclicked, Dialog dialog);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static boolean canShow(Context context) {
        if (context == null) {
            return false;
        }
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * An empty dialog in the given style; the caller sets its content and shows it.
     */
    public static Dialog createDialog(Context context, int themeResId) {
        if (!canShow(context)) {
            return null;
        }
        return new Dialog(context, themeResId);
    }

    /**
     * Shows a dialog with a title (none when empty), a message, and a cancel and a confirm button.
     */
    public static Dialog createDialog(Context context, String title, String message, String cancelText,
                                      String confirmText, DialogInterface.OnClickListener cancelListener,
                                      DialogInterface.OnClickListener confirmListener) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setNegativeButton(cancelText, cancelListener);
        builder.setPositiveButton(confirmText, confirmListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * As above, with listeners that are given the button clicked and the dialog; the dialog stays
     * open until a listener dismisses it.
     */
    public static Dialog createDialog(Context context, String title, String message, String cancelText,
                                      String confirmText, final IDialogOnClickListener cancelListener,
                                      final IDialogOnClickListener confirmListener) {
        if (!canShow(context)) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setNegativeButton(cancelText, null);
        builder.setPositiveButton(confirmText, null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        bind(dialog, DialogInterface.BUTTON_NEGATIVE, cancelListener);
        bind(dialog, DialogInterface.BUTTON_POSITIVE, confirmListener);
        return dialog;
    }

    private static void bind(final AlertDialog dialog, int which, final IDialogOnClickListener listener) {
        View button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v, dialog);
                } else {
                    dismiss(dialog);
                }
            });
        }
    }

    /**
     * Shows a confirm dialog: cancel closes it, confirm calls the listener.
     */
    public static Dialog createConfirmDialog(Context context, String title, String message, String cancelText,
                                             String confirmText, DialogInterface.OnClickListener confirmListener) {
        return createDialog(context, title, message, cancelText, confirmText, null, confirmListener);
    }

    /**
     * A cancelable dialog with a spinner and the message; the caller shows it.
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        if (!canShow(context)) {
            return null;
        }
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows the message for the given time, then closes it.
     */
    public static Dialog showTipDialog(Context context, String message, long durationMillis) {
        if (!canShow(context)) {
            return null;
        }
        final Dialog dialog = new AlertDialog.Builder(context).setMessage(message).create();
        dialog.show();
        handler.postDelayed(() -> dismiss(dialog), durationMillis);
        return dialog;
    }

    /**
     * Shows the outcome of an action ("✓" or "✗" before the message) for two seconds.
     */
    public static Dialog showResultDialog(Context context, String message, Result result) {
        return showTipDialog(context, (result == Result.SUCCESS ? "\u2713 " : "\u2717 ") + message, 2000);
    }

    /**
     * Dismisses the dialog if it is showing; a window already gone with its activity is ignored.
     */
    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // the window was already gone with its activity
        }
    }
}
