/*
 * Lets the user pick the article font size from a single-choice list of the news_detail_news_size
 * strings. The checked row starts at the index SettingManager holds, and tapping a row stores that
 * row's position as the new index and closes the screen.
 */
package com.module.news.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.module.base.application.BaseTitleActivity;
import com.module.base.application.SettingManager;
import com.module.news.R;

/**
 * The article font size of the settings: one choice of news_detail_news_size, kept by
 * SettingManager; the article screens read it when they show.
 */
public class SettingFontActivity extends BaseTitleActivity {

    private ListView fontList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_font);
        setTitle(R.string.setting_font_size);
        setLeftDrawable(R.drawable.header_back_selector);

        fontList = (ListView) findViewById(R.id.setting_font_list);
        // Single-choice mode is what lets setItemChecked below draw one checked row.
        fontList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fontList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.news_detail_news_size)));
        fontList.setItemChecked(SettingManager.getFontSizeIndex(this), true);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position itself is saved, so the order of news_detail_news_size must
                // match the indexes SettingManager reads.
                SettingManager.setFontSizeIndex(SettingFontActivity.this, position);
                finish();
            }
        });
    }
}
