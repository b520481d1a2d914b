package com.module.circle;

import static com.alnedex.datasdk.model.entity.common.CommonParams.putParam;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.BaseProvider;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.ICircleResponseCallback;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The circle module's server calls (posts, circles, people, comments), made over the data SDK's
 * network layer like XZDataAgent's own. Other modules reach a few of them through the route
 * "/circle/XZCircleDataAgent": getCircleById, setPostState and commitCircleComment.
 */
@Route(path = "/circle/XZCircleDataAgent")
public class XZCircleDataAgent implements BaseProvider {

    private static final String SCENARIO_CIRCLE = "0x081834";
    private static final String SCENARIO_POST = "0x0819ff";

    private static HttpUrlConstants urls() {
        return HttpUrlConstants.getInstance();
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Object invoke(String action, Object... args) {
        switch (action) {
            case "getCircleById":
                getCircleById((String) args[0], (OnDataLoadCallBack<CirCircleModel>) args[1]);
                return null;
            case "setPostState":
                setPostState((String) args[0], (String) args[1], (Integer) args[2], (String) args[3], (IRequestCallback) args[4]);
                return null;
            case "commitCircleComment":
                commitCircleComment((String) args[0], (String) args[1], (String) args[2], (Integer) args[3],
                        (String) args[4], (String) args[5], (String) args[6], (IRequestCallback) args[7]);
                return null;
            default:
                return null;
        }
    }

    /**
     * One page of a circle's posts.
     *
     * @param circleId    the list's id: "0x0819ff" for the circle lists (the home feed when alone)
     * @param secondaryId the circle whose posts a circle's detail page lists, or null for the feed
     * @param offset      the offset the server returned with the previous page, 0 for the first
     * @param page        the page number, from 1
     */
    public static void loadCirclePosts(String circleId, String secondaryId, int offset, int count, int page,
            ICircleResponseCallback<CirPostListModel<CirPostModel>> callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "circleId", secondaryId == null || secondaryId.isEmpty() ? circleId : secondaryId, true);
        putParam(params, "offset", offset + "", true);
        putParam(params, "count", count + "", true);
        putParam(params, "currPage", page + "", true);
        putParam(params, "scenario", SCENARIO_POST, true);
        XZDataAgent.post(urls().getPostListUrl, params, postListCallback(callback));
    }

