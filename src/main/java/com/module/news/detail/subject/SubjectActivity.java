package com.module.news.detail.subject;

import com.module.news.setting.CommonWebActivity;

/**
 * 专题页: a topic shown as a web page, as CommonWebActivity shows one ("url", "title" extras).
 * The debug screen's H5 button opens it without extras, on an empty page.
 */
public class SubjectActivity extends CommonWebActivity {
}
