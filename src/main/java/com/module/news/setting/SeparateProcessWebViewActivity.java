package com.module.news.setting;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * 独立进程中的网页页 ("/news/web_separate_process"): 与 CommonWebActivity 相同的 Intent 与显示,
 * 只是在清单中运行于自己的 ":web" 进程, 网页的内存与崩溃不影响主进程。
 */
@Route(path = "/news/web_separate_process")
public class SeparateProcessWebViewActivity extends CommonWebActivity {
}
