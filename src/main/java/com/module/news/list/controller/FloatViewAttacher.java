/*
 * Shows a float icon from a ConfigFlv in the given ImageView and opens the config's detail image
 * in a dialog when the icon is tapped. show stores the config and loads its image with Glide. It
 * adds one to a count in shared preferences whenever the icon goes from not visible to visible.
 * The click listener set in the constructor reads the stored config, so a tap before any accepted
 * show does nothing. The Activity is held weakly, and both methods return early once it is gone or
 * finishing.
 */
package com.module.news.list.controller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.bumptech.glide.Glide;
import com.module.base.config.ConfigFlv;
import com.module.base.consts.CommonConsts;

import java.lang.ref.WeakReference;

/**
 * The float icon of the home tab (suspend button config): shows the config's image in the given
 * view and counts each showing under CommonConsts.HomeConsts.FLOAT_VIEW_SHOW_COUNT. A tap opens the
 * config's detail image over the screen.
 */
public class FloatViewAttacher {

    private final ImageView floatView;
    /**
     * Held weakly so the attacher does not keep a destroyed activity reachable.
     */
    private final WeakReference<Activity> activityRef;
    private ConfigFlv config;

    public FloatViewAttacher(ImageView floatView, Activity activity) {
        this.floatView = floatView;
        this.activityRef = new WeakReference<>(activity);
        if (floatView != null) {
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetail();
                }
            });
        }
    }

    public void show(ConfigFlv flv) {
        Activity activity = activityRef.get();
        // Any missing piece leaves both the icon and the stored config as they were.
        if (flv == null || floatView == null || activity == null || activity.isFinishing()
                || TextUtils.isEmpty(flv.imageUrl)) {
            return;
        }
        config = flv;
        Glide.with(activity).load(flv.imageUrl).into(floatView);
        // The count rises only on the change to visible. Further shows while the icon is visible
        // reload the image without counting. For example, a stored 2 becomes 3 on the first show
        // of a hidden icon.
        if (floatView.getVisibility() != View.VISIBLE) {
            floatView.setVisibility(View.VISIBLE);
            long count = SharedPreferenceStorage.getLong(activity, CommonConsts.HomeConsts.FLOAT_VIEW_SHOW_COUNT);
            SharedPreferenceStorage.putLong(activity, CommonConsts.HomeConsts.FLOAT_VIEW_SHOW_COUNT, count + 1);
        }
    }

    private void showDetail() {
        final Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || config == null
                || config.detail == null || TextUtils.isEmpty(config.detail.imageUrl)) {
            return;
        }
        // A new dialog and image view are built on each tap.
        final Dialog dialog = new Dialog(activity);
        ImageView detailView = new ImageView(activity);
        detailView.setAdjustViewBounds(true);
        // Tapping the detail image closes the dialog.
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(detailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent window background leaves only the image over the screen; getWindow can
        // return null, hence the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Glide.with(activity).load(config.detail.imageUrl).into(detailView);
        dialog.show();
    }
}
