/*
 * Holds the minimal fields that identify a post, read from a JSON object.
 */
package com.module.base.circle.model;

import org.json.JSONObject;

/**
 * 帖子item模型
 */
public class CirclePostThumbnailInfo {

    public String circleId;
    public String postId;
    public String text;
    public int type;

    /**
     * Null input gives null; absent keys become "" or 0 rather than throwing.
     */
    public static CirclePostThumbnailInfo parse(JSONObject jsonObject){
        if(jsonObject == null)
            return null;
        CirclePostThumbnailInfo info = new CirclePostThumbnailInfo();
        info.circleId = jsonObject.optString("circleId");
        info.postId = jsonObject.optString("postId");
        info.text = jsonObject.optString("text");
        info.type = jsonObject.optInt("type");
        return info;
    }
}
