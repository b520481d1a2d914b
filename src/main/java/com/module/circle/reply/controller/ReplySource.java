/*
 * Sends reply-page requests to the data layer: loadChildComments asks XZDataAgent for a parent
 * comment's child comments under the stored scenario name, and sendReply publishes a reply through
 * XZCircleDataAgent, each with a callback built by the inherited source.
 */
package com.module.circle.reply.controller;

import com.alnedex.datasdk.XZDataAgent;
import com.module.circle.XZCircleDataAgent;

public class ReplySource extends BaseReplySource {
    private String scenario;
    private String scenarioName;

    public ReplySource(String scenario, String scenarioName, Listener listener) {
        super(listener);
        this.scenario = scenario;
        this.scenarioName = scenarioName;
    }

    public void loadChildComments(String parendCommentId) {
        // queryCursor and queryCount are not declared in this class, so they are inherited paging
        // state.
        XZDataAgent.queryChildComments(scenarioName, parendCommentId, queryCursor, queryCount, createChildCommentCallback());
    }

    public void sendReply(String type, String postId, String topicId, int postType, String content, String parentCommId, String replyToId) {
        XZCircleDataAgent.publishReply(type, postId, topicId, postType, content, parentCommId, replyToId, createReplyCallback(content));
    }
}
