package com.module.news.detail.model;

import com.alnedex.datasdk.model.entity.news.BaseObj;

/**
 * The title row of a detail page module (related news, hot comments, all comments, more
 * recommendations): its text, the text's colour and an optional note on the right.
 */
public class DetailModule extends BaseObj {

    public int titleColor;
    public String title;
    public String note;

    public DetailModule(int titleColor, String title, String note) {
        this.titleColor = titleColor;
        this.title = title;
        this.note = note;
    }
}
