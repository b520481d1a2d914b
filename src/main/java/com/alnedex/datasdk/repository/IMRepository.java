package com.alnedex.datasdk.repository;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;

import java.util.List;

/**
 * The IM store of one user: sessions and messages kept locally, plus the chat calls to the
 * server. The members carry the short names its implementation (IMDataRepository) gives them;
 * each is described there.
 */
public interface IMRepository {

    void a(String userId, OnDataLoadCallBack callBack);

    void b(String userId, OnDataLoadCallBack callBack);

    void a(IMSession imSession, OnDataLoadCallBack callBack);

    void c(String userId, OnDataLoadCallBack callBack);

    void d(String chatId, OnDataLoadCallBack callBack);

    void e(String groupIds, OnDataLoadCallBack callBack);

    void a(String groupId, String name, OnDataLoadCallBack callBack);

    void a(String groupId, String name);

    void f(String userId, OnDataLoadCallBack<String> callBack);

    void a(String chatId);

    void a(List<IMSession> sessions);

    void b(String groupId, String chatId, OnDataLoadCallBack callBack);

    void a(String userId, int statue);

    void i(String userId, OnDataLoadCallBack callBack);

    void a(String userId, int createTime, OnDataLoadCallBack back);

    void b(String userId, int unreadCount);

    void j(String userId, OnDataLoadCallBack<Integer> callBack);

    void c(String userId, int unreadCount);

    void c(String userId);

    void d(String userId);

    void g(String userId, OnDataLoadCallBack callBack);

    void b(String userId);

    void c(String groupId, String name, OnDataLoadCallBack<Boolean> callBack);

    void b(String userId, String name);

    void h(String userId, OnDataLoadCallBack<Boolean> callBack);
}
