/*
 * Four public entry points funnel into showFor. It returns early unless the host fragment is
 * attached and some reasons exist, closes any earlier popup under the same tag, measures the
 * anchor on screen and hands position, size, config and item to newInstance. The config is kept in
 * a plain field while everything else goes into the arguments bundle, so onCreate rebuilds the
 * config when the system recreates the fragment. onCreateView turns each reason into a tagged
 * checkbox held in checkBoxes, onStart places the window from the stored anchor geometry, and
 * onConfirm reads the boxes back when the button is tapped.
 */
package com.module.base.models;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.config.ConfigFeedBack;
import com.module.base.config.ConfigMgr;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "not interested" popup of a list item, shown next to the tapped button: the feedback
 * reasons (from the config, else R.array.negative_feedback_options, "id:text:type") to tick, and a
 * confirm button. Confirming sends the ticked reasons for a news item to the server
 * (sendNoInterestFeedback, contentId -> ids) and tells the lists to drop the item
 * (ACTION_ON_NEGATIVE_FEEDBACK, "data" = the item) and the interest keywords to count it
 * (ACTION_INCREASENEGATIVEFEEDBACKCOUNT).
 */
public class FeedBackDialogFragment extends DialogFragment {

    /**
     * Doubles as the fragment tag, which lets showFor find and dismiss a popup that is still open
     * before showing a new one.
     */
    private static final String TAG = "FeedBackDialogFragment";
    /**
     * The location array holds the anchor's on-screen x and y, and the size array holds its width
     * and height, both as two-element int arrays.
     */
    private static final String ARG_LOCATION = "anchor_location";
    private static final String ARG_SIZE = "anchor_size";
    private static final String ARG_SEARCH_PAGE = "search_page";
    private static final String ARG_DATA = "data";

    /**
     * Not stored in the arguments, so it is null after the system recreates the fragment until
     * onCreate reloads it.
     */
    private ConfigFeedBack feedBackCfg;
    /**
     * One box per config item, in config order; rebuilt on each onCreateView and read by
     * onConfirm.
     */
    private final ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

    public static FeedBackDialogFragment newInstance(int[] anchorLocation, int[] anchorSize, ConfigFeedBack cfg,
                                                     boolean isSearchPage, Parcelable data) {
        FeedBackDialogFragment fragment = new FeedBackDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray(ARG_LOCATION, anchorLocation);
        args.putIntArray(ARG_SIZE, anchorSize);
        args.putBoolean(ARG_SEARCH_PAGE, isSearchPage);
        // The item is parcelled into the arguments so onConfirm can send the same object back out
        // in its events.
        args.putParcelable(ARG_DATA, data);
        fragment.setArguments(args);
        fragment.feedBackCfg = cfg;
        return fragment;
    }

    /**
     * The popup for a news item of fragment's list, next to anchor.
     */
    public static void show(Fragment fragment, View anchor, FlowNewsinfo newsinfo, boolean isSearchPage) {
        showFor(fragment, anchor, newsinfo, isSearchPage);
    }

    /**
     * The popup for another kind of list item (card), next to anchor.
     */
    public static void show(Fragment fragment, View anchor, BaseObj obj) {
        showFor(fragment, anchor, obj, false);
    }

    /**
     * The popup for a circle of a circle list, next to anchor.
     */
    public static void showForCircle(Fragment fragment, View anchor, CirCircleModel circle) {
        showFor(fragment, anchor, circle, false);
    }

    /**
     * The popup for a post of a circle list, next to anchor.
     */
    public static void showForPost(Fragment fragment, View anchor, CirPostModel post) {
        showFor(fragment, anchor, post, false);
    }

    /**
     * Returns silently on any null input, a detached fragment or an empty reason list, so callers
     * need no checks of their own. dismissAllowingStateLoss closes the earlier popup without
     * throwing if the host's state was already saved.
     */
    private static void showFor(Fragment fragment, View anchor, Parcelable data, boolean isSearchPage) {
        if (fragment == null || anchor == null || data == null || !fragment.isAdded()) {
            return;
        }
        ConfigFeedBack cfg = loadConfig();
        // loadConfig already falls back to the resource array, so this is empty only when neither
        // source yields an item.
        if (cfg.items == null || cfg.items.isEmpty()) {
            return;
        }
        FragmentManager fm = fragment.getParentFragmentManager();
        Fragment prev = fm.findFragmentByTag(TAG);
        if (prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismissAllowingStateLoss();
        }
        int[] location = new int[2];
        // Absolute screen coordinates, which onStart later compares against the display height.
        anchor.getLocationOnScreen(location);
        newInstance(location, new int[]{anchor.getWidth(), anchor.getHeight()}, cfg, isSearchPage, data)
                .show(fm, TAG);
    }

