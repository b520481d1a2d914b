package com.module.base.models;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads comments from the comment actions' replies (queryCommentByPage, queryChildCommentByPage,
 * queryHotComment, addComment) and from comment pushes.
 */
public class NewsDetailCommentTools {

    /**
     * One comment: its fields, its first replies ("subCommentList"), and, in pushes, the reply it
     * announces ("childComment") and the news it belongs to ("content"). Null for a null json.
     */
    public static NewsDetailComment parseComment(JSONObject json) {
        if (json == null) {
            return null;
        }
        NewsDetailComment c = new NewsDetailComment();
        c.commId = json.optString("commId");
        c.commContent = json.optString("commContent");
        c.commInsertTime = json.optLong("commInsertTime");
        c.commLike = json.optInt("commLike");
        c.isUserPointLikeComment = json.optInt("isUserPointLikeComment") == 1;
        c.uid = json.optString("uid");
        c.userId = json.optString("userId");
        c.userName = json.optString("userName");
        c.userSimpleName = json.optString("userSimpleName");
        c.userPhoto = json.optString("userPhoto");
        c.userAddress = json.optString("userAddress");
        c.contentId = json.optString("contentId");
        c.contentType = json.optString("contentType");
        c.parentCommentId = json.optString("parentCommentId");
        c.level = json.optInt("level");
        c.childCommentCount = json.optInt("childCommentCount");
        c.readStatus = json.optString("readStatus");
        c.cpack = json.optString("cpack");
        c.upack = json.optString("upack");
        JSONArray sub = json.optJSONArray("subCommentList");
        if (sub != null) {
            c.subCommentList = parseArray(sub);
        }
        c.childComment = parseComment(json.optJSONObject("childComment"));
        c.flowNewsinfo = parseNewsInfo(json.optJSONObject("content"));
        return c;
    }

    /** The comments under "data" of a list reply; empty when there are none. */
    public static ArrayList<NewsDetailComment> parseCommentList(JSONObject json) {
        JSONArray data = json == null ? null : json.optJSONArray("data");
        return data == null ? new ArrayList<NewsDetailComment>() : parseArray(data);
    }

    /** The news item a comment belongs to; null for a null json. */
    public static FlowNewsinfo parseNewsInfo(JSONObject json) {
        return json == null ? null : FlowNewsinfo.Parser.parse(json);
    }

    private static ArrayList<NewsDetailComment> parseArray(JSONArray array) {
        ArrayList<NewsDetailComment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            NewsDetailComment c = parseComment(array.optJSONObject(i));
            if (c != null) {
                list.add(c);
            }
        }
        return list;
    }
}
