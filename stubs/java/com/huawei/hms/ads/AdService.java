package com.huawei.hms.ads;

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
 * Stand-in for the Huawei Ads Kit service (HMS ads is not served): answers every request on the
 * main thread with an ad built from the request (its ad id), or with no fill while the system
 * property "xiaozhi.ads.nofill" names "huawei" (or "all"). A rewarded ad plays as a dialog on the
 * activity it is shown on; closing the dialog closes the ad.
 */
public final class AdService {

    public static final int AD_NO_FILL = 3;

    public static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGP4P4MBjhiI4wAApaIZcVA5G+gAAAAASUVORK5CYII=";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdService() {
    }

    public static boolean noFill() {
        String value = System.getProperty("xiaozhi.ads.nofill", "").toLowerCase();
        return value.contains("huawei") || value.contains("all");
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

    private static int served;

    /**
     * The title of the next ad served for the ad id: the id and a serial number.
     */
    public static synchronized String title(String adId) {
        return "Huawei ad " + adId + " #" + (++served);
    }

    public static Dialog showFullScreen(Activity activity, String text, final Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(0xe5, 0x39, 0x35));
        TextView title = new TextView(activity);
        title.setText(text);
        content.addView(title);
        TextView close = new TextView(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
        return dialog;
    }

    public static Image image() {
        return new Image();
    }

}
