package com.module.im.message.contact.data;

import android.content.Context;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.message.data.IMDataSourceCache;

/**
 * The IM data kept outside the per-user database: cleared when the signed-in user changes, so
 * the next user's sessions, friends and groups load in full.
 */
public class DataSetting {

    public static void clear(Context context) {
        IMDataSourceCache.getInstance().clear();
        // The friend and group lists are fetched as changes since these times.
        SharedPreferenceStorage.remove(context, "updateTime_my_friend");
        SharedPreferenceStorage.remove(context, "updateTime_my_group");
    }
}
