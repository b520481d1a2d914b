package com.module.base.push.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.push.gcm.model.PushMessage;
import com.module.base.setting.ui.DialogFactory;

/**
 * A news push that arrives while the app is in front is shown as a dialog on the top activity
 * instead of a notification: its picture (if it loaded) and title, "Read" opens the news.
 * One such dialog at a time; release() closes it when the main screen goes.
 */
public class PushDialogUtil {

    private static PushDialogUtil instance;

    private Dialog dialog;

    public static synchronized PushDialogUtil getInstance() {
        if (instance == null) {
            instance = new PushDialogUtil();
        }
        return instance;
    }

    public void showPushDialog(Context context, final Activity activity, Bitmap picture,
                               final FlowNewsinfo newsinfo, PushMessage message) {
        if (activity == null || activity.isFinishing() || newsinfo == null) {
            return;
        }
        DialogFactory.dismiss(dialog);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (picture != null) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            image.setImageBitmap(picture);
            content.addView(image);
        }
        TextView title = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(16);
        title.setText(newsinfo.title);
        content.addView(title);

        dialog = new android.app.AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton(R.string.push_dialog_later, null)
                .setPositiveButton(R.string.push_dialog_read, (d, which) -> {
                    AnalysisProxy.onEvent(activity, "push_dialog_click");
                    ServiceDispatcher.dispatch("/news/NewsService", "startNewsDetail", activity, newsinfo);
                })
                .create();
        dialog.show();
    }

    public void release() {
        DialogFactory.dismiss(dialog);
        dialog = null;
    }
}
