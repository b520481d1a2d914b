/*
 * Shows all comments of one news item as plain text rows, with hot comments ahead of the newest
 * ones. The title and lists come only from the static weak references in Extra, read once in
 * onCreate. If a slot was never set or its object was already collected, the title stays unset and
 * the missing list adds no rows. When no real comment remains, the list shows its empty view.
 */
package com.module.news.detail.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.NewsDetailComment;
import com.module.news.R;
import com.module.news.detail.presenter.CommentPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 资讯详情-全部评论。数据不经 Intent 传递: NewsDetailController.openComments 在启动前把新闻、
 * 最新评论、热门评论和评论 presenter 放进 Extra 的弱引用中, 这里在创建时读取。
 */
public class NewsDetailCommentActivity extends NewsDetailBaseActivity {

    /**
     * Static slots the opener fills before starting this screen; being weak references, they do
     * not keep the news or comment lists alive once nothing else holds them.
     */
    public static class Extra {
        public static WeakReference<FlowNewsinfo> flowNewsinfo;
        public static WeakReference<ArrayList<NewsDetailComment>> newestComments;
        public static WeakReference<ArrayList<NewsDetailComment>> hotComments;
        public static WeakReference<CommentPresenter> commentPresenter;
        public static boolean isReport;
    }

    private FlowNewsinfo newsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_comment_activity);
        newsInfo = get(Extra.flowNewsinfo);

        findViewById(R.id.news_detail_comment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (newsInfo != null) {
            ((TextView) findViewById(R.id.news_detail_comment_news_title)).setText(newsInfo.title);
        }

        // Hot comments first, then the newest ones.
        List<String> rows = new ArrayList<>();
        addRows(rows, get(Extra.hotComments));
        addRows(rows, get(Extra.newestComments));
        ListView listView = (ListView) findViewById(R.id.news_detail_comment_list);
        listView.setEmptyView(findViewById(R.id.news_detail_comment_empty));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * Null-safe read: both a slot never set and a reference already cleared give null, which the
     * callers treat as no data.
     */
    private static <T> T get(WeakReference<T> ref) {
        return ref != null ? ref.get() : null;
    }

    /**
     * Adds one "user: text" row per real comment, and a null list adds nothing. Example: a hot
     * list holding one loaded comment and one footer row adds a single row.
     */
    private static void addRows(List<String> rows, List<NewsDetailComment> comments) {
        if (comments == null) return;
        for (NewsDetailComment comment : comments) {
            // Only real comments: loaded ones (0) and the one just posted (6, as the detail list
            // marks it); footer and load-more rows carry another item_type.
            if (comment.item_type == 0 || comment.item_type == 6) {
                rows.add(comment.userName + ": " + comment.commContent);
            }
        }
    }
}
