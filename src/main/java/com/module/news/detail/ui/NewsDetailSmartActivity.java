package com.module.news.detail.ui;

/**
 * 资讯详情-智能页 (link_type 4096): 新闻的网页, 优先用 url, 没有时用原文地址 originalurl
 * (FlowNewsinfo.getPreferredUrl)。
 */
public class NewsDetailSmartActivity extends NewsDetailH5Activity {

    @Override
    protected String getPageUrl() {
        return newsInfo != null ? newsInfo.getPreferredUrl() : null;
    }
}
