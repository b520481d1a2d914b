package com.module.circle.post.bean;

import com.module.base.models.NewsDetailComment;

import java.util.List;

/**
 * One page of the replies under a comment, with the total number of replies.
 */
public class QueryChildCommentModel {
    private int totalCount;
    private List<NewsDetailComment> commentList;

    public QueryChildCommentModel(int totalCount, List<NewsDetailComment> commentList) {
        this.totalCount = totalCount;
        this.commentList = commentList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<NewsDetailComment> getCommentList() {
        return commentList;
    }
}
