package com.alnedex.datasdk.model.entity.news;

/**
 * The row after the content of a detail page: the source and the link to the original article.
 * Rows of type 3 in the detail list; mFlowNewsinfo is the page's item.
 */
public class DetailOriginal extends BaseObj {

    public FlowNewsinfo mFlowNewsinfo;

    public DetailOriginal(FlowNewsinfo newsInfo) {
        this.mFlowNewsinfo = newsInfo;
        this.item_type = 3;
    }
}
