/*
 * Provides a slim task-center entrance bar that can be inserted at the top of a LinearLayout and
 * removed again. Construction inflates the layout at a fixed height and creates a
 * TaskCenterEntranceController bound to this bar. It hides the bar when there is no network and
 * registers for login, web-close, network and update-message events; onDestroy unregisters the
 * same four. Login and web-close events go to the controller, network changes re-evaluate
 * visibility, and clicks go to an optional OnBarClickListener. After an update message arrives,
 * setNetVisible no longer shows the bar.
 */
package com.module.integration.taskcenter.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.router.view.IntegrationView;
import com.module.integration.R;
import com.module.integration.taskcenter.entrance.TaskCenterEntranceController;

import java.util.Observable;
import java.util.Observer;

/**
 * 描述：积分中心入口
 */
public class TaskCenterEntranceBar extends FrameLayout implements View.OnClickListener, EventEye.IObserver, IntegrationView.ITaskCenterBar {
    private static final String TAG = "TaskCenterEntranceBar";
    /**
     * Bar height in dp, converted with DensityUtils when the inflated layout is added.
     */
    private static final int DEFAULT_HEIGHT = 37;
    private TextView mTitle;
    private ImageView mEnterTask;
    private ImageView mClose;
    private Context mContext;
    private TaskCenterEntranceController entranceController;
    private ViewGroup parentView;

    private OnBarClickListener onBarClickListener;

    /**
     * Set to true by an update-message notification and never reset in this class; once it is set,
     * setNetVisible always hides the bar.
     */
    private boolean isUpdate = false;

    public TaskCenterEntranceBar(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public TaskCenterEntranceBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TaskCenterEntranceBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.integration_task_center_entrance_bar, null, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, DEFAULT_HEIGHT));
        mContext = context;
        mEnterTask = view.findViewById(R.id.integration_task_center_entrance_enter_tv);
        mEnterTask.setOnClickListener(this);
        mTitle = view.findViewById(R.id.integration_task_center_entrance_title_tv);
        mClose = view.findViewById(R.id.integration_task_center_entrance_close_iv);
        mClose.setOnClickListener(this);
        view.findViewById(R.id.integration_task_center_entrance_parent).setOnClickListener(this);
        entranceController = new TaskCenterEntranceController(context, this);
        addView(view, layoutParams);

        //init network
        if (!NetworkUtil.isNetworkAvailable(context)) {
            setVisibility(GONE);
        }
        // Registration happens in every constructor path, so each bar needs a matching onDestroy
        // call.
        onCreate();
    }

    public void onCreate() {
        // All observers are keyed by TAG, and every instance of this class shares that value.
        EventEye.registerObserver("ACTION_AFTER_LOGIN", TAG, this);
        EventEye.registerObserver("ACTION_ON_COMMON_WEB_CLOSE", TAG, this);

        NetBroadReceiverUtil.registerNetBroadReceiver(TAG, mNetObserver, mContext);

        NotificationMgr.addObserver("LABEL_UPDATE_MESSAGE", mUpdateObserver);

    }

    @Override
    public void attachParent(LinearLayout layout) {
        if (layout == null) {
            return;
        }
        parentView = layout;
        // Removing first means a repeated call on the same layout moves the bar back to index 0
        // instead of adding a view that already has this parent.
        parentView.removeView(this);
        //添加到第一个位置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are 14dp at the sides and 2dp above and below; the height wraps the 37dp
        // content.
        params.leftMargin = DensityUtils.dp2px(mContext, 14);
        params.rightMargin = DensityUtils.dp2px(mContext, 14);
        params.topMargin = DensityUtils.dp2px(mContext, 2);
        params.bottomMargin = DensityUtils.dp2px(mContext, 2);
        parentView.addView(this, 0, params);
    }

    public void setTitle(String title) {
        if (mTitle != null && mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Deprecated
    public void setEntranceText(String entranceText) {
        ImageView mEnterTask = this.mEnterTask;
    }

    @Override
    public void detach() {
        if (parentView != null) {
            parentView.removeView(this);
        }
    }

    public void setVisible(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void onDestroy() {
        // Unregisters exactly what onCreate registered, with the same keys and observer objects.
        EventEye.unRegisterObserver("ACTION_AFTER_LOGIN", TAG, this);
        EventEye.unRegisterObserver("ACTION_ON_COMMON_WEB_CLOSE", TAG, this);
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(TAG, mNetObserver, mContext);
        NotificationMgr.removeObserver("LABEL_UPDATE_MESSAGE", mUpdateObserver);
    }

    public void onRefresh() {
        if (entranceController != null) {
            entranceController.refresh();
        }
    }

    public void setNetVisible() {
        // Example: online with no update message shows the bar; offline, or online after an update
        // message, hides it.
        if (NetworkUtil.isNetworkAvailable(mContext) && !isUpdate) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public View getTaskCenterBar() {
        return this;
    }

    private EventEye.IObserver mNetObserver = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable o, Bundle obj) {
            boolean isNetAvaliable = obj.getBoolean("ret");

            // Visibility follows setNetVisible, which checks NetworkUtil itself.
            setNetVisible();
        }
    };

    private Observer mUpdateObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The flag is set before hiding, so later network changes cannot bring the bar back.
            isUpdate = true;
            setVisible(GONE);
        }
    };

    public void setOnBarClickListener(OnBarClickListener listener) {
        onBarClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener clicks are ignored. The close icon maps to onCloseClick; the enter
        // icon and any other clicked view, such as the parent container, map to onEnterClick.
        if (onBarClickListener != null) {
            int id = view.getId();
            if (id == R.id.integration_task_center_entrance_close_iv) {
                onBarClickListener.onCloseClick();
            } else if (id == R.id.integration_task_center_entrance_enter_tv) {
                onBarClickListener.onEnterClick();
            } else {
                onBarClickListener.onEnterClick();
            }
        }
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable o, Bundle obj) {
        if (entranceController == null) {
            return;
        }
        if ("ACTION_AFTER_LOGIN".equals(action)) {
            // Every login event refreshes the controller. onLoginSuccess also runs only when the
            // payload Intent has extra_from equal to 3 and the user is logged in; a missing extra
            // reads as -1 and is skipped.
            entranceController.refresh();
            if (obj != null) {
                Intent intent = obj.getParcelable("key_data_play_load");
                if(intent!=null){
                    int from = intent.getIntExtra("extra_from", -1);
                    if (from == 3 && CircleUserUtil.isLoggedIn()) {
                        entranceController.onLoginSuccess();
                    }
                }

            }

        } else if ("ACTION_ON_COMMON_WEB_CLOSE".equals(action)) {
            entranceController.onWebClose();
        }
    }

    public interface OnBarClickListener {
        void onEnterClick();

        void onCloseClick();
    }
}
