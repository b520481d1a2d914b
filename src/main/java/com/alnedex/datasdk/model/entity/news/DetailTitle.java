package com.alnedex.datasdk.model.entity.news;

/**
 * The title row of a detail page (title, source, time); the row holds the source's follow state too.
 * Rows of type 1 in the detail list; mFlowNewsinfo is the page's item.
 */
public class DetailTitle extends BaseObj {

    public FlowNewsinfo mFlowNewsinfo;

    public DetailTitle(FlowNewsinfo newsInfo) {
        this.mFlowNewsinfo = newsInfo;
        this.item_type = 1;
    }
}
