/*
 * Lists reading history by title. Each onResume asks HistoryNewsSource for the stored items and
 * replaces items and titles as a whole, so items read while this screen was hidden appear on
 * return. A tap reopens the item at that position through the detail controller.
 */
package com.module.news.history;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reading history from the user centre: the items stored by HistoryNewsSource, latest first; a tap
 * opens the item again.
 */
public class UserHistoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Index-aligned with titles, so a row position also indexes this list.
     */
    private final ArrayList<FlowNewsinfo> items = new ArrayList<>();
    private final ArrayList<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_history_activity);
        ListView listView = (ListView) findViewById(R.id.history_list);
        emptyView = (TextView) findViewById(R.id.history_empty);
        // The adapter keeps a reference to titles itself, so editing that list and calling
        // notifyDataSetChanged redraws the rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up items opened from this screen and read since.
        super.onResume();
        HistoryNewsSource.getInstance().getHistory(new OnDataLoadCallBack<ArrayList<FlowNewsinfo>>() {
            @Override
            public void onSuccess(ArrayList<FlowNewsinfo> data) {
                // The reply reaches the main thread after the background read, by which time the
                // activity may be closing; its result is then dropped.
                if (isFinishing()) {
                    return;
                }
                // Both lists are cleared first so repeated resumes don't append duplicates.
                items.clear();
                titles.clear();
                for (FlowNewsinfo info : data) {
                    items.add(info);
                    titles.add(info.title);
                }
                adapter.notifyDataSetChanged();
                // The empty view shows only when the stored history has no shown items.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, JSONObject json, String message) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check ignores any position outside items.
        if (position >= 0 && position < items.size()) {
            NewsDetailController.startNewsDetail(this, items.get(position), position, getClass().getName(), false);
        }
    }
}
