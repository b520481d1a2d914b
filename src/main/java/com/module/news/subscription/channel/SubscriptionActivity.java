/*
 * Lists the followed sources in pages of PAGE_SIZE from getSubscriptions, starting at page 1 and
 * loading the next page when the scroll nears the end. The loading and noMore flags allow one
 * request at a time and stop requests after an empty page. After each answer, success or failure,
 * the empty text is shown exactly when no source has been loaded.
 */
package com.module.news.subscription.channel;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.Subscription;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseTitleActivity;
import com.module.news.R;
import com.module.news.search.main.adapter.SearchSourceAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The sources the user follows (the subscriptions row of the user centre), loaded page by page as
 * the list reaches its end. A row's button unfollows the source (and follows it again); a row
 * opens the source's media page.
 */
public class SubscriptionActivity extends BaseTitleActivity {

    private static final int PAGE_SIZE = 20;

    private final ArrayList<Subscription> items = new ArrayList<Subscription>();
    private SearchSourceAdapter adapter;
    private TextView emptyView;
    private int nextPage = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_subscription_activity);
        setTitle(R.string.news_subscription_title);
        setLeftDrawable(R.drawable.header_back_selector);

        emptyView = (TextView) findViewById(R.id.subscription_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.subscription_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchSourceAdapter(this, items, null, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With 20 items loaded, a last visible row of 17 or more asks for page 2; while a
                // request is out, loadMore returns at once.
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
        XZDataAgent.getSubscriptions(PAGE_SIZE, nextPage, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return Subscription.parseList(json.optJSONArray("data"));
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Result result) {
                // loading is cleared even when the result is then dropped for a finishing screen,
                // so the flag does not stay set after this answer.
                loading = false;
                if (isFinishing()) {
                    return;
                }
                ArrayList<Subscription> list = (ArrayList<Subscription>) result.getData();
                if (list == null || list.isEmpty()) {
                    // An empty or missing page ends paging for this screen; on the first page this
                    // leaves items empty, so the empty text shows.
                    noMore = true;
                } else {
                    // The page number advances only when rows arrive, and a failure keeps it, so
                    // the next trigger retries the same page.
                    nextPage++;
                    int start = items.size();
                    items.addAll(list);
                    adapter.notifyItemRangeInserted(start, list.size());
                }
                // Checking items rather than this page keeps the empty text hidden once any
                // earlier page has loaded.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
                loading = false;
                if (!isFinishing()) {
                    emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
