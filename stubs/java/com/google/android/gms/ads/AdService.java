package com.google.android.gms.ads;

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
 * Stand-in for the Google Mobile Ads service (play-services-ads is not served): answers every
 * request on the main thread with an ad built from the request (its unit id), or with no fill
 * while the system property "xiaozhi.ads.nofill" names "google" (or "all"). Full-screen ads show
 * as a dialog on the activity they were loaded with; closing the dialog closes the ad.
 */
public final class AdService {

    public static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGP4P4MBjhiI4wAApaIZcVA5G+gAAAAASUVORK5CYII=";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdService() {
    }

    public static boolean noFill() {
        String value = System.getProperty("xiaozhi.ads.nofill", "").toLowerCase();
        return value.contains("google") || value.contains("all");
    }

    public static void answer(Runnable answer) {
        MAIN.post(answer);
    }

    private static int served;

    /**
     * The headline of the next ad served for the unit: its unit id and a serial number.
     */
    public static synchronized String headline(String adUnitId) {
        return "Google ad " + adUnitId + " #" + (++served);
    }

    /**
     * The full-screen ad on the activity context, or null when there is no activity to show it on.
     */
    public static Dialog showFullScreen(Context context, String text, final Runnable onClose) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(0xff, 0x98, 0x00));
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
