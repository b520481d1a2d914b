/*
 * A loading dialog that shows a fixed layout, optionally fills its text view from a string
 * resource, and dismisses itself when the host activity is destroyed. The constructor registers
 * the dialog as a lifecycle observer, but only when the context is a FragmentActivity. onStart
 * adds the observer again and onStop removes it, so after the dialog stops the destroy hook stays
 * silent until the dialog is started again. The text is applied in onCreate, so call setTextResId
 * before the first show.
 */
package com.module.base.circle.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.module.base.R;

/**
 * 描述：加载框
 */
public class LoadingDialog extends Dialog implements LifecycleObserver {
    private int layoutResId;
    @StringRes
    private int textResId;
    /**
     * Null when the context is not a FragmentActivity, and then every lifecycle step below is
     * skipped.
     */
    private Lifecycle lifecycle;

    public LoadingDialog (@NonNull Context context) {
        super( context );
        layoutResId = R.layout.circle_dialog_loading;
        observeLifecycle( context );
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        requestWindowFeature( android.view.Window.FEATURE_NO_TITLE );
        setContentView( layoutResId );
        TextView tv = findViewById( R.id.circle_system_default );
        // A textResId of 0 means no text was set, and the text view keeps whatever visibility the
        // layout gives it.
        if (textResId != 0 && tv != null) {
            tv.setText( textResId );
            tv.setVisibility( View.VISIBLE );
        }
        // Back presses and outside taps cannot close the dialog, so only dismiss or the destroy
        // hook removes it.
        setCancelable( false );
        setCanceledOnTouchOutside( false );
    }

    public void setTextResId (@StringRes int textResId) {
        this.textResId = textResId;
    }

    /**
     * 生命周期
     */
    public void observeLifecycle (Context context) {
        if (context instanceof FragmentActivity) {
            lifecycle = ((FragmentActivity) context).getLifecycle();
            lifecycle.addObserver( this );
        }
    }

    @Override
    protected void onStart () {
        super.onStart();
        if (lifecycle != null) {
            lifecycle.addObserver( this );
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        if (lifecycle != null) {
            lifecycle.removeObserver( this );
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY) public void onDestroy () {
        if (isShowing()) {
            dismiss();
        }
    }
}
