/*
 * Contract every circle chat controller meets on top of CircleBaseController: mode and
 * editability, sending and appending messages, activation, reload, and group and load-more
 * queries.
 */
package com.module.circle.chat.controller;

import com.module.base.message.im.model.MessageEntity;

import java.util.List;

public interface ICircleChatBaseController extends CircleBaseController{

    void setMode(int mode);


    /**
     * 发送消息数据
     */
    void sendMessage(MessageEntity model, long time, int action);

    void appendMessages(String arguments, List<MessageEntity> models);

    void setActive(boolean active);

    void setEditable(boolean editable);

    void reload();

    boolean isGroupChat();

    //是否可以加载更多
    boolean canLoadMore();

}
