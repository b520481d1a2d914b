/*
 * Implements IMRepository by splitting work between a local IMDataSource and server calls through
 * XZDataAgent. The constructor obtains the data source for one user from IMDataStoreFactory, and
 * most local methods forward to it under a different operation name, so the data-source call, not
 * the method's own name, shows what changes. Server methods wrap the caller's callback in a
 * SimpleRequestCallback whose parseResponse turns the JSON body into the result, or into null on
 * failure. getPersonalChatId and updateNickName also write confirmed values locally, and
 * prepareMessage normalizes text and send time before messages are stored.
 */
package com.module.im.circle.repository;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.alnedex.datasdk.model.im.IMSession;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.datasdk.repository.IMRepository;
import com.module.base.application.BaseMainApplication;
import com.alnedex.core.utils.JsonUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.R;
import com.module.im.circle.repository.datasource.im.IMDataSource;
import com.module.im.circle.repository.datasource.im.IMDataStoreFactory;
import com.module.im.message.controller.IMMainController;
import com.module.im.message.im.model.IMLocalSessionEntity;
import com.module.im.message.im.model.IMSessionEntity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class IMDataRepository implements IMRepository
{
    /**
     * Single local store for this repository, fixed at construction for the given userId.
     */
    private IMDataSource dataSource;
    private IMDataStoreFactory storeFactory;
    private Context context;

    public IMDataRepository(Context context,String userId){
        storeFactory = IMDataStoreFactory.getInstance();
        dataSource = storeFactory.createDataSource(context,userId);
        this.context = context;

    }

    @Override
    public void loadSessions(String userId, OnDataLoadCallBack callBack) {
        dataSource.loadSessions(callBack);
    }

    @Override
    public void loadNewSessions(final String userId, final OnDataLoadCallBack callBack) {
        // parseResponse delegates to a, which reads the session list and the server's polling
        // interval from the body.
        XZDataAgent.getChatMessageCount(userId, new IRequestCallback.SimpleRequestCallback<List<IMSession>>(callBack){

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return a(jsonObject);
            }

            public List<IMSession> a(JSONObject jsonObject) {
                if (jsonObject != null){
                    List list = JsonUtil.fromJsons(jsonObject.optString("data"), IMSessionEntity.class);
                    // requestInterval is adopted as the shared static
                    // IMMainController.refreshDelay only when it is at least 1000. A missing field
                    // (optInt gives 0) or a value like 500 leaves the current delay unchanged.
                    int interval = jsonObject.optInt("requestInterval");
                    if (interval >= 1000){
                        IMMainController.refreshDelay = interval;
                    }
                    if (list != null){
                        Iterator iterator = list.iterator();
                        while(iterator.hasNext()){
                            IMSessionEntity entity = (IMSessionEntity)iterator.next();
                            // Sessions with chatType 3 take their userId as chatId before mapping,
                            // so the mapped session carries that id.
                            if (entity.chatType == 3){
                                entity.chatId = entity.userId;
                            }
                        }
                    }
                    return IMSessionEntity.Mapper.transformArray(list);
                }

                // A null JSON body yields null instead of a list.
                return null;
            }
        });
    }

    @Override
    public void saveSession(IMSession imSession, OnDataLoadCallBack callBack) {
        // Converts to the local entity first. The overload below does the same without a callback.
        dataSource.insertSession(IMLocalSessionEntity.Mapper.toEntity(imSession),callBack);
    }

    public void saveSession(IMSession session){
        dataSource.insertSession(IMLocalSessionEntity.Mapper.toEntity(session),null);
    }

    @Override
    public void deleteSession(String userId, OnDataLoadCallBack callBack) {
        dataSource.deleteSession(userId,callBack);
    }

    @Override
    public void exitChatRoom(String chatId, OnDataLoadCallBack callBack) {
        // Server-side only; no local session is touched here.
        XZDataAgent.quitGroupByUserId(chatId,callBack);
    }

    @Override
    public void loadChatNotice(String groupIds, OnDataLoadCallBack callBack) {
        XZDataAgent.getNotice(groupIds, new IRequestCallback.SimpleRequestCallback<ChatNotice>(callBack) {

            @Override
            public Object parseResponse(JSONObject object) {
                return a(object);
            }

            public ChatNotice a(JSONObject object) {
                // A null body or an empty "data" string yields null rather than a ChatNotice.
                String reqData = object != null ? object.optString("data") : null;
                if (object != null && !TextUtils.isEmpty(reqData)) {
                    return JsonUtil.fromJson(reqData, ChatNotice.class);
                }
                return null;
            }
        });
    }

    @Override
    public void updateGroupName(final String groupId, final String name, OnDataLoadCallBack callBack) {
        XZDataAgent.updateGroupName(groupId, name, new IRequestCallback.SimpleRequestCallback<Boolean>(callBack) {

            @Override
            public Object parseResponse(JSONObject object) {
                if (object != null) {
                    int code = object.optInt("code");
                    // Success means the body's "code" equals CODE_SUCCESS (200). A missing code
                    // reads as 0 and yields null.
                    if (code == CODE_SUCCESS) {
                        return Boolean.TRUE;
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void updateLocalSessionName(String groupId, String name) {
        dataSource.setSessionValue(groupId, name);
    }

    @Override
    public void getPersonalChatId(String userId, OnDataLoadCallBack<String> callBack) {
        XZDataAgent.getPersonChatId(userId, new IRequestCallback.SimpleRequestCallback<String>(callBack){

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return a(jsonObject);
            }

            public String a(JSONObject jsonObject) {
                if (jsonObject != null){
                    int code = jsonObject.optInt("code");
                    if (code == CODE_SUCCESS){
                        String chatId = jsonObject.optString("chatId");
                        // On every successful response the chat id is stored locally against
                        // userId before being returned, even when optString gives an empty string
                        // for a missing field.
                        saveChatId(userId,chatId);
                        return chatId;
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void clearSession(String chatId) {
        // Forwards to clearMessages, which the storage runs against the chat's tb_msg_ table.
        dataSource.clearMessages(chatId);
    }

    @Override
    public void saveSessions(List<IMSession> sessions) {
        dataSource.insertSessions(sessions);
    }

    private void saveChatId(String userId,String chatId){
        // Private helper, called only from getPersonalChatId's parser after a confirmed response.
        dataSource.updateChatId(userId,chatId);
    }

    @Override
    public void updateNickName(final String groupId, final String chatId, OnDataLoadCallBack callBack) {
        XZDataAgent.updateRemark(groupId, chatId, new IRequestCallback.SimpleRequestCallback<Boolean>(callBack){

            @Override
            public Object parseResponse(JSONObject object) {
                if (object != null) {
                    int code = object.optInt("code");
                    if (code == CODE_SUCCESS) {
                        // Only after the server confirms are the same two values written locally,
                        // through updateLocalSessionName(String, String), which calls
                        // setSessionValue.
                        IMDataRepository.this.updateLocalSessionName(groupId, chatId);
                        return true;
                    }
                }
                return null;
            }

        });
    }

    public void saveMessages(String userId, List<MessageEntity> list) {
        dataSource.insertMessages(userId,list);
    }

    public void saveMessage(String userId, MessageEntity entity) {
        dataSource.insertMessage(userId,entity);
    }

    public void updateMessage(String userId, MessageEntity entity) {
        // prepareMessage edits the passed entity in place, so the caller sees the filled text and
        // send time.
        prepareMessage(entity);
        dataSource.updateMessage(userId,entity);
    }

    public void saveMessageWithSession(final String userId, MessageEntity msg, IMSession session, OnDataLoadCallBack callBack) {
        prepareMessage(msg);
        // Message and session are handed over in one call, so the storage saves both in a single
        // task.
        dataSource.insertMessageWithSession(userId,msg,session,callBack);
    }

    /**
     * Unlike ChatUtils.buildSessionMessage, this does not copy and handles only types 5, 2 and 3.
     * Type 5 takes the text of its acMessageObject, or "" when there is none; types 2 and 3 get
     * the image or video label.
     */
    private void prepareMessage(MessageEntity msg){
        int msgType = msg.getMsgType();
        if(TextUtils.isEmpty(msg.getText())){
            if(msgType == 5){
                if (msg.getAcMessageObject() != null) {
                    msg.setText(msg.getAcMessageObject().getMsg());
                } else {
                    msg.setText("");
                }
            }else if(msgType == 2){
                msg.setText(BaseMainApplication.getInstance().getString(R.string.message_session_img));//图片
            }else if(msgType == 3){
                msg.setText(BaseMainApplication.getInstance().getString(R.string.message_session_video));//视频
            }
        }
        // Only an exact 0 is replaced here, so a negative send time is kept.
        if (msg.getSendTime() == 0) {
            msg.setSendTime(System.currentTimeMillis() / 1000);
        }
    }


    @Override
    public void updateSessionRoleId(String userId, int statue) {
        // The role id is stored through setSessionStatus, which the storage runs as
        // dao.updateRoleId.
        dataSource.setSessionStatus(userId,statue);
    }

    @Override
    public void queryAnnouncementCreateTime(String userId, OnDataLoadCallBack callBack) {
        // The callback receives the session create time that the storage reads with
        // dao.getSessionCreateTime, not a message count.
        dataSource.countMessages(userId,callBack);
    }

    @Override
    public void updateSessionAnnouncementCreate(String userId, int createTime, OnDataLoadCallBack back) {
        dataSource.setSessionFlag(userId,createTime,back);
    }

    @Override
    public void updateSessionPersonNum(String userId, int unreadCount) {
        // The count is written by dao.updatePersonNum in the storage.
        dataSource.updateSessionCount(userId,unreadCount);
    }

    @Override
    public void getPushCount(String userId, OnDataLoadCallBack<Integer> callBack) {
        // The value delivered is whatever dao.getPushName returns in the storage.
        dataSource.getUnreadCount(userId,callBack);
    }

    @Override
    public void updateSessionPushNum(String userId, int unreadCount) {
        dataSource.updateSessionState(userId,unreadCount);
    }

    @Override
    public void deleteInviteSession(String userId) {
        // The storage implements removeAllMessages with dao.deleteGroupSession.
        dataSource.removeAllMessages(userId);
    }

    @Override
    public void clearUnreadCount(String userId) {
        // The storage implements removeSession as dao.resetMessageCount, so this resets a count
        // rather than deleting a session.
        dataSource.removeSession(userId);
    }

    public void loadMessages(final String userId, OnDataLoadCallBack<List<MessageEntity>> callBack) {
        dataSource.loadMessages(userId,callBack);
    }

    public void loadMessagePage(String userId, int page, int pageSize, OnDataLoadCallBack<List<MessageEntity>> callBack) {
        // page is passed unchanged as the storage's offset argument. The storage throws
        // IllegalStateException inside its task when that page comes back empty.
        dataSource.loadMessagePage(userId,page,pageSize,callBack);
    }

    public void hasSession(String userId, OnDataLoadCallBack callBack) {
        dataSource.hasSession(userId, callBack);
    }

    @Override
    public void querySessionByUserId(String userId, OnDataLoadCallBack callBack) {
        dataSource.loadSession(userId,callBack);
    }

    @Override
    public void updateSessionVisible(String userId) {
        // The storage implements clearSession as dao.markSessionViewed.
        dataSource.clearSession(userId);
    }

    @Override
    public void saveChatNotice(String groupId, String name, OnDataLoadCallBack<Boolean> callBack) {
        XZDataAgent.saveNotice(groupId, name, new IRequestCallback.SimpleRequestCallback<Boolean>(callBack){

            @Override
            public Object parseResponse(JSONObject object) {
                if (object != null) {
                    int code = object.optInt("code");
                    if (code == CODE_SUCCESS) {
                        // Unlike updateNickName, nothing is written locally on success.
                        return true;
                    }
                }
                return null;
            }
        });
    }

    @Override
    public void updateLocalNickName(String userId, String name) {
        // Same local write as updateLocalSessionName, keyed by userId.
        dataSource.setSessionValue(userId,name);
    }

    @Override
    public void deleteSessionById(String userId, OnDataLoadCallBack<Boolean> callBack) {
        // The storage's checkSessionFlag runs dao.deleteSessionByUserId and reports that Boolean
        // to callBack.
        dataSource.checkSessionFlag(userId,callBack);
    }

    /**
     * Compared with the response "code" in the group-name, personal chat id, nickname and
     * notice-save parsers.
     */
    private static final int CODE_SUCCESS = 200;

}
