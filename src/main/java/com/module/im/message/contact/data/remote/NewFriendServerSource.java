/*
 * Fetches the pending friend requests from the server, writes them into the local store and then
 * reports both the stored list and the count of unanswered requests. Friend.Parser parses the
 * network reply. A background thread then saves the batch, reads the table back and broadcasts the
 * count through notifyCount, and only after that does the callback run on the main thread.
 * loadNewFriends is a fire-and-forget refresh that uses the application context and drops the
 * result.
 */
package com.module.im.message.contact.data.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.daoImpl.NewFriendDao;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the friend requests sent to the user ("new friends", inviteFriendList), keeps them in the
 * table friend_new and tells observers (ACTION_GET_NEW_FRIEND, "data": the number still waiting,
 * status 0) so the badges follow.
 */
public class NewFriendServerSource {

    private Context context;

    public NewFriendServerSource(Context context) {
        this.context = context;
    }

    /**
     * Loads the requests from the server and stores them; the callback (may be null) gets the
     * stored list.
     */
    public void query(final OnDataLoadCallBack<ArrayList<Friend>> callBack) {
        XZDataAgent.post(HttpUrlConstants.getInstance().inviteFriendListUrl,
                CommonParams.getInstance().buildBaseParams(), new IRequestCallback() {
                    @Override
                    public Object parseResponse(JSONObject json) {
                        return Friend.Parser.parse(json);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Result result) {
                        final ArrayList<Friend> friends = (ArrayList<Friend>) result.getData();
                        // Database work runs off the main thread, and the callback gets the list
                        // read back from the table after saving rather than the server reply
                        // itself.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                NewFriendDao dao = new NewFriendDao(context);
                                dao.saveFriends(friends);
                                final ArrayList<Friend> stored = dao.getNewFriends();
                                // The count covers rows with status 0, which are the requests
                                // still waiting. NewFriendActivity sends the same figure after an
                                // accept, so both paths feed the badge the same way.
                                notifyCount(dao.countByStatus(0));
                                // Hops back to the main looper so the caller may touch views
                                // inside onSuccess.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callBack != null) {
                                            callBack.onSuccess(stored);
                                        }
                                    }
                                });
                            }
                        }).start();
                    }

                    @Override
                    public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                        // On failure the table is not touched, so the stored rows and the badge
                        // count stay as they were.
                        if (callBack != null) {
                            callBack.onFailure(errorCode, json, errorMsg);
                        }
                    }
                });
    }

    /**
     * Tells observers how many requests wait for an answer.
     */
    public static void notifyCount(long count) {
        // Both this class and NewFriendActivity call this from worker threads, so observers of
        // ACTION_GET_NEW_FRIEND can be notified off the main thread.
        Bundle data = new Bundle();
        data.putLong("data", count);
        EventEye.notifyObservers("ACTION_GET_NEW_FRIEND", null, data);
    }

    public static void loadNewFriends() {
        // With a null callback the call only refreshes the table and the badge count. The
        // application context keeps the request and the DAO independent of any activity's
        // lifetime.
        new NewFriendServerSource(BaseMainApplication.getInstance()).query(null);
    }
}
