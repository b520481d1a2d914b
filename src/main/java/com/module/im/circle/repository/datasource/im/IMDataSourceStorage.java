/*
 * Implements IMDataSource on an IMDao database opened for one user, with every operation run as a
 * task through TaskCenterPool. Each method wraps one DAO call in a TaskExecutor and passes it,
 * with an optional callback, to executeTask, which builds and starts a new Task per call.
 * Executors return the DAO result, a fixed true, or null. Messages live in one table per chat
 * named tb_msg_ plus the chat id, created on demand before inserts. Calls given a null callback
 * report nothing back.
 */
package com.module.im.circle.repository.datasource.im;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.message.data.IMDao;
import com.module.im.message.im.model.IMLocalSessionEntity;

import java.util.List;

public class IMDataSourceStorage implements IMDataSource
{
    /**
     * Package-visible, so QueryChatFlagExecutor in this package can query it directly.
     */
    IMDao dao;
    private TaskCenterPool taskPool;
    public IMDataSourceStorage(Context context,String userId){
        dao = new IMDao(context);
        // The database is initialised for this userId before any task can reach the DAO.
        dao.initDatabase(userId);
        taskPool = TaskCenterPool.getInstance();
        // Gives the pool a Handler on the main looper. The same pool object from getInstance is
        // used by executeTask for every task started here.
        taskPool.setHandler(new Handler(context.getMainLooper()));
    }

    @Override
    public void loadSessions(OnDataLoadCallBack<List<IMSession>> callBack) {

        executeTask(new TaskCenterPool.TaskExecutor<List<IMSession>>() {

            @Override
            public List<IMSession> execute() {
                return querySessions();
            }

            private List<IMSession> querySessions(){
                return IMLocalSessionEntity.Mapper.toSessionList(dao.loadSessions());
            }
        },callBack);
    }

