package com.xiaomi.miglobaladsdk.nativead.api;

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
 * Stand-in for the Xiaomi mediation service (miglobaladsdk is not served): answers every request
 * of a tag id on the main thread with an ad built from it, or with no fill while the system
 * property "xiaozhi.ads.nofill" names "xiaomi" (or "all"). Full-screen ads show as a dialog on
 * the activity of the load config; closing the dialog dismisses the ad.
 */
public final class MiAdService {

    public static final int NO_FILL = 10001;
    public static final long VIDEO_MS = 5000;

    public static final String IMAGE_URL = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR4nGP4P4MBjhiI4wAApaIZcVA5G+gAAAAASUVORK5CYII=";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int served;

    private MiAdService() {
    }

    public static boolean noFill() {
        String value = System.getProperty("xiaozhi.ads.nofill", "").toLowerCase();
        return value.contains("xiaomi") || value.contains("all");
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

    /**
     * The next ad served for the tag id.
     */
    public static synchronized BaseNativeAd nativeAd(final String tagId) {
        final int serial = ++served;
        BaseNativeAd ad = new BaseNativeAd() {
            @Override
            public String getAdTypeName() {
                return "mi";
            }

            @Override
            public Object getAdObject() {
                return this;
            }
        };
        ad.setTitle("Xiaomi ad " + tagId + " #" + serial);
        ad.setAdBody("An ad of " + tagId);
        ad.setAdCallToAction("Open");
        ad.setAdCoverImageUrl(IMAGE_URL);
        ad.setAdIconUrl(IMAGE_URL);
        ad.setPackageName("com.example.advertised");
        return ad;
    }

    public static Dialog showFullScreen(Context context, String text, final Runnable onClose) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(0xff, 0x67, 0x00));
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
