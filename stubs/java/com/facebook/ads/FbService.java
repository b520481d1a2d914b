package com.facebook.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Facebook Audience Network service (audience-network-sdk is not served): answers
 * every request on the main thread with an ad built from the placement id, or with no fill while
 * the system property "xiaozhi.ads.nofill" names "facebook" (or "all"). Full-screen ads show as a
 * dialog on the activity they were made with; closing the dialog closes the ad.
 */
public final class FbService {

    public static final long VIDEO_MS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int served;

    private FbService() {
    }

    public static boolean noFill() {
        String value = System.getProperty("xiaozhi.ads.nofill", "").toLowerCase();
        return value.contains("facebook") || value.contains("all");
    }

    public static void answer(Runnable answer) {
        MAIN.post(answer);
    }

    public static void answerLater(Runnable answer, long delayMs) {
        MAIN.postDelayed(answer, delayMs);
    }

    public static void cancel(Runnable answer) {
        MAIN.removeCallbacks(answer);
    }

    public static synchronized String title(String placementId) {
        return "Facebook ad " + placementId + " #" + (++served);
    }

    public static Dialog showFullScreen(Context context, String text, final Runnable onClose) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(0x18, 0x77, 0xf2));
        TextView title = new TextView(context);
        title.setText(text);
        content.addView(title);
        TextView close = new TextView(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }
}
