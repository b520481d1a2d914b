/*
 * Describes a chat session under its own field names and maps it onto the shared IMSession model.
 * Mapper.transform renames fields as it copies them (chatName to userName, userCount to personNum,
 * chatId to id), and transformArray converts a whole list in order into a new ArrayList.
 */
package com.module.im.message.im.model;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.im.IMSession;

import java.util.ArrayList;
import java.util.List;

public class IMSessionEntity {
    public int msgCount;
    public int chatType;
    public String chatName;
    public int userCount;
    public String chatId;
    public List<String> iconList;
    public int updateTime;
    public String userId;
    public String coverIcon;
    public int roleId;

    public static class Mapper {
        public static IMSession transform(IMSessionEntity entity) {
            IMSession session = new IMSession();
            session.msgCount = entity.msgCount;
            session.chatType = entity.chatType;
            session.userName = entity.chatName;
            session.personNum = entity.userCount;
            session.id = entity.chatId;
            // The icons are joined with ';' so one avatarUrl string can carry several images, for
            // example ["a", "b"] becomes "a;b", which the selector adapter later splits back on
            // ';'.
            session.avatarUrl = StringUtils.join(";", entity.iconList);
            // The int updateTime is widened to the long pushDataTime with no unit conversion.
            session.pushDataTime = entity.updateTime;
            session.userId = entity.userId;
            session.coverIcon = entity.coverIcon;
            session.roleId = entity.roleId;
            return session;
        }

        public static List<IMSession> transformArray(List<IMSessionEntity> entities) {
            List<IMSession> arrays = new ArrayList<>();
            for (IMSessionEntity entity : entities) {
                IMSession session = IMSessionEntity.Mapper.transform(entity);
                if (session != null) {
                    arrays.add(session);
                }
            }
            return arrays;
        }
    }
}
