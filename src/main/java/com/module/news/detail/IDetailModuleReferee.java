package com.module.news.detail;

/**
 * Tells DetailAdapter which module (content, recommend, comments, more recommend) a row belongs
 * to, so rows of one module share its background.
 */
public interface IDetailModuleReferee {

    int getModuleType(int position);
}
