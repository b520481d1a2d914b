/*
 * Copies the words of one cached hot-word list from SearchCache into a plain ListView once, at
 * creation, and shows an empty view instead when there are none. A tap reports the event through
 * XZReportAgent with the cache's hot word id and cpack. It then opens SearchActivity with the
 * tapped word and the same search type, so both lists share one click path.
 */
package com.module.news.search.hotword.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.search.SearchCache;
import com.module.news.search.main.ui.SearchActivity;

import java.util.ArrayList;

/**
 * All trending searches. Search type 3 lists the video hot words, any other type the general
 * ones; a tap searches the word with that type.
 */
public class HotWordActivity extends BaseActivity {

    private static final String EXTRA_SEARCH_TYPE = "search_type";

    public static void start(Context context, int searchType) {
        Intent intent = new Intent(context, HotWordActivity.class);
        intent.putExtra(EXTRA_SEARCH_TYPE, searchType);
        // Starting an activity from a non-activity context, such as the application, needs a new
        // task; otherwise startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_hot_word_activity);
        // Without the extra the type falls back to 2, which selects the general list because only
        // 3 means video.
        searchType = getIntent().getIntExtra(EXTRA_SEARCH_TYPE, 2);

        // Final so the click listener can read the words by position; list rows and indexes match
        // one to one.
        final ArrayList<String> words = new ArrayList<String>();
        ArrayList<SearchCache.HotWord> hotWords = searchType == 3
                ? SearchCache.getInstance().getVideoHotWords() : SearchCache.getInstance().getHotWords();
        for (SearchCache.HotWord hotWord : hotWords) {
            words.add(hotWord.word);
        }

        ListView listView = (ListView) findViewById(R.id.hot_word_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, words));
        // Exactly one of the empty view and the list is visible.
        findViewById(R.id.hot_word_empty).setVisibility(words.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String word = words.get(position);
                XZReportAgent.reportHotWord(searchType == 3 ? "0x01100b" : "0x010100", SearchCache.getInstance().getHotWordId(),
                        SearchCache.getInstance().getCpack(), "2", null, null, null);
                SearchActivity.startSearchWithWord(HotWordActivity.this, 4, searchType, word);
            }
        });
    }
}
