/*
 * Decides when to ask the user to rate the app, and shows the rating dialog. The first launch time
 * and a day threshold live in shared preferences. shouldShowRateDialog compares the calendar days
 * since first launch with that threshold, and requestRateDialog and the fourth call of
 * countAndShowRate both reach it through showRateDialogIfAllowed. After each show the threshold is
 * tripled, and once a star is tapped key_have_rate is set, after which recordFirstActiveTime,
 * requestRateDialog and countAndShowRate return early. One to three stars lead to the feedback
 * screen and four or five to the store listing; the market helpers also open, or test for,
 * listings of other packages.
 */
package com.module.base.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;
import com.module.base.router.CommonRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RateManager {
    /**
     * Calls counted by countAndShowRate in this process; it is static and never saved, so it
     * starts again at zero in each new process.
     */
    private static int actionCount;

    // 打开应用统计当前时间
    public static void recordFirstActiveTime(Context ctx) {
        if (ctx == null) {
            return;
        }
        boolean haveRate = SharedPreferenceStorage.getBoolean(ctx, "key_have_rate");
        if (haveRate) {
            return;
        }
        long time = SharedPreferenceStorage.getLong(ctx, "key_first_active_time");
        // Saved only while no time is stored yet (0), so later launches keep the first one.
        if (time == 0) {
            SharedPreferenceStorage.putLong(ctx, "key_first_active_time", System.currentTimeMillis());
        }
    }

    /**
     * @return true:满足显示评分的时间要求
     */
    private static boolean shouldShowRateDialog(Context ctx) {
        long firstACtime = SharedPreferenceStorage.getLong(ctx, "key_first_active_time");

        // Threshold in days since first launch; it is 3 until it is first tripled.
        int showTime = SharedPreferenceStorage.getInt(ctx, "key_show_time", 3);
        Calendar nowCalendar = Calendar.getInstance();

        Calendar firstACCalendar = Calendar.getInstance();
        firstACCalendar.setTimeInMillis(firstACtime);
        // Calendar-day gap, now minus first launch; a first launch on day 100 of the year and
        // today on day 103 give 3.
        int days = daysBetween(nowCalendar, firstACCalendar);
        // Only an exact match shows the dialog: with threshold 3, day 3 returns true, while days 4
        // or 5 return false.
        if (days == showTime) {
            return true;
        } else {
            // Once the gap passes the threshold, tripling it lets a later day match again;
            // threshold 3 and gap 5 store 9, so the dialog can appear on day 9. Each call on a day
            // beyond the threshold triples it again.
            if (days > showTime) {
                // 已超过显示天数，下次显示评分的天数乘以3
                SharedPreferenceStorage.putInt(ctx, "key_show_time", showTime * 3);
            }
            return false;
        }
    }

    public static void requestRateDialog(Context ctx) {
        boolean haveRate = SharedPreferenceStorage.getBoolean(ctx, "key_have_rate");
        if (haveRate) {
            return;
        }
        showRateDialogIfAllowed(ctx);
    }

    /**
     * Tries the prompt on the fourth call only; the counter keeps growing past 4, so later calls
     * in the same process never try again. Users who already rated are not counted.
     */
    public static void countAndShowRate(Context ctx) {
        boolean haveRate = SharedPreferenceStorage.getBoolean(ctx, "key_have_rate");
        if (haveRate) {
            return;
        }

        actionCount++;
        if (actionCount == 4) {
            showRateDialogIfAllowed(ctx);
        }
    }

    /**
     * Shows the dialog only when the day rule matches and the activity is not finishing, since a
     * dialog on a finishing activity has no live window to attach to.
     */
    public static void showRateDialogIfAllowed(Context ctx) {
        if (!shouldShowRateDialog(ctx)) {
            return;
        }
        // ctx must be an Activity here, or the cast fails.
        if (((Activity) ctx).isFinishing()) {
            return;
        }
        RateManager.showRateDialog(ctx);
    }

    /**
     * Has no day or rated check of its own; callers that need those go through
     * showRateDialogIfAllowed.
     */
    public static void showRateDialog(final Context mContext) {
        final Dialog dialog = DialogFactory.createDialog(mContext, R.style.DialogCustomBg);
        if (dialog == null) {
            return;
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_rate, null);
        TextView text = contentView.findViewById(R.id.rate_text_1_tv);
        text.setText(R.string.rate_text_1);
        ImageView star0 = contentView.findViewById(R.id.star0);
        ImageView star1 = contentView.findViewById(R.id.star1);
        ImageView star2 = contentView.findViewById(R.id.star2);
        ImageView star3 = contentView.findViewById(R.id.star3);
        ImageView star4 = contentView.findViewById(R.id.star4);
        ImageView cancel = contentView.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The order matters, because updateStars lights stars from index 0 up to the tapped one.
        final ImageView[] stars = new ImageView[]{star0, star1, star2, star3, star4};
        // Used by the first three stars (1 to 3 stars), which lead to the feedback screen.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateStars(mContext, stars, (ImageView) v);
                // The 600 ms delay lets the lit stars show before the dialog closes.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        openFeedback(mContext);
                    }
                }, 600);
                // Saved at once on tap rather than after the delay, so no further prompt appears
                // even if the screen closes first. The cancel button does not set it, so the
                // prompt can come back.
                SharedPreferenceStorage.putBoolean(mContext, "key_have_rate", true);
            }
        };

        // Used by the last two stars (4 and 5 stars), which lead to the store listing.
        final View.OnClickListener openMarketListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateStars(mContext, stars, (ImageView) v);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        openMarketOrWeb(v.getContext());
                    }
                }, 600);
                SharedPreferenceStorage.putBoolean(mContext, "key_have_rate", true);
            }
        };

        star0.setOnClickListener(listener);
        star1.setOnClickListener(listener);
        star2.setOnClickListener(listener);
        star3.setOnClickListener(openMarketListener);
        star4.setOnClickListener(openMarketListener);

        dialog.setContentView(contentView);
        // The back key closes the dialog and a touch outside does not; neither marks the app as
        // rated.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setWindowAnimations(R.style.DialogAnim);
        // The width is 22/25 of the screen; a width of 1080 px gives 23760 / 25 = 950 px after
        // integer division.
        window.setLayout((ScreenUtils.getScreenWidth(mContext) * 22) / 25, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Triples the threshold after showing, so 3 becomes 9 and the next prompt needs a later
        // matching day.
        incrementShowTime(mContext);

        AnalysisProxy.trackEvent(mContext, "review_card_imp");

    }

    // 点亮被点击的星及其之前的星，并上报点击的星级
    private static void updateStars(Context context, ImageView[] stars, ImageView imageView) {
        // Walks from the first star, lighting each one, and stops at the tapped one; tapping star2
        // lights stars 0 to 2 and reports 3. Stars after the tapped one are left as they were.
        for (int i = 0; i < stars.length; i++) {
            ImageView star = stars[i];
            if (SkinHelper.isNightMode())
                star.setImageDrawable(context.getResources().getDrawable(R.drawable.skin_rate_star_yellow_night));
            else
                star.setImageDrawable(context.getResources().getDrawable(R.drawable.skin_rate_star_blue));
            if (star == imageView) {
                AnalysisProxy.trackEventWithValue(context, "star_click", String.valueOf(i + 1));
                break;
            }
        }
    }

    /**
     * Opens this app's own listing, in the Play Store app first and on the web page when no
     * activity resolves the market intent or building it throws.
     */
    public static void openMarketOrWeb(Context mContext) {
        String url = mContext.getPackageName();
        try {
            Uri uri = Uri.parse("market://details?id=" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limits the intent to the Play Store package, so another market app cannot take it.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isIntentResolvable(mContext, intent)) {
                mContext.startActivity(intent);
            } else {
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                uri = Uri.parse("http://play.google.com/store/apps/details?id=" + url);
                intent2.setData(uri);
                mContext.startActivity(intent2);
            }
        } catch (Exception e) {
            // This fallback is not guarded, so an exception from it reaches the caller.
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + url);
            intent2.setData(uri);
            mContext.startActivity(intent2);
        }
    }

    public static void openMarket(Context context, String url) {
        openMarketForPackage(context, url, null);
    }

    public static void openMarketForPackage(Context context, String url, String marketPackage) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isIntentResolvable(context, intent)) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same intent as openMarketForPackage but only reports whether an activity would
     * handle it, without starting it.
     */
    public static boolean canOpenMarket(Context context, String url, String marketPackage) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse("market://details?id=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!TextUtils.isEmpty(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return isIntentResolvable(context, intent);
    }

    /**
     * True when at least one activity matches; the market helpers check this before starting the
     * intent.
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> apps = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.GET_META_DATA);
        return apps.size() > 0;
    }

    // 跳转到反馈意见
    private static void openFeedback(Context ctx) {
        // The activity is started with no NEW_TASK flag, so ctx should be an Activity context.
        ctx.startActivity(new Intent(ctx, CommonRouter.getActivityClass("/news/user_feedback_new")));
    }

    // 下次显示评分的天数乘以3
    private static void incrementShowTime(Context ctx) {
        // Reads the threshold with default 3, so the first show stores 9.
        SharedPreferenceStorage.putInt(ctx, "key_show_time",
                SharedPreferenceStorage.getInt(ctx, "key_show_time", 3) * 3);
    }

    /**
     * 两个时间相差天数
     *
     * @param one 大日期
     * @param two 小日期
     * @return 相差天数
     */
    public static int daysBetween(Calendar one, Calendar two) {
        // Compares by year and day of year only, so time of day is ignored: 23:59 on one day and
        // 00:01 on the next are 1 day apart.
        int oneY = one.get(Calendar.YEAR);
        int twoY = two.get(Calendar.YEAR);
        int oneD = one.get(Calendar.DAY_OF_YEAR);
        int twoD = two.get(Calendar.DAY_OF_YEAR);
        if (oneY - twoY > 0) {
            return daysBetweenAcrossYears(oneD, twoD, oneY, twoY, two);

        } else {
            // Same year: plain day-of-year difference, so day 103 minus day 100 gives 3.
            return oneD - twoD;
        }
    }

    /**
     * Counts from two to one when one lies in a later year. It steps two forward one year at a
     * time and adds each year's length to the day-of-year difference, with corrections for 366-day
     * years. two is changed along the way, and its year ends equal to oneY.
     */
    public static int daysBetweenAcrossYears(int oneD, int twoD, int oneY, int twoY, Calendar two) {
        int difD = oneD - twoD;
        int difY = oneY - twoY;
        int day366 = 0;
        List<Integer> years = new ArrayList<>();

        // A 366-day starting year adds one to the difference.
        if (two.getActualMaximum(Calendar.DAY_OF_YEAR) == 366) {
            difD = difD + 1;
        }
        for (int i = 0; i < difY; i++) {
            // temp is the same object as two, not a copy, so each pass moves the caller's calendar
            // on by one year.
            Calendar temp = two;
            temp.set(Calendar.YEAR, two.get(Calendar.YEAR) + 1);
            int daysInYear = temp.getActualMaximum(Calendar.DAY_OF_YEAR);
            if (daysInYear != 366) {
                difD = difD + daysInYear;
            } else {
                years.add(daysInYear);
            }
            // When the last year stepped into has 366 days, one is taken off.
            if ((i == difY - 1) && (daysInYear == 366)) {
                difD = difD - 1;
            }
        }
        // Adds back the 366-day years that the loop held aside.
        for (int n = 0; n < years.size(); n++) {
            if (years.size() >= 1) {
                day366 = (day366 + years.get(n));
            }
        }
        // With two on day 360 of a 365-day year and one on day 5 of the next 365-day year, the
        // result is -355 + 365 = 10.
        return difD + day366;
    }
}