    /**
     * Prefers the config from ConfigMgr; a null config or a null or empty item list falls back to
     * the bundled string array. Each entry is split on colons: "2:Seen it:1" gives id 2, text
     * "Seen it", type 1. Entries with fewer than three parts are skipped and parts past the third
     * are ignored. A colon inside the text shifts the type into the wrong part. The first and
     * third parts must be integers, or Integer.valueOf throws NumberFormatException.
     */
    private static ConfigFeedBack loadConfig() {
        ConfigFeedBack cfg = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFeedBack();
        if (cfg != null && cfg.items != null && !cfg.items.isEmpty()) {
            return cfg;
        }
        cfg = new ConfigFeedBack();
        cfg.items = new ArrayList<ConfigFeedBack.FeedBackCfgItem>();
        String[] options = BaseMainApplication.getInstance().getResources()
                .getStringArray(R.array.negative_feedback_options);
        for (String option : options) {
            String[] parts = option.split(":");
            if (parts.length >= 3) {
                ConfigFeedBack.FeedBackCfgItem item = new ConfigFeedBack.FeedBackCfgItem();
                item.id = Integer.valueOf(parts[0]);
                item.text = parts[1];
                item.type = Integer.valueOf(parts[2]);
                cfg.items.add(item);
            }
        }
        return cfg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (feedBackCfg == null) {
            // recreated by the system: the reasons are read again
            feedBackCfg = loadConfig();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The layout draws its own title, so the window's title bar is removed. A tap outside
        // closes the popup without sending anything.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(inflater.getContext());
        title.setText(R.string.feedback_dialog_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(title);

        // Cleared first because onCreateView runs again whenever the view is recreated; otherwise
        // onConfirm would also read boxes from the old view.
        checkBoxes.clear();
        if (feedBackCfg != null && feedBackCfg.items != null) {
            for (ConfigFeedBack.FeedBackCfgItem item : feedBackCfg.items) {
                CheckBox box = new CheckBox(inflater.getContext());
                box.setText(item.text);
                // The item is set as the box's tag; onConfirm casts it back to read the id.
                box.setTag(item);
                checkBoxes.add(box);
                root.addView(box);
            }
        }

        Button confirm = new Button(inflater.getContext());
        confirm.setText(R.string.feedback_dialog_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        root.addView(confirm);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Bundle args = getArguments();
        // Without a window or arguments the dialog keeps its default placement.
        if (dialog == null || dialog.getWindow() == null || args == null) {
            return;
        }
        // Placed below the tapped button (above it when in the lower half of the screen).
        int[] location = args.getIntArray(ARG_LOCATION);
        int[] size = args.getIntArray(ARG_SIZE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width; only the vertical position follows the anchor, and its x coordinate is not
        // used.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (location != null && size != null) {
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Example: on a screen 2000 px tall, an anchor whose top is at 1500 and whose height
            // is 100 gives 1500 > 1000, so gravity is BOTTOM and y = 500. That puts the popup's
            // bottom edge at the anchor's top. With the anchor's top at 400, gravity is TOP and y
            // = 400 + 100 = 500, just under the anchor. An anchor at exactly half height takes the
            // top branch.
            if (location[1] > screenHeight / 2) {
                lp.gravity = Gravity.BOTTOM;
                lp.y = screenHeight - location[1];
            } else {
                lp.gravity = Gravity.TOP;
                lp.y = location[1] + size[1];
            }
        }
        window.setAttributes(lp);
    }

    /**
     * Works for any item type, but only a news item with a non-empty content_id gets the server
     * report and the count event. Any non-null item still fires ACTION_ON_NEGATIVE_FEEDBACK, and
     * the popup closes in every case.
     */
    private void onConfirm() {
        Bundle args = getArguments();
        Parcelable data = args != null ? args.getParcelable(ARG_DATA) : null;
        if (data instanceof FlowNewsinfo && !TextUtils.isEmpty(((FlowNewsinfo) data).content_id)) {
            // Ticked ids are joined in checkbox order: ticking the items with ids 3 and 7 gives
            // "3,7".
            StringBuilder ids = new StringBuilder();
            for (CheckBox box : checkBoxes) {
                if (box.isChecked()) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(((ConfigFeedBack.FeedBackCfgItem) box.getTag()).id);
                }
            }
            HashMap<String, String> map = new HashMap<String, String>();
            // With nothing ticked, the server gets "0" as the reason list.
            map.put(((FlowNewsinfo) data).content_id, ids.length() > 0 ? ids.toString() : "0");
            // The reply is ignored either way; the item is removed locally whether or not the
            // report succeeds.
            XZDataAgent.sendNoInterestFeedback(map, new IRequestCallback() {
                @Override
                public Object parseResponse(JSONObject json) {
                    return json;
                }

                @Override
                public void onSuccess(Result result) {
                }

                @Override
                public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                }
            });
            EventEye.notifyObservers("ACTION_INCREASENEGATIVEFEEDBACKCOUNT", null, null);
        }
        // Null only when the arguments are missing.
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", data);
            EventEye.notifyObservers("ACTION_ON_NEGATIVE_FEEDBACK", null, bundle);
        }
        // Allowing state loss lets the tap close the popup even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

    /**
     * Converts dp to pixels with the app's display metrics and truncates the result: at density
     * 2.5, 16 dp becomes 40 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                BaseMainApplication.getInstance().getResources().getDisplayMetrics());
    }
}
