/*
 * Implements IIMessageController by passing each call to one of two helpers made in the
 * constructor. Storage of messages and sessions goes to an IMDataRepository bound to the user id
 * read at construction. Chat notices, unread counts, drafts, session flags and deletion go to the
 * IMSessionsUseCase initialized with that same repository. Results come back only through the
 * callbacks supplied by callers. No state is held beyond the two references.
 */
package com.module.im;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.router.controller.api.IIMessageController;
import com.module.im.circle.chat.data.IMSessionsUseCase;
import com.module.im.circle.chat.util.ChatUtils;
import com.module.im.circle.repository.IMDataRepository;

import java.util.List;

public class IMContractEngine implements IIMessageController {

    private IMDataRepository dataRepository ;

    private IMSessionsUseCase sessionsUseCase ;

    public IMContractEngine() {
        //初始化使用数据库的对象
        dataRepository = new IMDataRepository(BaseMainApplication.getInstance(), CircleUserUtil.getUserId());
        // Keeps the instance returned by init. A later re-init elsewhere does not update this
        // reference.
        sessionsUseCase = IMSessionsUseCase.init(dataRepository);
    }

    @Override
    public void loadMessages(String sessionId, int limitCount, OnDataLoadCallBack callBack) {
        // Passes the caller's limitCount together with a fixed 20, and the page is delivered
        // through callBack.
        dataRepository.loadMessagePage(sessionId, limitCount, 20, callBack);
    }

    @Override
    public void saveMessages(String sessionId, List<MessageEntity> messages) {
        dataRepository.saveMessages(sessionId, messages);
    }

    @Override
    public void saveMessage(String sessionId, MessageEntity message) {
        dataRepository.saveMessage(sessionId, message);
    }

    @Override
    public void updateMessage(String sessionId, MessageEntity message) {
        dataRepository.updateMessage(sessionId, message);
    }

    @Override
    public void saveSession(IMSession sessionItem) {
        dataRepository.saveSession(sessionItem);
    }

    @Override
    public void updateSessionStatus(String sessionId, int status) {
        // The status value is forwarded unchanged to updateSessionRoleId.
        dataRepository.updateSessionRoleId(sessionId, status);
    }

    @Override
    public void updateLastMessage(String sessionId, List<MessageEntity> list) {
        // Builds a summary of the list with the flag false and stores it as a message update
        // through updateMessage above.
        MessageEntity message = ChatUtils.getLastMessageSummary(list, false);
        updateMessage(sessionId, message);
    }

    @Override
    public void hasSession(String sessionId, OnDataLoadCallBack<Boolean> callBack) {
        dataRepository.hasSession(sessionId, callBack);
    }

    @Override
    public void loadChatNotice(String sessionId, OnDataLoadCallBack<ChatNotice> callBack) {
        // The methods from here on go to the use case instead of the repository.
        sessionsUseCase.loadChatNotice(sessionId, callBack);
    }

    @Override
    public void loadUnreadCount(String sessionId, OnDataLoadCallBack<Long> callBack) {
        sessionsUseCase.loadUnreadCount(sessionId, callBack);
    }

    @Override
    public void updateNoticeStatus(String sessionId, int status) {
        sessionsUseCase.updateNoticeStatus(sessionId, status);
    }

    @Override
    public void clearUnreadCount(String sessionId) {
        sessionsUseCase.clearUnreadCount(sessionId);
    }

    @Override
    public void loadDraft(String sessionId, OnDataLoadCallBack<String> callBack) {
        sessionsUseCase.loadDraft(sessionId, callBack);
    }

    @Override
    public void updateSessionFlag(String sessionId, int status) {
        sessionsUseCase.updateSessionFlag(sessionId, status);
    }

    @Override
    public void deleteSession(String sessionId) {
        sessionsUseCase.deleteSession(sessionId);
    }
}
