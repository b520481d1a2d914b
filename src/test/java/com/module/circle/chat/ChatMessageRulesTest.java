/*
 * Checks the plain rules the chat builds on, with no screen opened. sortBySendTime orders messages
 * by send time and breaks ties by msgId. filterReceivedMessages keeps only rows whose isSelf flag
 * is 0 and maps null to null. ChatDateUtils decides when a time line appears and how a duration in
 * seconds reads.
 */
package com.module.circle.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.module.base.message.im.model.MessageEntity;
import com.module.circle.chat.controller.CircleChatBaseController;
import com.module.circle.chat.util.ChatDateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alnedex.testing.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the chat's polling rests on: messages ordered by send time then msgId, later polls
 * dropping the user's own messages (already shown when sent), and the times shown in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageRulesTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Builds the entity with send time and self flag through the builder, then sets msgId on the
     * built object.
     */
    private static MessageEntity message(long msgId, long sendTime, int isSelf) {
        MessageEntity m = new MessageEntity.Builder().setSendTime(sendTime).setIsSelf(isSelf).build();
        m.setMsgId(msgId);
        return m;
    }

    private static List<Long> ids(List<MessageEntity> list) {
        List<Long> ids = new ArrayList<>();
        for (MessageEntity m : list) {
            ids.add(m.getMsgId());
        }
        return ids;
    }

    @Test
    public void messagesSortBySendTimeThenMsgId() {
        // Time 90 comes first, so 9 leads. 5 and 7 share time 100 and the smaller msgId goes
        // first, giving 9, 5, 7 although the input lists 7 before 5.
        List<MessageEntity> list = new ArrayList<>(Arrays.asList(message(7, 100, 0), message(5, 100, 0), message(9, 90, 0)));
        assertEquals(Arrays.asList(9L, 5L, 7L), ids(CircleChatBaseController.sortBySendTime(list)));
    }

    @Test
    public void laterPollsDropOwnMessages() {
        List<MessageEntity> list = Arrays.asList(message(1, 10, 1), message(2, 11, 0), message(3, 12, 1));
        // Messages 1 and 3 carry isSelf 1 and are dropped, leaving only 2.
        assertEquals(Arrays.asList(2L), ids(CircleChatBaseController.Tools.filterReceivedMessages(list)));
        assertNull(CircleChatBaseController.Tools.filterReceivedMessages(null));
    }

    @Test
    public void dateLineOnlyAfterFiveMinutes() {
        // Gaps of 100 and 400 put the test name's five-minute rule between them, which holds when
        // both values are seconds.
        assertEquals("", ChatDateUtils.formatSendTime(1_000_100, 1_000_000));
        assertEquals(false, ChatDateUtils.formatSendTime(1_000_400, 1_000_000).isEmpty());
        // 75 seconds is one minute and 15, shown as 1:15.
        assertEquals("1:15", ChatDateUtils.formatDuration(75));
    }
}
