/*
 * Loads the signed-in user's chat sessions into a shared cache, shows them through an IMView, and
 * then polls for new messages on the main thread every refreshDelay milliseconds. A full load
 * through refresh stores the sessions, rebuilds the comma-joined id list that polling sends, and
 * starts the poll. Each poll merges the returned sessions into the cache, saves them, broadcasts
 * the summed message count and schedules the next poll. setView must be called before refresh,
 * because every load and join callback calls into the view. The controller also removes sessions,
 * clears unread counts and joins a circle when the user accepts.
 */
package com.module.im.message.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.CircleServerCodeHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.CommonUtil;
import com.module.base.common.Task;
import com.module.base.common.db.LoginUserSource;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionMapper;
import com.module.base.router.logic.IntegrationLogic;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.circle.repository.IMDataRepository;
import com.module.im.message.im.IMView;

import java.util.List;

import org.json.JSONObject;

public class IMMainController {
    private Context context;
    /**
     * The models are created during construction, so the use case exists before any public method
     * runs.
     */
    private IMMainController(Context context){
        this.context = context;

        initModels();
    }
    /**
     * Callers must still call setView before refresh, removeSession, markRead or joinCircle,
     * because each of them reaches the view.
     */
    public static IMMainController create(Context context){
        IMMainController controller = new IMMainController(context);

        return controller;
    }

    private IMView view;

    public void setView(IMView view){
        this.view = view;
    }

    private IMSessionsUseCase sessionsUseCase;
    private IMDataSourceCache dataCache;
    private void initModels() {
        // The use case wraps a repository built with the user id read at this moment; the cache is
        // emptied only through clearCache, which IMFragment calls when its view is destroyed.
        sessionsUseCase = IMSessionsUseCase.create(new IMDataRepository(context, CircleUserUtil.getUserId()));
        dataCache = IMDataSourceCache.getInstance();
    }

    private void loadSessions() {
        sessionsUseCase.loadSessions(
                IMSessionsUseCase.Params.of(CircleUserUtil.getUserId())
                , new OnDataLoadCallBack<List<IMSession>>() {
                    @Override
                    public void onSuccess(List<IMSession> data) {
                        // The full result replaces the cached list, and the view is then given the
                        // cache's mapped models rather than the raw sessions.
                        dataCache.setSessions(IMSessionMapper.toModels(data));

                        view.showSessions(dataCache.getSessions());

                        // chatIds is rebuilt before scheduling because the next poll sends it as
                        // the request parameter.
                        chatIds = buildChatIds(data);
                        scheduleRefresh();
                    }

                    @Override
                    public void onFailure(int code, JSONObject responseObj, String message) {
                        view.onLoadError();

                        // Polling starts even after a failed load; chatIds then keeps its earlier
                        // value, which is null if no load has succeeded yet.
                        scheduleRefresh();
                    }
                });
    }

    /**
     * Joins the ids of sessions whose chatType is 1, each followed by a comma: ids a and b of type
     * 1 plus c of type 4 give "a,b,", and an empty list gives "".
     */
    private String buildChatIds(List<IMSession> sessions) {
        StringBuilder idString = new StringBuilder();
        for (IMSession session : sessions) {
            if (session.chatType == 1) {
                idString.append(session.id);
                idString.append(",");
            }
        }
        return idString.toString();
    }

