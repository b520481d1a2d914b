/*
 * Keeps the local group table in step with the server. loadGroups sends the last stored
 * updateTime, saves the new one from the response, and writes the returned groups through
 * MyGroupDBSource. It then reports them to the callback, or, with no callback, to EventEye
 * observers. unfollowGroup leaves a group on the server and deletes its local row only after the
 * server reports success.
 */
package com.module.im.message.contact.data.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.contact.data.local.MyGroupDBSource;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the user's group chats ("getGroupList", changes since the stored updateTime) into the
 * table group_mine, and leaves a group.
 */
public class MyGroupServerSource {
    private Context context;

    public MyGroupServerSource(Context context) {
        this.context = context;
    }

    /**
     * With a callback the caller gets the changed groups; without one, observers get them
     * (ACTION_GROUP_ADD_REMOVED, "data").
     */
    public void loadGroups(final OnDataLoadCallBack<ArrayList<Group>> callBack) {
        // Empty or unset on first use, or after DataSetting.clear removes the key.
        String updateTime = SharedPreferenceStorage.getString(context, "updateTime_my_group");
        XZDataAgent.getGroupList(updateTime, new IRequestCallback() {
            @Override
            public ArrayList<Group> parseResponse(JSONObject response) {
                // The list built here is what result.getData() returns in onSuccess, which is why
                // the cast below holds.
                return Group.Parser.parse(response);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Result result) {
                String updateTime = "";
                if (result.getJsonObject() != null) {
                    updateTime = result.getJsonObject().optString("updateTime");
                }
                // An empty updateTime keeps the stored value, so the next request starts from the
                // same time.
                if (!TextUtils.isEmpty(updateTime)) {
                    SharedPreferenceStorage.putString(context, "updateTime_my_group", updateTime);
                }
                ArrayList<Group> groups = (ArrayList<Group>) result.getData();
                MyGroupDBSource dataSource = new MyGroupDBSource(context);
                // A null list, meaning the response had no data array, leaves the table untouched.
                if (groups != null) {
                    // Groups left (roleId 0) are removed, the others saved.
                    dataSource.removeGroups(groups);
                    dataSource.saveGroups(groups);
                }
                // A callback takes precedence: when one is given, no event is sent, and the
                // callback can get null.
                if (callBack != null) {
                    callBack.onSuccess(groups);
                } else if (groups != null) {
                    // Without a callback, observers hear only when there is a list, possibly
                    // empty, under "data".
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("data", groups);
                    EventEye.notifyObservers("ACTION_GROUP_ADD_REMOVED", null, data);
                }
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                // Without a callback, a failure is silent and the stored updateTime stays as it
                // was.
                if (callBack != null) {
                    callBack.onFailure(code, response, message);
                }
            }
        });
    }

    /**
     * Leaves the group; on success its local row goes too.
     */
    public void unfollowGroup(final String groupId, final OnDataLoadCallBack<Boolean> callBack) {
        XZDataAgent.quitGroupByUserId(groupId, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                // The local row is kept unless the server answered true.
                if (isSuccess != null && isSuccess) {
                    new MyGroupDBSource(context).deleteGroup(groupId);
                }
                if (callBack != null) {
                    // A null answer reaches the callback as false.
                    callBack.onSuccess(isSuccess != null && isSuccess);
                }
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                // On failure the local row is left, so the group still shows until the next
                // successful call.
                if (callBack != null) {
                    callBack.onFailure(code, response, message);
                }
            }
        });
    }
}
