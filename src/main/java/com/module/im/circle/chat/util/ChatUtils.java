/*
 * Turns stored chat messages into session-list summaries. buildSessionMessage deep-copies a
 * message, fills empty text with a localized label chosen by message type (and, for type 6, by the
 * shared news display_type), and stamps a missing send time. getLastMessageSummary runs it on the
 * list's last entry and may prefix the sender name. deleteSession removes a session through
 * IMSessionsUseCase and also from the in-memory IMDataSourceCache.
 */
package com.module.im.circle.chat.util;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.share.ShareNews;
import com.module.im.circle.chat.data.IMSessionsUseCase;

import java.util.List;

public class ChatUtils
{

    /**
     * 获取用户最后一条消息
     *
     * @return {@link MessageEntity}
     */
    public static MessageEntity getLastMessageSummary(List<MessageEntity> list, boolean isThumb) {
        // A null or empty list yields null, so callers must null-check the summary.
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Only the last list element is summarized, and it is handled through the copy returned by
        // buildSessionMessage, not the entity held in the list.
        MessageEntity lastMessageEntity = buildSessionMessage(list.get(list.size() - 1));
        // Full (non-thumb) summaries of messages whose isSelf is 0 get the sender name prefixed:
        // user "Bob" with text "hi" becomes "Bob:hi".
        if(!isThumb && lastMessageEntity.getIsSelf()==0){
            lastMessageEntity.setText(lastMessageEntity.getUserName() + ":" + lastMessageEntity.getText());
        }
        return lastMessageEntity;
    }

    /**
     * 删除会话
     */
    public static void deleteSession(Context context,String circleId){
        // The cast gives the null callback a type, so this caller gets no completion report from
        // the use case.
        IMSessionsUseCase.getInstance(context).deleteSession(circleId,(OnDataLoadCallBack) null);

        // One call clears the session from both the use case and IMDataSourceCache.
        IMDataSourceCache.getInstance().removeSession(circleId);
    }

    /**
     * 构建会话消息体，修改未读文本
     *
     * @return {@link MessageEntity}
     */
    public static MessageEntity buildSessionMessage(MessageEntity msg){
        if (msg == null) {
            return msg;
        }
        // Works on a copy, so the label and send time set below do not change the caller's
        // message.
        msg = msg.deepCopy();
        String digest = msg.getText();
        // Only empty text is replaced. Types other than 2, 3, 6, 7 and 8 keep their empty value,
        // which is written back unchanged.
        if (TextUtils.isEmpty(digest)) {//未读消息内容结果为空
            int msgType = msg.getMsgType();
            if (msgType == 2) {
                digest = BaseMainApplication.getInstance().getString(R.string.message_session_img);//图片
            } else if (msgType == 3) {
                digest = BaseMainApplication.getInstance().getString(R.string.message_session_video);//视频
            } else if (msgType == 6) {
                //避免shareNews为空
                ShareNews shareNews = msg.shareNews;
                if (shareNews != null) {
                    // For type 6, display_type 1024, 524288 and 2097152 select the mems, gif and
                    // video strings. Any other value, or a null shareNews, gets the plain news
                    // string.
                    if (shareNews.display_type == 1024) {
                        digest = BaseMainApplication.getInstance().getString(R.string.message_session_news_mems);//图片+文字
                    } else if (shareNews.display_type == 524288) {
                        digest = BaseMainApplication.getInstance().getString(R.string.message_session_news_gif);//gif
                    } else if (shareNews.display_type == 2097152) {
                        digest =  BaseMainApplication.getInstance().getString(R.string.message_session_news_video);//视频
                    } else {
                        digest =  BaseMainApplication.getInstance().getString(R.string.message_session_news);//文章
                    }
                } else {
                    digest =  BaseMainApplication.getInstance().getString(R.string.message_session_news);//文章
                }
            } else if (msgType == 7) {
                digest = BaseMainApplication.getInstance().getString(R.string.message_session_post);//帖文
            } else if (msgType == 8) {
                digest = BaseMainApplication.getInstance().getString(R.string.message_session_circle);//圈子
            }
        }

        // A send time of zero or below becomes the current time in seconds; for example, 12345 ms
        // gives 12.
        if (msg.getSendTime() <= 0) {
            msg.setSendTime(System.currentTimeMillis() / 1000);
        }
        msg.setText(digest);

        return msg;
    }
}
