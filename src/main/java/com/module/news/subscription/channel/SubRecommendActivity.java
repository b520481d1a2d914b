/*
 * Shows recommended sources in a RecyclerView fed by the items list through SearchSourceAdapter.
 * Pages of PAGE_SIZE come from getSubscribeRecommend, starting at page 1, and scrolling near the
 * end calls loadMore. The loading and noMore flags keep at most one request in flight and stop all
 * requests after an empty page.
 */
package com.module.news.subscription.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.search.main.adapter.SearchSourceAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sources recommended to follow (the "more" entry of the My Subscription card), loaded page by
 * page as the list reaches its end.
 */
public class SubRecommendActivity extends BaseActivity {

    private static final int PAGE_SIZE = 20;

    public static void start(Context context) {
        Intent intent = new Intent(context, SubRecommendActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * items is handed to the adapter and is only appended to in onSuccess, each time followed by
     * notifyItemRangeInserted for the new range.
     */
    private final ArrayList<Subscription> items = new ArrayList<Subscription>();
    private SearchSourceAdapter adapter;
    private int nextPage = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_sub_recommend_activity);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sub_recommend_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchSourceAdapter(this, items, null, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loading starts once the last visible row is within three of the end. For
                // example, with 20 items, reaching row 17 asks for page 2; repeated scroll events
                // are absorbed by the flags in loadMore.
                if (layoutManager.findLastVisibleItemPosition() >= items.size() - 3) {
                    loadMore();
                }
            }
        });
        loadMore();
    }

    private void loadMore() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        XZDataAgent.getSubscribeRecommend(PAGE_SIZE, nextPage, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return Subscription.parseList(json.optJSONArray("data"));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Result result) {
                loading = false;
                if (isFinishing()) {
                    return;
                }
                ArrayList<Subscription> list = (ArrayList<Subscription>) result.getData();
                if (list == null || list.isEmpty()) {
                    // An empty or missing page marks the end, and no later scroll sends another
                    // request.
                    noMore = true;
                    return;
                }
                // nextPage advances only on a non-empty page, and a failure leaves it unchanged,
                // so the next trigger asks for the same page again.
                nextPage++;
                int start = items.size();
                items.addAll(list);
                // Only the appended range is announced, starting at the old size: with 20 existing
                // items and 20 new ones, positions 20 to 39 are inserted.
                adapter.notifyItemRangeInserted(start, list.size());
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                loading = false;
            }
        });
    }
}
