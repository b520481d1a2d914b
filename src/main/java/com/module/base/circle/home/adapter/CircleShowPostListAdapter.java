package com.module.base.circle.home.adapter;

import android.view.View;

import com.module.base.circle.model.CirPostModel;

/**
 * Post previews shown under a circle in a circle list.
 */
public class CircleShowPostListAdapter {

    public interface OnItemClickListener {
        /**
         * A post preview was tapped.
         */
        void onPostClick(View v, CirPostModel post);
    }
}
