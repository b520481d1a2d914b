/*
 * Shows messages through one shared custom toast, so a new message replaces the one on screen
 * instead of queueing behind it. Every public show method leads to the private toast method. That
 * method maps the duration, cancels the shared Toast and then refills or builds it, shows it, and
 * reschedules a delayed cancel on a shared Handler.
 */
package com.alnedex.core.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.alnedex.libcore.R;

/**
 * 防止toast重复弹出, 支持修改样式
 */
public class ToastUtils {

    /**
     * These match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, and toast treats any other value as
     * milliseconds.
     */
    public static final int LENGTH_SHORT = 0;

    public static final int LENGTH_LONG = 1;
    private static Toast toast;
    /**
     * Created on the thread of the first call, so every later delayed cancel runs on that thread's
     * looper.
     */
    private static Handler handler;
    private static boolean isNightMode = false;

    private ToastUtils() {
        throw new UnsupportedOperationException("ToastUtils cannot be instantiated");
    }

    /**
     * Runs once the shown duration has passed, and clearing toast makes the next message build a
     * new Toast rather than refill the cancelled one.
     */
    private static Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (toast != null) {
                toast.cancel();
            }
            toast = null;
        }
    };

    /**
     * 显示Toast消息
     */
    private static void toast(Context context, CharSequence message, int duration) {
        if (context == null || message == null || message.length() == 0) {
            return;
        }
        try {
            int showDuration = duration;
            if (handler == null) {
                handler = new Handler();
            }
            switch (duration) {
                case LENGTH_SHORT:
                    // LENGTH_SHORT becomes 1000 ms and LENGTH_LONG 3000 ms. Any other value is
                    // used unchanged as the cancel delay; from 3000 ms up the toast shows long.
                    showDuration = 1000;
                    break;
                case LENGTH_LONG:
                    showDuration = 3000;
                    break;
                default:
                    break;
            }
            if (toast != null) {
                toast.cancel();
            }
            // After the cancel above, toast is still held, so a new one is built only on the first
            // call or after cancelRunnable has cleared it; otherwise the existing view is refilled
            // in place.
            if (toast == null) {
                toast = buildToast(context.getApplicationContext(), message, showDuration);
            } else {
                TextView tv = toast.getView().findViewById(R.id.toast_content_tv);
                // The color is read again on each call, so a changed night-mode flag also reaches
                // a reused toast.
                tv.setTextColor(getToastTextColor(context));
                tv.setText(message);
                toast.setDuration(showDuration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            }
            toast.show();
            // Removing the pending cancel first means only the latest call's timer counts:
            // showShort at 0 ms then showLong at 500 ms cancels at 3500 ms, not at 1000 ms.
            handler.removeCallbacks(cancelRunnable);
            handler.postDelayed(cancelRunnable, showDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static Toast buildToast(Context context, CharSequence message, int duration) {
        // The context here is the application context passed by toast, so the static Toast does
        // not hold a caller's Activity.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        TextView textView = view.findViewById(R.id.toast_content_tv);
        textView.setTextColor(getToastTextColor(context));
        textView.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 80);
        toast.setDuration(duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(view);
        return toast;
    }

    /**
     * 显示Toast消息（短）
     */
    public static void showShort(Context context, CharSequence content) {
        toast(context, content, LENGTH_SHORT);
    }

    /**
     * 显示Toast消息（短）
     */
    public static void showShort(Context context, int id) {
        // Checked here because getResources would dereference context before toast's own null
        // check runs.
        if (context == null) {
            return;
        }
        toast(context, context.getResources().getString(id), LENGTH_SHORT);
    }

    /**
     * 显示Toast消息（长）
     */
    public static void showLong(Context context, CharSequence content) {
        toast(context, content, LENGTH_LONG);
    }

    /**
     * 显示Toast消息（长）
     */
    public static void showLong(Context context, int id) {
        if (context == null) {
            return;
        }
        toast(context, context.getResources().getString(id), LENGTH_LONG);
    }

    /**
     * 显示Toast消息
     */
    public static void show(Context context, CharSequence message, int duration) {
        // duration may be a LENGTH_ constant or milliseconds: 2000 cancels after 2000 ms with
        // Toast.LENGTH_SHORT, and 5000 cancels after 5000 ms with Toast.LENGTH_LONG.
        toast(context, message, duration);
    }

    /**
     * 显示Toast消息
     */
    public static void show(Context context, int id, int duration) {
        if (context == null) {
            return;
        }
        toast(context, context.getResources().getString(id), duration);
    }

    @ColorInt
    private static int getToastTextColor(Context context) {
        return context.getResources().getColor(isNightMode ? R.color.toast_text_night_color : R.color.toast_text_color);
    }

    public static void setIsNightMode(boolean isNightMode) {
        ToastUtils.isNightMode = isNightMode;
    }
}
