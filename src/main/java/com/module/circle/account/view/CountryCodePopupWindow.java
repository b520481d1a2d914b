/*
 * Builds a full-width list popup in its constructor and at once starts loading the country list,
 * filling the adapter when the request succeeds; until then, or if the request fails, the list
 * stays empty. Each server entry becomes one text row of name and calling code.
 */
package com.module.circle.account.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down of the countries with their calling codes ("United States +1"), loaded from the
 * server's country list; choosing one closes it.
 */
public class CountryCodePopupWindow extends PopupWindow {

    /**
     * Starts empty and is refilled wholesale on each successful load.
     */
    private final ArrayAdapter<String> adapter;

    public CountryCodePopupWindow(Context context) {
        super(context);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setBackgroundColor(Color.WHITE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
            }
        });
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with outside touches allowed and a transparent background, so a tap outside
        // the list or the back key closes the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadCountries();
    }

    private void loadCountries() {
        XZDataAgent.getAllCountries(new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                // Entries that are not objects are skipped and a missing "data" array yields no
                // rows; e.g. {"chName":"Canada","countryPhoneCode":"1"} becomes "Canada +1".
                JSONArray countries = json.optJSONArray("data");
                List<String> rows = new ArrayList<>();
                if (countries != null) {
                    for (int i = 0; i < countries.length(); i++) {
                        JSONObject country = countries.optJSONObject(i);
                        if (country != null) {
                            rows.add(country.optString("chName") + " +" + country.optString("countryPhoneCode"));
                        }
                    }
                }
                return rows;
            }

            @Override
            public void onSuccess(Result result) {
                // Clearing first keeps rows from an earlier load from being duplicated; the cast
                // expects the row list that parseResponse builds.
                adapter.clear();
                adapter.addAll((List<String>) result.getData());
            }

            @Override
            public void onFailure(int errorCode, JSONObject json, String errorMsg) {
            }
        });
    }
}