    @Override
    public void insertSession(final IMLocalSessionEntity session, OnDataLoadCallBack callBack) {

        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                // True only when saveSession returns exactly 1. A return of 0 or any other count
                // reports false.
                return dao.saveSession(session) == 1;
            }
        },callBack);
    }

    @Override
    public void insertMessages(final String userId, final List<MessageEntity> list) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return storeMessages();
            }

            private Boolean storeMessages(){
                // For example, userId "42" gives table tb_msg_42. The table is created before
                // saving, so the first batch for a chat has a table to go into.
                String tableName = "tb_msg_" + userId;
                dao.createMessageTable(tableName);
                dao.saveMessages(tableName, list);
                // Returns null and the task has no callback, so the outcome is not reported.
                return null;
            }
        },null);
    }

    @Override
    public void insertMessage(final String chatId, final MessageEntity messageEntity) {

        executeTask(new TaskCenterPool.TaskExecutor<Void>() {
            @Override
            public Void execute() {
                // Same create-then-save order as insertMessages, using tableNameFor.
                dao.createMessageTable(tableNameFor(chatId));
                dao.saveMessage(tableNameFor(chatId), messageEntity);
                return null;
            }
        },null);
    }

    @Override
    public void updateMessage(final String chatId, final MessageEntity messageEntity) {

        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return updateLatest();
            }

            private Boolean updateLatest() {
                // Writes only through dao.updateSessionLatest; no tb_msg_ table is touched, and
                // true is returned whatever the DAO does.
                dao.updateSessionLatest(chatId,messageEntity);
                return true;
            }

        },null);
    }

    @Override
    public void insertMessageWithSession(final String chatId, final MessageEntity messageEntity, final IMSession session,OnDataLoadCallBack callBack) {

        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return saveWithSession();
            }

            private Boolean saveWithSession(){
                // Message and session go through one DAO call inside a single task, and true is
                // returned once that call comes back.
                dao.saveSessionMessage(chatId,messageEntity,session);
                return true;
            }
        },callBack);

    }

    @Override
    public void setSessionValue(final String userId, final String name) {

        executeTask(new TaskCenterPool.TaskExecutor<Void>() {
            @Override
            public Void execute() {
                dao.updateSessionName(userId,name);
                return null;
            }
        }, null);
    }

    @Override
    public void loadMessages(final String chatId,OnDataLoadCallBack callBack) {

        executeTask(new TaskCenterPool.TaskExecutor<List<MessageEntity>>() {

            @Override
            public List<MessageEntity> execute() {
                return queryMessages();
            }

            private List<MessageEntity> queryMessages(){
                // Same name scheme as tableNameFor. Unlike the inserts, no table is created first.
                return dao.getAllMessages("tb_msg_" + chatId);
            }
        } , callBack );

    }

    @Override
    public void loadMessagePage(final String chatId, final int offset, final int limit,OnDataLoadCallBack callBack) {

        executeTask(new TaskCenterPool.TaskExecutor<List<MessageEntity>>() {

            @Override
            public List<MessageEntity> execute() {
                return queryMessagePage();
            }

            private List<MessageEntity> queryMessagePage(){
                List<MessageEntity> list = dao.getMessagePage("tb_msg_" + chatId, offset, limit);
                // A null or empty page becomes an IllegalStateException thrown inside the task,
                // instead of an empty list.
                if(ListUtils.isEmpty( list )){
                    throw new IllegalStateException("Query local message null!!!");
                }else{
                    return list;
                }
            }
        },callBack);
    }

    @Override
    public void deleteSession(final String chatId,OnDataLoadCallBack callBack) {

        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return removeSessionRecord();
            }

            private Boolean removeSessionRecord(){
                // Reports the Boolean from dao.deleteSession for chatId.
                return dao.deleteSession(chatId);
            }
        },callBack);
    }

    @Override
    public void updateChatId(final String userId, final String chatId) {
        executeTask(new TaskCenterPool.TaskExecutor<Void>() {

            @Override
            public Void execute() {
                return updateSessionId();
            }

            private Void updateSessionId() {
                // Stores chatId on the session found by userId. The repository calls this after
                // the server returns a personal chat id.
                dao.updateSessionIdByUserId(userId, chatId);
                return null;
            }

        },null);
    }

    @Override
    public void clearMessages(final String userId) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return clearMessageTable();
            }

            private Boolean clearMessageTable(){
                // Clears the chat's message table; true is returned regardless.
                dao.clearTable(tableNameFor(userId));
                return true;
            }
        },null);
    }

    @Override
    public void hasSession(final String chatId, OnDataLoadCallBack callBack) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return hasSessionRecord();
            }

            private Boolean hasSessionRecord(){
                return dao.hasSessionById(chatId);
            }
        },callBack);
    }

    @Override
    public void removeSession(final String userId) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return resetCount();
            }

            private Boolean resetCount(){
                // removeSession is carried out as resetMessageCount, a count reset for userId.
                return dao.resetMessageCount(userId);
            }
        },null);
    }

    @Override
    public void insertSessions(final List<IMSession> sessions) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return saveSessionList();
            }

            private Boolean saveSessionList(){
                return dao.saveSessions(sessions);
            }
        },null);
    }

    @Override
    public void loadSession(final String chatId,OnDataLoadCallBack callBack) {
        executeTask(new TaskCenterPool.TaskExecutor<IMSession>() {

            @Override
            public IMSession execute() {
                return querySession();
            }

            private IMSession querySession(){
                // The row from findSessionByUserId is mapped to an IMSession before reaching the
                // callback.
                return IMLocalSessionEntity.Mapper.toSession(dao.findSessionByUserId(chatId));
            }
        },callBack);
    }

    @Override
    public void clearSession(final String chatId) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return markViewed();
            }

            private Boolean markViewed(){
                // clearSession is carried out as markSessionViewed.
                return dao.markSessionViewed(chatId);
            }
        },null);
    }

    @Override
    public void setSessionStatus(final String chatId, final int status) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return updateStatus();
            }

            private Boolean updateStatus(){
                return dao.updateRoleId(chatId,status);
            }
        },null);
    }

    @Override
    public void checkSessionFlag(final String chatId, OnDataLoadCallBack<Boolean> callBack) {

        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return checkFlag();
            }

            private Boolean checkFlag(){
                // checkSessionFlag deletes: it reports the Boolean from deleteSessionByUserId.
                return dao.deleteSessionByUserId(chatId);
            }
        },callBack);
    }

    @Override
    public void countMessages(final String chatId, OnDataLoadCallBack callBack) {
        executeTask(new TaskCenterPool.TaskExecutor<Long>() {

            @Override
            public Long execute() {
                return queryCount();
            }

            private Long queryCount(){
                // countMessages yields the session create time as a Long, not a message count.
                return dao.getSessionCreateTime(chatId);
            }
        },callBack);

    }

    @Override
    public void setSessionFlag(final String chatId, final int createTime, OnDataLoadCallBack back) {

        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return updateFlag();
            }

            private Boolean updateFlag(){
                return dao.updateCreateTime(chatId,createTime);
            }
        },back);
    }

    @Override
    public void updateSessionCount(final String chatId, final int unreadCount) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return updateCount();
            }

            private Boolean updateCount(){
                return dao.updatePersonNum(chatId,unreadCount);
            }
        },null);
    }

    @Override
    public void getUnreadCount(final String chatId, OnDataLoadCallBack<Integer> callBack) {
        executeTask(new TaskCenterPool.TaskExecutor<Integer>() {

            @Override
            public Integer execute() {
                return queryUnreadCount();
            }

            private Integer queryUnreadCount(){
                // The unread count handed back is what dao.getPushName returns for chatId.
                return dao.getPushName(chatId);
            }
        },callBack);
    }

    @Override
    public void updateSessionState(final String chatId, final int state) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return updateState();
            }

            private Boolean updateState(){
                // The state is written by dao.updatePushName.
                return dao.updatePushName(chatId,state);
            }
        },null);
    }

    @Override
    public void removeAllMessages(final String chatId) {
        executeTask(new TaskCenterPool.TaskExecutor<Boolean>() {

            @Override
            public Boolean execute() {
                return deleteGroup();
            }

            private Boolean deleteGroup(){
                // removeAllMessages deletes the group session through deleteGroupSession.
                return dao.deleteGroupSession(chatId);
            }
        },null);
    }


    /**
     * Raw types let one helper take executors of any result type. callBack may be null, and each
     * call creates and starts a fresh Task on taskPool.
     */
    private void executeTask(TaskCenterPool.TaskExecutor executor, OnDataLoadCallBack callBack){
        new TaskCenterPool.Task().setExecutor(executor).setCallBack(callBack).start(taskPool);
    }

    /**
     * Single source of the per-chat message table name; for example, chatId "42" gives
     * "tb_msg_42". insertMessages, loadMessages and loadMessagePage build the same name inline.
     */
    private String tableNameFor(String chatId){
        return "tb_msg_" + chatId;
    }
}
