/*
 * Pages through the user's collected items. loadPage requests page nextPage, then appends each
 * returned block to items and its title to titles, which the adapter draws. items and titles stay
 * index-aligned, so a tapped position maps straight to its item. onScroll calls loadPage whenever
 * the last row is visible. The loading and allLoaded flags keep this to one request at a time and
 * stop it after a short page.
 */
package com.module.news.guides;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNews;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The user's favourites ("我的收藏"): the server's collect list (XZDataAgent.getCollectList), newest
 * first, a page at a time; scrolling to the end loads the next page, a tap opens the item.
 */
public class UserCollectActivity extends BaseActivity
        implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * A page with fewer results than this marks the list as complete.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Parallel to titles: entry i is the item whose title is shown in row i.
     */
    private final ArrayList<FlowNewsinfo> items = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * The page to request next, starting at 1. It advances only after a page that returned
     * results.
     */
    private int nextPage = 1;
    /**
     * Stays set while a request is in flight, so the many scroll callbacks fired at the list's end
     * send no duplicate requests.
     */
    private boolean loading = false;
    private boolean allLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_collect_activity);
        ListView listView = (ListView) findViewById(R.id.collect_list);
        emptyView = (TextView) findViewById(R.id.collect_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        loadPage();
    }

    private void loadPage() {
        if (loading || allLoaded) {
            return;
        }
        loading = true;
        // The page number is captured here so the callback advances from the page it actually
        // asked for.
        final int page = nextPage;
        // Same content filters as the app's default feed request (XZDataAgent.loadFlowNewsDefault).
        XZDataAgent.getCollectList(page, "0x0712ff", PAGE_SIZE, 1, 14, 12591, "",
                new OnDataLoadCallBack<FlowNews>() {
                    @Override
                    public void onSuccess(FlowNews data) {
                        // The flag is cleared before the finishing check so it is reset on every
                        // reply.
                        loading = false;
                        if (isFinishing()) {
                            return;
                        }
                        // A null response or a null block list counts as zero items.
                        int count = data == null || data.newsBlocks == null ? 0 : data.newsBlocks.size();
                        if (count > 0) {
                            for (FlowNewsinfo info : data.newsBlocks) {
                                items.add(info);
                                titles.add(info.title);
                            }
                            adapter.notifyDataSetChanged();
                            nextPage = page + 1;
                        }
                        // For example, 20 results keep paging, while 7 or 0 results end it. A last
                        // page of exactly 20 therefore needs one more request, which comes back
                        // empty.
                        allLoaded = count < PAGE_SIZE;
                        // The empty view shows only when nothing at all has loaded, not when a
                        // later page is empty.
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(int code, JSONObject json, String message) {
                        // allLoaded stays false on failure, so the next scroll to the end asks for
                        // the same page again.
                        loading = false;
                        if (!isFinishing()) {
                            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check ignores any position outside items.
        if (position >= 0 && position < items.size()) {
            NewsDetailController.startNewsDetail(this, items.get(position), position, getClass().getName(), false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This runs on every scroll callback while the last row is visible. The totalItemCount > 0
        // test keeps it quiet on an empty list, whose first page onCreate has already requested.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage();
        }
    }
}
