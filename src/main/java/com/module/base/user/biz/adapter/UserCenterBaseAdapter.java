package com.module.base.user.biz.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter of a user-centre list of UserBizBase entries.
 */
public abstract class UserCenterBaseAdapter extends BaseAdapter {
}
