package com.alnedex.datasdk.model.entity.news;

/**
 * The content row of a detail page: the paragraphs, or the web page for web link types.
 * Rows of type 2 in the detail list; mFlowNewsinfo is the page's item.
 */
public class DetailContent extends BaseObj {

    public FlowNewsinfo mFlowNewsinfo;

    public DetailContent(FlowNewsinfo newsInfo) {
        this.mFlowNewsinfo = newsInfo;
        this.item_type = 2;
    }
}
