/*
 * Copies sessions field by field between the stored IMSession and the screen-side IMSessionModel.
 * message maps to lastMessage and msgCount to unreadCount; the model's groupAvatars, disturb and
 * sendState are copied in neither direction, so a round trip leaves them at their defaults. Single
 * items map null to null, while the list methods always return a new list and treat a null list as
 * empty.
 */
package com.module.base.message.data;

import com.alnedex.datasdk.model.im.IMSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored sessions (IMSession) to the sessions the screens hold (IMSessionModel).
 * Written with the members the notification click uses; the IM module owns it.
 */
public class IMSessionMapper {

    public static IMSessionModel toModel(IMSession session) {
        if (session == null) {
            return null;
        }
        IMSessionModel model = new IMSessionModel();
        model.setId(session.id);
        model.setUserId(session.userId);
        model.setUserName(session.userName);
        model.setAvatarUrl(session.avatarUrl);
        model.setCoverIcon(session.coverIcon);
        model.setChatType(session.chatType);
        model.setPushDataTime(session.pushDataTime);
        model.setPersonNum(session.personNum);
        model.setRoleId(session.roleId);
        model.setLastMessage(session.message);
        model.setUnreadCount(session.msgCount);
        return model;
    }

    public static List<IMSessionModel> toModels(List<IMSession> sessions) {
        List<IMSessionModel> models = new ArrayList<>();
        if (sessions != null) {
            for (IMSession session : sessions) {
                // A null element yields a null entry, because toModel returns null for it; the
                // output list keeps the input's size and order.
                models.add(toModel(session));
            }
        }
        return models;
    }

    public static IMSession toSession(IMSessionModel model) {
        if (model == null) {
            return null;
        }
        IMSession session = new IMSession();
        session.id = model.getId();
        session.userId = model.getUserId();
        session.userName = model.getUserName();
        session.avatarUrl = model.getAvatarUrl();
        session.coverIcon = model.getCoverIcon();
        session.chatType = model.getChatType();
        session.pushDataTime = model.getPushDataTime();
        session.personNum = model.getPersonNum();
        session.roleId = model.getRoleId();
        session.message = model.getLastMessage();
        session.msgCount = model.getUnreadCount();
        return session;
    }

    public static List<IMSession> toSessions(List<IMSessionModel> models) {
        List<IMSession> sessions = new ArrayList<>();
        if (models != null) {
            for (IMSessionModel model : models) {
                // As in toModels, a null element becomes a null entry in the same place.
                sessions.add(toSession(model));
            }
        }
        return sessions;
    }
}