    /**
     * Shared by every controller instance and given in milliseconds; a change takes effect at the
     * next scheduled poll.
     */
    public static int refreshDelay = 5000;
    // Message 0 polls for new messages while a user is logged in
    private Handler refreshHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                if (CircleUserUtil.isLoggedIn()) {
                    refreshSessions();
                } else {
                    // When the user is logged out, listeners get a count of zero and no further
                    // poll is scheduled, so polling stops until the next refresh.
                    notifyNewMessage(0);
                }
            }
        }
    };

    /**
     * Written by load callbacks and removeSession, and read when a poll starts.
     */
    private volatile String chatIds;
    private void refreshSessions(){
        IMSessionsUseCase.Params params = IMSessionsUseCase.Params.of(chatIds);
        this.sessionsUseCase.loadNewSessions(params, new OnDataLoadCallBack<List<IMSession>>() {
            @Override
            public void onSuccess(List<IMSession> data) {
                // Returning here without scheduling ends the polling chain once the activity is
                // gone or finishing.
                if (view.isViewFinishing()) {
                    return;
                }

                if (data != null){
                    // Sums msgCount over the returned sessions: two sessions with 3 and 2
                    // broadcast 5, and an empty list broadcasts 0 without touching the cache.
                    int total = countMessages(data);
                    notifyNewMessage(total);

                    if(data.size() > 0){
                        // New sessions are merged into the cached list instead of replacing it,
                        // then persisted through the use case.
                        dataCache.mergeSessions(IMSessionMapper.toModels(data));
                        view.showSessions(dataCache.getSessions());
                        sessionsUseCase.saveSessions(data);
                    }
                }

                scheduleRefresh();
            }

            @Override
            public void onFailure(int code, JSONObject responseObj, String message) {
                view.onLoadError();

                // As in onSuccess, a finishing view ends polling after the error is reported.
                if (view.isViewFinishing()) {
                    return;
                }

                scheduleRefresh();
            }
        });
    }

    private int countMessages(List<IMSession> sessions) {
        int size = sessions.size();
        int total = 0;
        if (size > 0) {
            for(IMSession s: sessions){
                total += s.msgCount;
            }
        }
        return total;
    }

    public void refresh(){
        // Does nothing until the models exist; otherwise it runs a full load, which also restarts
        // polling.
        if(sessionsUseCase == null){
            return;
        }

        loadSessions();
    }

    /**
     * Deletes through the use case, passes the removed cached model to the view, and rebuilds
     * chatIds from what remains so later polls leave out the removed id.
     */
    public void removeSession(String id, int sessionType){
        sessionsUseCase.deleteSession(id);
        view.removeSession(dataCache.removeSession(sessionType, id));
        chatIds = buildChatIds(IMSessionMapper.toSessions(dataCache.getSessions()));
    }

    public void markRead(String targetId, int sessionType){
        sessionsUseCase.clearUnreadCount(targetId);
        // Looks up the cached session with chat type 4, the type of the sessions IMFragment passes
        // here; the result is used directly, so the session must already be cached.
        dataCache.findSession(4, targetId).setUnreadCount(0);
        view.showSessions(dataCache.getSessions());
    }

    /**
     * Sends a circle status request for circleId; on success the matching chat type 4 session is
     * dropped and the local circle is marked as followed.
     */
    public void joinCircle(final String circleId) {
        XZDataAgent.manageCircleUserStatus("0x0822ff", circleId, null, String.valueOf(1), new IRequestCallback() {
            @Override
            public void onSuccess(Result arg0) {
                if (view.isActivityFinish()) {
                    return;
                }
                // Marking the local circle model runs on LoginUserSource's executor, off the
                // callback thread.
                LoginUserSource.getExecutor().execute(()->setAttention(circleId));

                sessionsUseCase.deleteInviteSession(circleId);
                // The model returned here is not passed to view.removeSession, so the list is
                // redrawn through showSessions instead.
                dataCache.removeSession(4, circleId);
                view.showSessions(dataCache.getSessions());

                // The JOIN_CIRCLE new-user task is completed only when that feature is enabled and
                // a task object is returned.
                if (CommonUtil.isNewGuyTaskEnabled()) {
                    IntegrationLogic.IIntegrationNewGuyTask task = IntegrationLogic.getNewGuyTask();
                    if (task != null) {
                        task.completeTask(true, Task.JOIN_CIRCLE);
                    }
                }
            }

            private void setAttention(String circleId) {
                CirCircleModel circle = CircleUtil.findCircle(circleId);
                if (circle != null) {
                    circle.setIsAttention(true);
                }
            }

            @Override
            public void onFailure(int code, JSONObject responseObj, String message) {
                if (view.isActivityFinish()) {
                    return;
                }
                boolean over_max = false;
                String errorcode = null;
                // A body whose code field is "321" gets showJoinErrorTip with that code; any other
                // failure, including a null body, goes to the shared server-code handler.
                if (responseObj != null) {
                    errorcode = responseObj.optString("code");
                    if ("321".equals(errorcode)) {
                        over_max = true;
                    }
                }

                if (over_max) {
                    CircleUtil.showJoinErrorTip(context, errorcode);
                } else {
                    CircleServerCodeHandler.handleResponse(code, responseObj, message);
                }
            }

            @Override
            public Object parseResponse(JSONObject arg0) {
                // No parsing is done; the JSON object is handed on as it is.
                return arg0;
            }
        });
    }

    private void scheduleRefresh() {
        if (refreshHandler != null) {
            // Removing any pending message 0 first keeps at most one poll queued, so repeated
            // refresh calls or overlapping callbacks do not start parallel polling chains.
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(0, refreshDelay);
        }
    }

    /**
     * Callable without an instance; observers of ACTION_GET_NEW_MSG read the count under the key
     * "data".
     */
    public static void notifyNewMessage(int total) {
        Bundle bundle = new Bundle();
        bundle.putInt("data", total);
        EventEye.notifyObservers("ACTION_GET_NEW_MSG", null, bundle);
    }

    public void clearCache() {
        // IMFragment calls this from onDestroyView.
        dataCache.clear();
    }
}