    /**
     * One page of a circle's posts in the server's order of the sort type.
     */
    public static void loadSortedCirclePosts(int sortType, int page, String circleId, String secondaryId, String offset,
            ICircleResponseCallback<CirPostListModel<CirPostModel>> callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "circleId", circleId, true);
        putParam(params, "sortType", sortType + "", true);
        putParam(params, "tag", secondaryId, false);
        putParam(params, "offset", offset, true);
        putParam(params, "count", "10", true);
        putParam(params, "currPage", page + "", true);
        putParam(params, "scenario", SCENARIO_POST, true);
        XZDataAgent.post(urls().getPostListUrl, params, postListCallback(callback));
    }

    /**
     * The newest posts of a circle; callback gets the list of posts.
     */
    public static void loadLatestPosts(String circleId, int count, OnDataLoadCallBack<List<CirPostModel>> callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "circleId", circleId, true);
        putParam(params, "offset", "0", true);
        putParam(params, "count", count + "", true);
        putParam(params, "currPage", "1", true);
        putParam(params, "scenario", SCENARIO_POST, true);
        XZDataAgent.post(urls().getPostListUrl, params, new IRequestCallback.SimpleRequestCallback<List<CirPostModel>>(callback) {
            @Override
            public Object parseResponse(JSONObject json) {
                CirPostListModel<CirPostModel> model = CirPostListModel.parse(json);
                return model == null ? null : model.getPosts();
            }
        });
    }

    private static IRequestCallback postListCallback(final ICircleResponseCallback<CirPostListModel<CirPostModel>> callback) {
        return new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return CirPostListModel.parse(json);
            }

            @Override
            public void onSuccess(Result result) {
                if (callback != null) {
                    callback.onSuccess((CirPostListModel<CirPostModel>) result.getData());
                }
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                if (callback != null) {
                    callback.onFailure(json != null && json.has("msg") ? json.optString("msg") : errorMsg);
                }
            }
        };
    }

    /**
     * The popular circles of the discover page.
     */
    public static void loadPopularCircles(IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "count", "10", true);
        putParam(params, "currPage", "1", true);
        putParam(params, "scenario", SCENARIO_CIRCLE, true);
        XZDataAgent.post(urls().getHotCircleListUrl, params, callback);
    }

    /**
     * The popular circles, with the number of circles the user follows and of all circles
     * ("followCircleCount", "circleCount").
     */
    public static void loadPopularCirclesWithCounts(IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "count", "10", true);
        putParam(params, "currPage", "1", true);
        putParam(params, "withCount", "1", true);
        putParam(params, "scenario", SCENARIO_CIRCLE, true);
        XZDataAgent.post(urls().getHotCircleListUrl, params, callback);
    }

    /**
     * Recommended people as cards, newer than lastTime.
     */
    public static void loadPersonCards(int count, int lastTime, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "count", count + "", true);
        putParam(params, "lastTime", lastTime + "", true);
        putParam(params, "scenario", SCENARIO_CIRCLE, true);
        XZDataAgent.post(urls().getRecommendUserListUrl, params, callback);
    }

    /**
     * One page of the recommended-person list, from offset.
     */
    public static void loadRecommendPersons(int count, int offset, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "count", count + "", true);
        putParam(params, "offset", offset + "", true);
        putParam(params, "scenario", SCENARIO_CIRCLE, true);
        XZDataAgent.post(urls().getRecommendUserListUrl, params, callback);
    }

    /**
     * Publishes a post to a circle.
     *
     * @param video     the video as JSON, or null
     * @param photos    the images as a JSON array, or null
     * @param shareType 0 none, 1 a shared news item, 2 a shared post
     * @param news      the shared news item as JSON ("" when none)
     * @param post      the shared post as JSON ("" when none)
     * @param circle    the shared circle as JSON ("" when none)
     * @param atUsers   the @-mentioned users as a JSON array of {userId, name, start, end}
     */
    public static void publishPost(String circleId, String text, String video, String photos, String scenario, int shareType,
            String news, String post, String circle, String atUsers, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "circleId", circleId, true);
        putParam(params, "text", text, true);
        putParam(params, "video", video, false);
        putParam(params, "images", photos, false);
        putParam(params, "scenario", scenario, true);
        putParam(params, "shareType", shareType + "", true);
        putParam(params, "shareNews", news, false);
        putParam(params, "sharePost", post, false);
        putParam(params, "shareCircle", circle, false);
        putParam(params, "atUsers", atUsers, false);
        XZDataAgent.post(urls().savePostUrl, params, callback);
    }

    /**
     * Replies to a comment of a post.
     *
     * @param parentCommId the comment the reply hangs under
     * @param replyToId    the reply answered, or null for the comment itself
     */
    public static void publishReply(String scenario, String circleId, String postId, int contentType, String content,
            String parentCommId, String replyToId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "scenario", scenario, false);
        putParam(params, "circleId", circleId, false);
        putParam(params, "contentId", postId, true);
        putParam(params, "contentType", contentType + "", true);
        putParam(params, "commContent", content, true);
        putParam(params, "commParentId", parentCommId, false);
        putParam(params, "commReplyId", replyToId, false);
        XZDataAgent.post(urls().addCommentUrl, params, callback);
    }

    /**
     * Comments on a post.
     */
    public static void commitCircleComment(String circleId, String postId, String contentId, int contentType, String content,
            String parentCommId, String replyToId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "circleId", circleId, false);
        putParam(params, "postId", postId, false);
        putParam(params, "contentId", contentId, true);
        putParam(params, "contentType", contentType + "", true);
        putParam(params, "commContent", content, true);
        putParam(params, "commParentId", parentCommId, false);
        putParam(params, "commReplyId", replyToId, false);
        XZDataAgent.post(urls().addCommentUrl, params, callback);
    }

    /**
     * Sets a post's state by the owner's menu (top, fine, delete ...).
     *
     * @param state    the operation
     * @param scenario the page it was done from
     */
    public static void setPostState(String circleId, String postId, int state, String scenario, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "circleId", circleId, true);
        putParam(params, "postId", postId, true);
        putParam(params, "state", state + "", true);
        putParam(params, "scenario", scenario, false);
        XZDataAgent.post(urls().setPostStateUrl, params, callback);
    }

    /**
     * The circle by id; callback gets it, or null when the answer holds none.
     */
    public static void getCircleById(String circleId, OnDataLoadCallBack<CirCircleModel> callback) {
        XZDataAgent.getCircleById(circleId, new IRequestCallback.SimpleRequestCallback<CirCircleModel>(callback) {
            @Override
            public Object parseResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                return data == null ? null : CirCircleModel.parse(data, json.optLong("server_time", System.currentTimeMillis()));
            }
        });
    }

    /**
     * A user's profile as the circle's personal centre shows it.
     *
     * @param userId the user, "" for the signed-in user
     */
    public static void queryAccount(String userId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().buildBaseParams();
        putParam(params, "userId", userId, false);
        putParam(params, "scenario", SCENARIO_CIRCLE, true);
        XZDataAgent.post(urls().getPersonalCenterInfoUrl, params, callback);
    }
}
