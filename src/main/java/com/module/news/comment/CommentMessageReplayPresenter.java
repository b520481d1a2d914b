/*
 * Extends ReplyPresenter to handle "commCard_push" responses. After the base class processes the
 * response, it looks in the same JSON for a parent comment plus either a circle post or an
 * article. It then passes the parsed pair to the sub-callback. The circle form is checked first,
 * so a response that carries both "circle" and "content" is treated as a post.
 */
package com.module.news.comment;

import android.app.Activity;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.circle.model.CirclePostThumbnailInfo;
import com.module.base.models.IReplyCallback;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;
import com.module.base.models.ReplyPresenter;
import com.module.base.models.StateData;

import java.util.List;

import org.json.JSONObject;

public class CommentMessageReplayPresenter extends ReplyPresenter {

    private IReplyCallback.SubIReplyCallback subCallback;

    public CommentMessageReplayPresenter(Activity context, NewsDetailComment comment, List<NewsDetailComment> comments, IReplyCallback callback, IReplyCallback.SubIReplyCallback subCallback, StateData stateData) {

        // The base class gets null as its last argument; the sub-callback is kept here for
        // parent-info events.
        super(context, comment, comments, callback, stateData, null);
        this.subCallback = subCallback;
    }


    /**
     * 获取文章回复信息回调
     * @param url 请求标识
     * @param response 回调参数
     */
    @Override
    public void onCommentsLoaded(String url, JSONObject response) {

        // The base class handles the response first; the parent data is reported afterwards.
        super.onCommentsLoaded(url, response);

        // trim() lets an identifier with surrounding spaces still match.
        if ("commCard_push".equals(url.trim())) {

            if (response.has("parentComment") && response.has("circle")) {

                JSONObject joParent = response.optJSONObject("parentComment");
                NewsDetailComment secondComment = NewsDetailCommentTools.parseComment(joParent);
                JSONObject joCircle = response.optJSONObject("circle");
                CirclePostThumbnailInfo circleInfo = CirclePostThumbnailInfo.parse(joCircle);

                if (subCallback !=null) {
                    subCallback.onPostParentLoaded(secondComment, circleInfo);
                }
            } else if (response.has("parentComment") && response.has("content")){

                JSONObject joParent = response.optJSONObject("parentComment");
                NewsDetailComment secondComment = NewsDetailCommentTools.parseComment(joParent);
                JSONObject joContent = response.optJSONObject("content");
                FlowNewsinfo content = NewsDetailCommentTools.parseNewsInfo(joContent);

                if (subCallback !=null) {
                    subCallback.onNewsParentLoaded(secondComment, content);
                }
            }
        }
    }

    /**
     * Only passes the failure on to the base class.
     */
    @Override
    protected void onReplyFailed(int http_status, JSONObject response, String tag) {

        super.onReplyFailed(http_status,response,tag);
    }
}
