/*
 * Turns one JSON page of a post list into a typed holder whose fields are only filled by parse or
 * the setters. parse reads each paging value with the optX calls, so a missing key gives 0 or ""
 * instead of failing. The posts are parsed by CirPostModel.parse, which is also handed the
 * server's time for the page.
 */
package com.module.base.circle.model;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of a post list as the server answers it: the posts ("data"), the user's role in the
 * circle, the paging values (next offset, total and page count) and the pass-through parameter.
 */
public class CirPostListModel<T extends CirPostModel> {

    private List<T> data;
    private int roleId;
    private String upack;
    private int timeline;
    private int userCount;
    /**
     * Filled from the response key "offset", not from a key named like this field.
     */
    private int nextOffset;
    private int totalCount;
    private int pageCount;
    private String passThroughParam;

    /**
     * @return the page, or null for a null response
     */
    @SuppressWarnings("unchecked")
    public static CirPostListModel<CirPostModel> parse(JSONObject response) {
        if (response == null) {
            return null;
        }
        CirPostListModel<CirPostModel> model = new CirPostListModel<>();
        // optInt falls back to 0 for a missing or non-numeric key, and optString gives "" for a
        // missing key, so a sparse response still yields a usable model.
        model.roleId = response.optInt("roleId", 0);
        model.upack = response.optString("upack");
        model.timeline = response.optInt("timeline");
        model.userCount = response.optInt("userCount");
        model.nextOffset = response.optInt("offset");
        model.totalCount = response.optInt("totalCount");
        model.pageCount = response.optInt("pageCount");
        model.passThroughParam = response.optString("passThroughParam");
        // optJSONArray yields null when "data" is missing or not an array; "server_time" falls
        // back to the device clock in milliseconds when absent.
        model.data = CirPostModel.parse(response.optJSONArray("data"), response.optLong("server_time", System.currentTimeMillis()));
        return model;
    }

    /**
     * Returns the same list as getPostList, not a copy, so callers that change it change the
     * model.
     */
    public List<T> getPosts() {
        return data;
    }

    public List<T> getPostList() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUpack() {
        return upack;
    }

    public void setUpack(String upack) {
        this.upack = upack;
    }

    public int getTimeline() {
        return timeline;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getNextOffset() {
        return nextOffset;
    }

    public void setNextOffset(int nextOffset) {
        this.nextOffset = nextOffset;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getPassThroughParam() {
        return passThroughParam;
    }
}
