package com.module.news.video.model;

import com.module.news.R;

/**
 * The row under a comment's replies: the parent comment it belongs to and its state
 * (0 more replies can be loaded, 1 loading, 2 all replies shown).
 */
public class ToggleData {

    private final String parentId;
    private int state;

    private ToggleData(String parentId, int state) {
        this.parentId = parentId;
        this.state = state;
    }

    /** The toggle put under a parent's first reply sent here: more replies may be loaded. */
    public static ToggleData forParent(String parentId) {
        return new ToggleData(parentId, 0);
    }

    /** All replies of the parent are shown. */
    public static ToggleData createExpanded(String parentId) {
        return new ToggleData(parentId, 2);
    }

    /** Only some replies of the parent are shown. */
    public static ToggleData createCollapsed(String parentId) {
        return new ToggleData(parentId, 0);
    }

    public String getParentId() {
        return parentId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The text of the toggle for its state (a string resource). */
    public int getText() {
        return state == 2 ? R.string.news_video_comment_all_replies : R.string.news_video_comment_more_replies;
    }
}
