/*
 * Shows the language names from resources as a single-choice list and checks the row whose index
 * LanguageSetting reports. A tap on that same row only closes the screen. A tap on another row
 * calls the matching LanguageSetting setter, then opens the /app/home route in a cleared new task
 * and finishes. The row positions must therefore match the setter cases in onItemClick.
 */
package com.module.news.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.common.LanguageSetting;
import com.module.base.application.BaseActivity;
import com.module.news.R;

/**
 * Language choice from the user centre. The rows are setting_language_list, in the order of
 * LanguageSetting.getLanguageIndex (en, hi, zh, in, es); the current language is checked. Picking
 * another one applies it and reopens the home screen so that its texts are drawn in the new
 * language.
 */
public class LanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Index of the stored language when the screen opened; it is not refreshed afterwards.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_language_activity);
        ListView listView = (ListView) findViewById(R.id.language_list);
        String[] languages = getResources().getStringArray(R.array.setting_language_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, languages));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        currentIndex = LanguageSetting.getLanguageIndex(getApplicationContext());
        // An index outside the list, such as -1, is skipped, leaving no row checked.
        if (currentIndex >= 0 && currentIndex < languages.length) {
            listView.setItemChecked(currentIndex, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == currentIndex) {
            finish();
            return;
        }
        Context context = getApplicationContext();
        switch (position) {
            case 0:
                LanguageSetting.setEnglishLanguage(context);
                break;
            case 1:
                LanguageSetting.setHindiLanguage(context);
                break;
            case 2:
                LanguageSetting.setChineseLanguage(context);
                break;
            case 3:
                LanguageSetting.setIndonesianLanguage(context);
                break;
            case 4:
                LanguageSetting.setSpanishLanguage(context);
                break;
            // A position without a setter changes nothing and keeps the screen open.
            default:
                return;
        }
        ARouter.getInstance().build("/app/home")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation(this);
        finish();
    }
}
