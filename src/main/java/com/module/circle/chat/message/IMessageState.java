package com.module.circle.chat.message;

import com.module.base.message.im.model.MessageEntity;

/**
 * The chat screen as its message list sees it: the list hands it the messages to send (a new
 * one, or a failed one to resend), and hears when the connection goes off or comes back.
 */
public interface IMessageState {

    /**
     * @param chid   the local key of the message (its creation time), by which its row is updated
     * @param entity the message
     * @param state  where the send comes from, as the list gives it (1 resend of a failed message,
     *               3 a new message)
     */
    void sendMessage(long chid, MessageEntity entity, int state);

    void onOfflineModeChanged(boolean isOffline);
}
