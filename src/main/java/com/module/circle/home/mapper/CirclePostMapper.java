/*
 * Copies post models and reads a post list reply. copyPost keeps only a post's identity and flags,
 * and parsePostList fills a list model from the top-level fields and the "data" array of a JSON
 * reply.
 */
package com.module.circle.home.mapper;

import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CirclePostMapper {

    /**
     * Only the circle id, cpack, fine and top flags and post id are copied; every other field
     * keeps the value a new CirPostModel starts with.
     */
    public static CirPostModel copyPost(CirPostModel post) {
        if (post == null) {
            return null;
        }
        CirPostModel newPost = new CirPostModel();
        newPost.setCircleId(post.getCircleId());
        newPost.setCpack(post.getCpack());
        newPost.setIsFine(post.getIsFine());
        newPost.setIsTop(post.getIsTop());
        newPost.setPostId(post.getPostId());
        return newPost;
    }

    public static CirPostListModel<CirPostModel> parsePostList(JSONObject response) {
        if (response == null) {
            return null;
        }

        CirPostListModel<CirPostModel> postListModel = new CirPostListModel<>();

        // Keys that are missing take the org.json fallback values instead of raising an error, and
        // roleId falls back to 0.
        postListModel.setRoleId(response.optInt("roleId", 0));
        postListModel.setUpack(response.optString("upack"));
        postListModel.setTimeline(response.optInt("timeline"));
        postListModel.setUserCount(response.optInt("userCount"));
        response.optLong("server_time", System.currentTimeMillis());

        // The posts come from the "data" array and are parsed by CirPostModel.parse.
        JSONArray array = response.optJSONArray("data");
        List<CirPostModel> postList = CirPostModel.parse(array);
        postListModel.setData(postList);

        return postListModel;
    }
}
