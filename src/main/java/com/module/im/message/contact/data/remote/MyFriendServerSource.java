/*
 * Keeps the local friend list in step with the server and handles deleting and confirming friends.
 * loadFriends sends the last saved updateTime and saves the new one on success. It then rewrites
 * the local rows for the returned friends. With a callback, the database calls run without
 * callbacks before the caller is told. Without one, a remove-then-save chain runs and ends in an
 * ACTION_FRIEND_CONFIRM_2 event. A delete clears the friend row, chat session and two
 * notifications and sends ACTION_FRIEND_DELETE. A confirm failing with code 324 starts a
 * callback-less reload.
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
import com.module.base.common.NotificationUtil;
import com.module.base.controller.MessageController;
import com.module.im.circle.chat.util.ChatUtils;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.MyFriendDBSource;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取“我的朋友”列表的类
 */

public class MyFriendServerSource {
    /**
     * Used for preferences, the local friend store, chat sessions and notifications for as long as
     * this object lives.
     */
    private Context context;

    public MyFriendServerSource(Context context) {
        this.context = context;
    }

    /**
     * 加载我的朋友列表的方法
     */
    public void loadFriends(final OnDataLoadCallBack<ArrayList<Friend>> callBack) {
        // Sends the value saved by a previous successful load, so the server can answer relative
        // to that time.
        String updateTime = SharedPreferenceStorage.getString(context,"updateTime_my_friend");
        XZDataAgent.getFriendList(updateTime, new IRequestCallback() {
            @Override
            public ArrayList<Friend> parseResponse(JSONObject response) {
                return Friend.Parser.parse(response);
            }

            @Override
            public void onSuccess(Result result) {
                String updateTime = "";
                if (result.getJsonObject() != null){
                    updateTime = result.getJsonObject().optString("updateTime");
                }
                // Only a non-empty updateTime replaces the saved one; a response without it keeps
                // the old value for the next request.
                if (!TextUtils.isEmpty(updateTime)){
                    SharedPreferenceStorage.putString(context,"updateTime_my_friend",updateTime);
                }
                ArrayList<Friend> friends = (ArrayList<Friend>) result.getData();
                MyFriendDBSource dataSource = new MyFriendDBSource(context);
                if (callBack != null) {
                    // The stored rows for the returned friends are removed before the list is
                    // saved again, and both calls finish before the caller's onSuccess.
                    dataSource.removeFriends(friends);
                    dataSource.saveFriends(friends);
                    callBack.onSuccess(friends);
                } else {
                    persistFriends(dataSource, friends);
                }
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                // A failure whose body code is 200 is passed to the caller as onSuccess(null), so
                // callers must handle a null list.
                boolean isNoUpdate = response != null && response.optInt("code")
                        == 200;
                if (callBack != null) {
                    if (isNoUpdate) {
                        callBack.onSuccess(null);
                    } else {
                        callBack.onFailure(code, response, message);
                    }
                }
            }
        });
    }


    /**
     * Saving follows whether removal succeeded or failed, so a failed removal still ends in a save
     * and an event.
     */
    private void persistFriends(final MyFriendDBSource dataSource, final ArrayList<Friend> friends) {
        dataSource.removeFriends(friends, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                notifyFriendConfirm(dataSource, friends);
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                notifyFriendConfirm(dataSource, friends);
            }
        });

    }

    /**
     * The event is sent after the save whether it succeeded or failed, always carrying the friend
     * list under "data".
     */
    private void notifyFriendConfirm(MyFriendDBSource dataSource, final ArrayList<Friend> friends) {
        dataSource.saveFriends(friends, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                Bundle data = new Bundle();
                data.putParcelableArrayList("data", friends);
                EventEye.notifyObservers("ACTION_FRIEND_CONFIRM_2", null, data);
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                Bundle data = new Bundle();
                data.putParcelableArrayList("data", friends);
                EventEye.notifyObservers("ACTION_FRIEND_CONFIRM_2",
                        null, data);
            }
        });
    }


    /**
     * 删除我的好友的方法
     * @param userId 好友 userId
     */
    public void deleteFriend(final String userId, final OnDataLoadCallBack<Boolean> callBack) {
        XZDataAgent.deleteFriend(userId, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isSuccess) {
                // Local cleanup runs only when the server reports true; the caller receives the
                // flag either way.
                if (isSuccess) {
                    new MyFriendDBSource(context).deleteFriend(userId);
                    ChatUtils.deleteSession(context, userId);
                    Bundle data = new Bundle();
                    data.putString("data", userId);
                    EventEye.notifyObservers("ACTION_FRIEND_DELETE", null, data);
                    // The ids built from 509 and from 510 with this userId are both cancelled, so
                    // both notifications tied to the removed friend go away.
                    NotificationUtil.cancelNotification(context, MessageController.getNotificationId(
                            509, userId));
                    NotificationUtil.cancelNotification(context, MessageController.getNotificationId(
                            510, userId));
                }
                if (callBack != null) {
                    callBack.onSuccess(isSuccess);
                }
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                // Failure code 323 gets the same local cleanup as a successful delete, and the
                // caller is told onSuccess(true).
                boolean isNoFriend = response != null && response.optInt("code")
                        == 323;
                if (isNoFriend) {
                    new MyFriendDBSource(context).deleteFriend(userId);
                    ChatUtils.deleteSession(context, userId);
                    Bundle data = new Bundle();
                    data.putString("data", userId);
                    EventEye.notifyObservers("ACTION_FRIEND_DELETE", null, data);
                    NotificationUtil.cancelNotification(context, MessageController.getNotificationId(
                            509, userId));
                    NotificationUtil.cancelNotification(context, MessageController.getNotificationId(
                            510, userId));
                }
                if (callBack != null) {
                    if (isNoFriend) {
                        callBack.onSuccess(true);
                    } else {
                        callBack.onFailure(code, response, message);
                    }
                }
            }
        });
    }

    /**
     * 确认好友申请的方法
     * @param userId 用户 id
     * @param toUserID 申请用户的 id
     */
    public void confirmFriend(final String userId, final String toUserID, final OnDataLoadCallBack<Boolean> callBack) {
        XZDataAgent.confirmFriend(userId, toUserID, new IRequestCallback() {
            @Override
            public Boolean parseResponse(JSONObject response) {
                // The parsed flag is ignored by onSuccess, which always reports true to the
                // caller.
                return response != null && response.optInt("code") == 200;
            }

            @Override
            public void onSuccess(Result result){
                if(callBack != null){
                    callBack.onSuccess(true);
                }
            }

            @Override
            public void onFailure(int code, JSONObject response, String message) {
                boolean alreadyFriend = response != null && response.optInt("code")
                        == 324;
                // Code 324 reloads the friend list with a null callback, so the result takes the
                // persistFriends path and ends in the confirm event; the caller still receives
                // onFailure.
                if (alreadyFriend) {
                    // 重新加载我的朋友列表
                    loadFriends(null);
                }
                if(callBack != null){
                    callBack.onFailure(code, response, message);
                }
            }
        });
    }
}
