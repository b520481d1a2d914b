package com.module.circle.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.module.circle.R;

/**
 * A bottom sheet asking where a picture comes from: item 1 the camera, item 2 the album. The
 * choice goes to the listener, which also closes the dialog; cancel only closes it.
 */
public class ReSourceSelectorDialog extends Dialog implements View.OnClickListener {

    public interface IDialogItemClickListener {
        /**
         * @param clickItemIndex 1 the camera, 2 the album
         */
        void onDialogItemClick(int clickItemIndex);
    }

    private IDialogItemClickListener listener;

    public ReSourceSelectorDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The dialog's layout: it holds the items resource_selector_camera, resource_selector_album
     * and resource_selector_cancel.
     */
    public void setContentLayout(int layoutRes) {
        setContentView(layoutRes);
        bind(R.id.resource_selector_camera);
        bind(R.id.resource_selector_album);
        bind(R.id.resource_selector_cancel);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setItemClickListener(IDialogItemClickListener listener) {
        this.listener = listener;
    }

    private void bind(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.resource_selector_camera) {
            if (listener != null) listener.onDialogItemClick(1);
        } else if (id == R.id.resource_selector_album) {
            if (listener != null) listener.onDialogItemClick(2);
        } else {
            dismiss();
        }
    }
}
