/*
 * Base activity for the circle chat screens. It adds helpers for content views, toasts, a reusable
 * loading dialog, adding fragments and opening a circle. It also hides the soft keyboard when a
 * touch starts outside the focused text field. That check runs in dispatchTouchEvent before normal
 * dispatch, so every touch still reaches the views.
 */
package com.module.circle.chat.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnedex.core.utils.KeyBoardUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.application.BaseActivity;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.util.CircleUtil;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.circle.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircleBaseFragmentActivity extends BaseActivity {

    protected int uiState = 0;

    private LoadingDialog loadingDialog;


    /**
     * When isFragment is true, the layout goes through the activity's own setContentView;
     * otherwise it goes straight to the activity's delegate.
     */
    public void setContentViewCompat(int layoutResID, boolean isFragment) {
        if (isFragment) {
            super.setContentView(layoutResID);
        }else {
            super.getDelegate().setContentView(layoutResID);
        }
    }

    public boolean isActivityFinishing() {
        return isFinishing();
    }

    public static void showOfflineFailView(IRecyclerView recyclerview) {
        recyclerview.sendMessage(2, 4002, R.string.offline_download_fail,R.drawable.lib_listview_emptyer_comics_nodata);
    }

    /**
     * 传入circleId,直接打开圈子
     * @param circleId id of the circle to open
     */
    public void openCircle(long circleId) {
        CircleUtil.openCircle(this, circleId);
    }

    /**
     * commit is asynchronous, so the fragment is attached later on the main thread, not when this
     * method returns.
     */
    public static void addFragment(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingSatte {
    }


    /**
     * Show tip for user.toast
     *
     * @param tip text to show
     */
    public void showToast(String tip) {
        ToastUtils.show(this, tip, Toast.LENGTH_SHORT);
    }

    /**
     * The dialog is created lazily on the first show. Hiding it dismisses it and drops the
     * reference, so the next show creates a new one.
     */
    public void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            if (loadingDialog == null)
                loadingDialog = new LoadingDialog(this);
            loadingDialog.show();

        } else if (loadingDialog != null) {
            DialogFactory.dismiss(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideKeyboardOnTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public static void hideKeyboardOnTouch(Activity activity, MotionEvent event) {
        // Only the start of a touch is checked, so moves and lifts never close the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity != null && isTouchOutsideEditText(activity.getCurrentFocus(), event)) {
                KeyBoardUtils.hideSoftKeyboard(activity);
            }
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle; the bounds are strict. For example, a field at left 100 with width 200 gives
     * right 300, so a touch at x 300 counts as outside and x 299 inside.
     */
    private static boolean isTouchOutsideEditText(View target, MotionEvent event) {
        boolean result = false;
        if (target != null && target instanceof EditText) {
            int[] position = {0, 0};
            target.getLocationInWindow(position);
            final int left = position[0];
            final int top = position[1];
            final int bottom = position[1] + target.getHeight();
            final int right = position[0] + target.getWidth();
            if (!(event.getX() > left && event.getX() < right)
                    || !(event.getY() > top && event.getY() < bottom)) {
                result = true;
            }
        }
        return result;
    }

}
