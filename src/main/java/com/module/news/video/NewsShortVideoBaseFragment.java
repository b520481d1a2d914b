package com.module.news.video;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.module.base.application.BaseFragment;

/**
 * A page of the short-video pager that serves as the view of a presenter of type P: the context
 * and the toasts the presenter asks for, on top of BaseFragment's lazy load and visibility.
 */
public class NewsShortVideoBaseFragment<P> extends BaseFragment {

    /** Null while the page is not attached. */
    @Nullable
    public Context getViewContext() {
        return getContext();
    }

    public void showToast(String message) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
