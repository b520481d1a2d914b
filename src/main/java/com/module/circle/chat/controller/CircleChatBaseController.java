/*
 * Keeps a circle chat in step with the server: it shows a cached local page first, then polls the
 * server for newer messages on the main thread. Shared fields hold the known message-id window
 * (minMsgId, maxMsgId), the poll interval and the fragment that displays results, and callbacks
 * that touch the UI check that fragment first. loadInitialMessages fixes the window and starts the
 * first poll. After that, each finished poll schedules the next one through pollHandler while
 * polling is true. Older history comes from local pages via reload, falling back to a server fetch
 * keyed on minMsgId. Subclasses supply appendMessages and showEmptyState.
 */
package com.module.circle.chat.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.android.arouter.utils.TextUtils;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.luck.picture.lib.entity.LocalMedia;
import com.alnedex.core.utils.JsonUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.controller.IMContract;
import com.module.circle.chat.mapper.CircleMapper;
import com.module.circle.chat.ui.CircleChatFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public abstract class CircleChatBaseController implements ICircleChatBaseController {

    protected IMContract imContract = IMContract.getInstance();
    protected CircleChatFragment fragment;
    protected String circleId;
    protected int chatType;
    /**
     * Message ids kept as strings. "0" in minMsgId means no lower bound is known yet, and
     * pollNewMessages then adopts the server's value. maxMsgId is sent with every poll, and
     * minMsgId with every older-history server fetch.
     */
    protected String minMsgId;
    protected String maxMsgId;

    /**
     * Local page number. loadInitialMessages reads page 0 and each reload moves one page further
     * into history.
     */
    protected int pageIndex = 0;
    protected volatile boolean polling; //是否允许轮询
    /**
     * Milliseconds passed to sendEmptyMessageDelayed. It is overwritten by the server's
     * requestInterval after each successful poll.
     */
    protected int pollInterval = 5000;  //轮询间隔
    /**
     * Stays true until the first successful poll. That poll keeps the user's own messages and
     * later polls drop them.
     */
    protected volatile boolean firstLoad = true;
    /**
     * Set once the local page has loaded, so a subclass can tell whether a polling chain has
     * already been started.
     */
    protected volatile boolean initialLoaded = false;

    @Override
    public void onDestroy() {
        // Dropping the fragment makes later callbacks return early. Clearing polling and removing
        // pending what-1 messages stops the handler from starting another poll.
        if (fragment != null) {
            fragment = null;
        }
        if (pollHandler != null) {
            polling = false;
            pollHandler.removeMessages(1);
            pollHandler = null;
        }
    }

    /**
     * Bound to the main looper, so delayed polls start on the main thread. Only messages with what
     * == 1 do anything.
     */
    protected Handler pollHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                pollNewMessages();
            }
        }
    };

    /**
     * Reads local page 0, shows and syncs it, records its id window, then starts polling. Both the
     * success and failure paths end in a poll, so polling starts whatever the local read returns.
     */
    protected void loadInitialMessages() {
        pageIndex = 0;
        imContract.loadLocalMessages(circleId, pageIndex, new OnDataLoadCallBack<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> messageEntities) {
                if (fragment == null)
                    return;

                if (!ListUtils.isEmpty(messageEntities)) {
                    fragment.showMessages(messageEntities);
                    imContract.syncSessionMessages(circleId, messageEntities);
                }
                // initialLoaded is set even for an empty page. updateMsgIdRange returns early on
                // an empty list, so the window keeps whatever values it already had.
                initialLoaded = true;
                updateMsgIdRange(messageEntities);
                pollNewMessages();
            }

            @Override
            public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                if (fragment == null)
                    return;

                // A failed local read still starts polling so the server can fill the view.
                pollNewMessages();
            }
        });
    }

    /**
     * Fetches messages newer than maxMsgId, updates the window and interval, then shows and stores
     * the result. Success and failure both reschedule the next poll when polling is true, which
     * forms a self-repeating chain.
     */
    protected void pollNewMessages() {
        fetchInstantPackage(firstLoad, chatType, circleId, maxMsgId, null, new OnDataLoadCallBack<InstantPackage>() {
            @Override
            public void onSuccess(InstantPackage ip) {
                if (fragment == null || fragment.isActivityFinish()) {
                    return;
                }
                imContract.markSessionRead(circleId);

                // Only an unknown lower bound is replaced. For example, "0" becomes a server
                // minMsgId of "120", while an existing "95" is kept.
                minMsgId = "0".equals(minMsgId) ? ip.minMsgId : minMsgId;
                maxMsgId = ip.maxMsgId;
                // org.json's optInt yields 0 for a missing field, so the next poll would then be
                // scheduled with no delay.
                pollInterval = ip.requestInterval;
                List<MessageEntity> messageEntities = ip.messages;
                if (firstLoad) {
                    // 第一次加载, 不过滤自己的消息
                    messageEntities = ip.messages;
                    firstLoad = false;
                } else {
                    // Later polls drop entries whose isSelf is 1, presumably because the user's
                    // own messages already reach the view through the send path.
                    messageEntities = Tools.filterReceivedMessages(messageEntities);
                }
                if (messageEntities != null && messageEntities.size() > 0) {
                    // Sorted before storing and showing so that both receive messages in send-time
                    // order.
                    messageEntities = sortBySendTime(messageEntities);
                    appendMessages(circleId, messageEntities);
                    imContract.syncSessionMessages(circleId, messageEntities);
                    fragment.showMessages(messageEntities);
                } else {
                    // Runs on every poll that brings nothing to show, not only the first one.
                    showEmptyState();
                }
                if (polling) {
                    pollHandler.sendEmptyMessageDelayed(1, pollInterval);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                if (fragment == null || fragment.isActivityFinish()) {
                    return;
                }
                showEmptyState();
                if (polling) {
                    pollHandler.sendEmptyMessageDelayed(1, pollInterval);
                }
            }
        });
    }

    abstract void showEmptyState();

    @Override
    public void reload() {
        // Moves one page further back before reading it.
        pageIndex += 1;
        imContract.loadLocalMessages(circleId, pageIndex, new OnDataLoadCallBack<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> historyList) {
                if (fragment == null)
                    return;

                // Becomes "0" when the page is empty or holds no message in state 2, and a later
                // server fetch then sends "0".
                minMsgId = findFirstSentMsgId(historyList);
                if (historyList != null && historyList.size() > 0) {
                    fragment.loadHistory(historyList);
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject jsonObject, String msg) {
                if (fragment == null || fragment.isActivityFinish()) {
                    return;
                }
                // When the local read fails, history comes from the server below the current
                // minMsgId.
                loadOlderFromServer();
            }
        });
    }

    /**
     * Asks the server for messages older than minMsgId. No maxMsgId is sent, and true is passed as
     * firstLoad. The result is stored, sorted and handed to the fragment as history.
     */
    public void loadOlderFromServer() {
        fetchInstantPackage(true, chatType, circleId, null, minMsgId, new OnDataLoadCallBack<InstantPackage>() {
            @Override
            public void onSuccess(InstantPackage ip) {
                if (fragment == null || fragment.isActivityFinish()) {
                    return;
                }
                // The server's minMsgId becomes the new lower bound, so a repeated call continues
                // further back.
                minMsgId = ip.minMsgId;
                List<MessageEntity> messageEntities = ip.messages;
                if (messageEntities != null && messageEntities.size() > 0) {
                    messageEntities = sortBySendTime(messageEntities);
                    appendMessages(circleId, messageEntities);
                    fragment.loadHistory(messageEntities);
                }
            }

            // Failures leave the history view unchanged.
            @Override
            public void onFailure(int i, JSONObject jsonObject, String s) {

            }
        });
    }

    /**
     * Sets maxMsgId from the last and minMsgId from the first entry with state 2, the state
     * postMessage gives a message the server accepted. For example, states [1, 2, 2, 1] with ids
     * [0, 10, 11, 0] give min "10" and max "11". If no entry has state 2, neither field changes.
     */
    private void updateMsgIdRange(List<MessageEntity> messageEntities) {
        if (ListUtils.isEmpty(messageEntities)) {
            return;
        }
        for (int i = messageEntities.size() - 1; i >= 0; i--) {
            if (messageEntities.get(i).getState() == 2) {
                maxMsgId = String.valueOf(messageEntities.get(i).getMsgId());
                break;
            }
        }
        for (int i = 0; i < messageEntities.size(); i++) {
            if (messageEntities.get(i).getState() == 2) {
                minMsgId = String.valueOf(messageEntities.get(i).getMsgId());
                break;
            }
        }
    }

    /**
     * Returns the id of the first entry with state 2, or "0" for an empty list or when none has
     * that state.
     */
    private String findFirstSentMsgId(List<MessageEntity> messageEntities) {
        final String zero = "0";
        if (ListUtils.isEmpty(messageEntities)) {
            return zero;
        }
        for (int i = 0; i < messageEntities.size(); i++) {
            if (messageEntities.get(i).getState() == 2) {
                return String.valueOf(messageEntities.get(i).getMsgId());
            }
        }
        return zero;
    }

    public static class Tools {

        public static List<MessageEntity> convertLocalMedia(List<LocalMedia> selectedMedia, String circleId) {
            List<MessageEntity> messageEntities = new ArrayList<>();
            for (LocalMedia localMedia : selectedMedia) {
                MessageEntity entity = CircleMapper.fromLocalMedia(localMedia, circleId);
                messageEntities.add(entity);
            }
            return messageEntities;
        }

        /**
         * Keeps entries whose isSelf is not 1 in a new list. A null input returns null, which
         * pollNewMessages treats like an empty result.
         */
        public static List<MessageEntity> filterReceivedMessages(List<MessageEntity> rawMessageEntities) {
            if (rawMessageEntities == null)
                return null;

            List<MessageEntity> entities = new ArrayList<>();
            for (MessageEntity entity : rawMessageEntities) {
                if (entity.getIsSelf() != 1) {
                    entities.add(entity);
                }
            }
            return entities;
        }
    }

    /**
     * Parsed server reply. The outer class reads its private fields directly.
     */
    public static class InstantPackage { //即时返回包
        private String maxMsgId;
        private int requestInterval;
        private String minMsgId;
        private List<MessageEntity> messages;
    }

    /**
     * Requests messages through XZDataAgent. Callers pass maxMsgId to get newer messages and
     * minMsgId to get older ones, leaving the other null.
     */
    public static void fetchInstantPackage(final boolean firstLoad, int chatType, String circleId, String maxMsgId,
                                           String minMsgId, final OnDataLoadCallBack callBack) {
        XZDataAgent.getMessages(chatType, circleId, maxMsgId, minMsgId, new IRequestCallback.SimpleRequestCallback<InstantPackage>(callBack) {
            @Override
            public Object parseResponse(JSONObject jsObject) {
                InstantPackage ip = null;
                // A null body or any code other than 200 produces a null package.
                if (jsObject != null && jsObject.optInt("code") == 200) {
                    ip = new InstantPackage();
                    ip.maxMsgId = jsObject.optString("maxMsgId");
                    ip.requestInterval = jsObject.optInt("requestInterval");
                    ip.minMsgId = jsObject.optString("minMsgId");
                    // An empty "data" string leaves messages null, and callers check for that.
                    if (!TextUtils.isEmpty(jsObject.optString("data"))) {
                        ip.messages = JsonUtil.fromJsons(jsObject.optString("data"), MessageEntity.class);
                    }
                    if (ip.messages != null) {
                        for (MessageEntity entity : ip.messages) {
                            // A top-level shareNews is converted and the nested sharePost check is
                            // skipped. Otherwise a shareNews nested in sharePost is converted.
                            if (entity.shareNews != null) {
                                entity.shareNews.typeToInt();
                                continue;
                            }
                            if (entity.sharePost != null && entity.sharePost.shareNews != null) {
                                entity.sharePost.shareNews.typeToInt();
                            }
                        }
                    }
                }
                return ip;
            }
        });
    }

    /**
     * Sorts the given list in place, oldest first, and returns the same list. Equal send times are
     * ordered by msgId, so times 5/id 9 and 5/id 7 end as id 7 then id 9.
     */
    public static List<MessageEntity> sortBySendTime(final List<MessageEntity> entities) {
        class MessageSorter implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                MessageEntity entity1 = (MessageEntity) o1;
                MessageEntity entity2 = (MessageEntity) o2;
                return compareBySendTime(entity1, entity2);
            }

            int compareBySendTime(MessageEntity o1, MessageEntity o2) {
                int result = Long.compare(o1.getSendTime(), o2.getSendTime());
                if (result == 0) {
                    return Long.compare(o1.getMsgId(), o2.getMsgId());
                }
                return result;
            }
        }

        Collections.sort(entities, new MessageSorter());
        return entities;
    }

}
